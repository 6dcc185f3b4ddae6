/*
 * Broadcast receiver that passes transfer results to the activity. Only task_type 1, which is also
 * the default when the extra is missing, reaches handleTransResult, with status defaulting to
 * 1406. Other types are ignored.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TaskStatusReceiver extends BroadcastReceiver {

    final FileBrowserBaseActivity browser;

    TaskStatusReceiver(FileBrowserBaseActivity activity) {
        browser = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra("status",
                1406);
        switch (intent.getIntExtra("task_type",
                1)) {
            case 1:
                browser.handleTransResult(status,intent);
                break;
        }
    }
}
