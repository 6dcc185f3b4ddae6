/*
 * Reports the end of a background action on the thread whose looper this handler uses. Every
 * message first dismisses the activity's progress dialog, then shows a long toast chosen by
 * msg.what. Code 4 shows message_sharelink_fail, 2 shows message_delete_fail and 1 shows
 * message_delete_end; any other code only dismisses the dialog.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sybedor.e.R;

class ActionHandler extends Handler {
    final ImageViewActivity activity;
    ActionHandler(ImageViewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        activity.dismissProgressDialog();
        switch (msg.what) {
            case 4 :
                Toast.makeText(activity, 
                        R.string.message_sharelink_fail, 
                        Toast.LENGTH_LONG).show();
                break;
            case 2 :
                Toast.makeText(activity, 
                        R.string.message_delete_fail, 
                        Toast.LENGTH_LONG).show();
                break;
            case 1 :
                Toast.makeText(activity, 
                        R.string.message_delete_end, 
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
