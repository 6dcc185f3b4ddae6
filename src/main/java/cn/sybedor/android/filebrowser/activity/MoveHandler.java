/*
 * Drives a batch move on the UI thread from messages the activity sends, sharing moveTotal,
 * moveStack, moveCount, moveCanceled and the pendingProgress dialog with it. Message 1 shows the
 * dialog and calls moveNext. Messages 3 and 4 refresh the progress, and 3 also counts into
 * moveCount. Messages 5 and 6 close the dialog and report how many items moved. moveTotal must be
 * set before message 1, since it becomes the dialog's max.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sybedor.e.R;
import cn.sybedor.widget.TaskProgressDialog;

class MoveHandler extends Handler {
    final FileBrowserBaseActivity browser;
    
    MoveHandler(FileBrowserBaseActivity activity) {
        this.browser = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The dialog is reused across runs, and its max is reset to the current moveTotal
                // either way.
                if (browser.pendingProgress == null) {
                    // The dialog is kept in pendingProgress, the same activity field that
                    // DeleteHandler fills.
                    browser.pendingProgress = new TaskProgressDialog(browser,
                            browser.getString(R.string.message_title_move_file),
                            browser.getString(R.string.message_move_file_start));
                    browser.pendingProgress.setMax(browser.moveTotal);
                } else {
                    browser.pendingProgress.setMax(browser.moveTotal);
                }
                browser.pendingProgress.setCancelable(true);
                // Cancelling the dialog only sets moveCanceled on the activity.
                browser.pendingProgress.setOnCancelListener(new MoveCancelListener(this));
                browser.pendingProgress.show();
                
                // moveNext is called after the dialog is shown with its cancel listener set, so
                // cancelling during the run reaches moveCanceled.
                browser.moveNext();
            }break;
            case 3: {
                // Case 3 counts one item in moveCount before updating progress, while case 4
                // updates progress without counting. Progress is items off the stack, e.g. 4 total
                // with 1 left shows 3 of 4.
                browser.moveCount++;
                // Without a dialog, case 3 still counts into moveCount but draws nothing.
                if (browser.pendingProgress != null) {
                    int progress = browser.moveTotal - browser.moveStack.size();
                    browser.pendingProgress.setProgress(progress);
                    String msgText = browser.getString(R.string.message_move_file_ongoing,
                            progress, browser.moveTotal);
                    browser.pendingProgress.setMessage(msgText);
                }
            }break;
            case 4: {
                if (browser.pendingProgress != null) {
                    int progress = browser.moveTotal - browser.moveStack.size();
                    browser.pendingProgress.setProgress(progress);
                    String msgText = browser.getString(R.string.message_move_file_ongoing,
                            progress, browser.moveTotal);
                    browser.pendingProgress.setMessage(msgText);
                }
            }break;
            // Closes the dialog, returns to normal mode and toasts moveTotal − remaining −
            // moveCount, e.g. 4 − 0 − 1 = 3.
            case 5: {
                if (browser.pendingProgress != null) {
                    browser.pendingProgress.dismiss();
                }
                browser.setSelectionMode(ListMode.NORMAL);
                // Case 5 always reports the count, even when it is 0.
                Toast.makeText(
                        browser,
                        browser.getString(
                                R.string.message_file_move,
                                browser.moveTotal - browser.moveStack.size()
                                        - browser.moveCount),
                                Toast.LENGTH_LONG).show();
            }break;
            case 6: {
                if (browser.pendingProgress != null) {
                    browser.pendingProgress.dismiss();
                }
                browser.setSelectionMode(ListMode.NORMAL);
                // Unlike case 5, case 6 shows a separate failure text when the count is 0. For
                // example, 3 total, 0 left and 3 counted by case 3 give 3 − 0 − 3 = 0. Any other
                // count gets the usual moved message.
                if(browser.moveTotal - browser.moveStack.size()
                        - browser.moveCount==0){
                    Toast.makeText(browser,
                            browser.getString(R.string.message_file_move_fail),
                            Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(
                            browser,
                            browser.getString(
                                    R.string.message_file_move,
                                    browser.moveTotal - browser.moveStack.size()
                                            - browser.moveCount),
                                    Toast.LENGTH_LONG).show();    
                }
            }break;
        }
        // handleErrorObject runs after the switch for every message, including what values that no
        // case handles.
        browser.handleErrorObject(msg);
    }
}
