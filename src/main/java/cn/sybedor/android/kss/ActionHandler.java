/*
 * Runs queued actions one after another on the given looper's thread. A what-0 message asks the
 * service for the next queued action and re-posts it to this handler. Each action message 1 to 13
 * runs through the service, and then a fresh 0 is posted so the next action follows.
 */
package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sybedor.log.Logger;

class ActionHandler extends Handler {

    final KssActionService service;

    public ActionHandler(KssActionService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 0 fetches the next queued action
            case 0: {
                Message task = service.nextAction();
                // A null means nothing is queued, so nothing is posted and the chain pauses until
                // another 0 arrives.
                if (task != null) {
                    sendMessage(task);
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                try {
                    service.doAction(msg, false);
                } catch (Exception e) {
                    Logger.errorWithThrowable("KssActionService", "Meet excrption", e);
                }

                // Dropping pending 0 messages before posting one keeps repeated completions from
                // stacking up several fetches of the next action.
                removeMessages(0);
                sendEmptyMessage(0);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
