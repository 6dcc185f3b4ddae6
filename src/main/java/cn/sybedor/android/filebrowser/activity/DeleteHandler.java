/*
 * Drives a batch delete on the UI thread from messages the activity sends. Message 1 sets up and
 * shows the progress dialog and then calls deleteNext. Messages 3 and 4 refresh the progress, and
 * 3 also counts into deleteCount. Messages 5 and 6 end the run. The handler shares deleteTotal,
 * deleteStack, deleteCount, deleteCanceled and pendingProgress with the activity, so deleteTotal
 * must be set before message 1 uses it as the dialog's max.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sybedor.e.R;
import cn.sybedor.widget.TaskProgressDialog;

class DeleteHandler extends Handler {
    final FileBrowserBaseActivity browser;
    
    DeleteHandler(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The dialog is reused across runs, and its max is reset to the current
                // deleteTotal either way.
                if (browser.pendingProgress == null) {
                    browser.pendingProgress = new TaskProgressDialog(browser,
                            browser.getString(R.string.message_title_delete_file),
                            browser.getString(R.string.message_delete_file_start));
                    browser.pendingProgress.setMax(browser.deleteTotal);
                } else {
                    browser.pendingProgress.setMax(browser.deleteTotal);
                }
                browser.pendingProgress.setCancelable(true);
                // Cancelling the dialog only sets deleteCanceled on the activity.
                browser.pendingProgress.setOnCancelListener(new DeleteCancelListener(this));
                browser.pendingProgress.show();
                
                // deleteNext is called only after the dialog is shown with its cancel listener
                // set, so a cancel during the run reaches deleteCanceled.
                browser.deleteNext();
            }break;
            case 3: {
                // Case 3 counts one item in deleteCount before updating progress, while case 4
                // updates progress without counting. Progress is items off the stack, e.g. 5 total
                // with 2 left shows 3 of 5.
                browser.deleteCount++;
                // Without a dialog, case 3 still counts the item but draws nothing.
                if (browser.pendingProgress != null) {
                    int progress = browser.deleteTotal - browser.deleteStack.size();
                    browser.pendingProgress.setProgress(progress);
                    String msgText = browser.getString(R.string.message_delete_file_ongoing,
                            progress, browser.deleteTotal);
                    browser.pendingProgress.setMessage(msgText);
                }
            }break;
            case 4: {
                if (browser.pendingProgress != null) {
                    int progress = browser.deleteTotal - browser.deleteStack.size();
                    browser.pendingProgress.setProgress(progress);
                    String msgText = browser.getString(R.string.message_delete_file_ongoing,
                            progress, browser.deleteTotal);
                    browser.pendingProgress.setMessage(msgText);
                }
            }break;
            // Cases 5 and 6 both close the dialog, return to normal mode and toast deleteTotal −
            // remaining − deleteCount, e.g. 5 − 0 − 1 = 4.
            case 5: {
                if (browser.pendingProgress != null) {
                    browser.pendingProgress.dismiss();
                }
                browser.setSelectionMode(ListMode.NORMAL);
                // The toast leaves out the items that case 3 counted from those taken off the
                // stack.
                Toast.makeText(
                        browser,
                        browser.getString(
                                R.string.message_file_deleted,
                                browser.deleteTotal - browser.deleteStack.size()
                                        - browser.deleteCount),
                                Toast.LENGTH_LONG).show();
            }break;
            case 6: {
                if (browser.pendingProgress != null) {
                    browser.pendingProgress.dismiss();
                }
                browser.setSelectionMode(ListMode.NORMAL);
                Toast.makeText(
                        browser,
                        browser.getString(
                                R.string.message_file_deleted,
                                browser.deleteTotal - browser.deleteStack.size()
                                        - browser.deleteCount),
                                Toast.LENGTH_LONG).show();
            }break;
        }
        // handleErrorObject runs after the switch for every message, including what values that no
        // case matches, so each message also goes through the activity's error handling.
        browser.handleErrorObject(msg);
    }
}
