package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message what 0 hides the activity's sort menu. Any other value is ignored.
 */
class SharedRefreshHandler extends Handler{

    final SharedInFileBrowserActivity activity;
    
    SharedRefreshHandler(SharedInFileBrowserActivity browser) {
        activity =browser;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:{
                activity.hideSortMenu();
            }break;
        }
    }
}
