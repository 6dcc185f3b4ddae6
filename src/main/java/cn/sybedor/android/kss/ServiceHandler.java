package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sybedor.log.Logger;

/**
 * Runs the transfer service's queued actions one at a time on the "Trans BG Thread".
 */
class ServiceHandler extends Handler {

    final KssTransService service;

    ServiceHandler(KssTransService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 999 fetches the next queued action
            case 999: {
                Message task = service.nextAction();
                if (task != null) {
                    sendMessage(task);
                }
                break;
            }
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
                try {
                    service.doAction(msg);
                } catch (Exception e) {
                    Logger.errorWithThrowable("KssTransService", "Meet exception", e);
                }
                removeMessages(999);
                sendEmptyMessage(999);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
