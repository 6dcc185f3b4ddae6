/*
 * Tracks whether something is shown and submits a show or hide statistics event only when that
 * state flips. Static postShow and postHideRequest feed one shared Handler, which is created on
 * the first call with the calling thread's Looper. handleMessage debounces hides: a hide request
 * counts only if the last show is more than 1000 ms old, and the hide event follows 3000 ms later
 * unless a new show cancels it.
 */
package cn.sybedor.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.log.ReportStore;

public class StatusHandler extends Handler {
    private static final int MSG_SHOW = 1;
    private static final int MSG_DELAY_HIDE = 2;
    private static final int MSG_REDELAY_HIDE = 3;
    
    /**
     * Created lazily by obtain and kept afterwards, so the first caller's thread and context are
     * used for all later calls.
     */
    private static StatusHandler instance;
    
    private final Context appContext;
    private final ReportStore statsManager;
    
    private boolean shown = false;
    private long lastShowTime = 0;

    private static StatusHandler obtain(Context context) {
        if (instance == null && context != null) {
            instance = new StatusHandler(context);
        }
        return instance;
    }

    public static void postShow(Context context, String action) {
        StatusHandler handler = obtain(context);
        handler.sendMessage(handler.obtainMessage(MSG_SHOW, action));
    }

    public static void postHideRequest(Context context, String action) {
        StatusHandler handler = obtain(context);
        // Placed at the front of the queue, so it is judged against lastShowTime before any show
        // messages already waiting.
        handler.sendMessageAtFrontOfQueue(handler
                .obtainMessage(MSG_DELAY_HIDE, action));
    }

    private StatusHandler(Context context) {
        super(Looper.myLooper());
        appContext = context;
        statsManager = ReportStore.getInstance(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW: {
                removeMessages(MSG_REDELAY_HIDE);
                removeMessages(MSG_DELAY_HIDE);
                
                lastShowTime = SystemClock.elapsedRealtime();
                if (!shown) {
                    shown = true;
                    String action = (msg.obj != null) ? String.valueOf(msg.obj) : null;
                    statsManager.submit(new AppInfoEvent(appContext, 
                            action, "show"));
                }
                }
                break;
            case MSG_DELAY_HIDE: {
                // Example: with a show at 0 ms, a hide request at 500 ms is dropped; a request at
                // 2000 ms queues a hide that fires near 5000 ms.
                if (SystemClock.elapsedRealtime() - lastShowTime > 1000) {
                    sendMessageDelayed(obtainMessage(MSG_REDELAY_HIDE, msg.obj), 3000);
                }
                }
                break;
            case MSG_REDELAY_HIDE: {
                if (shown) {
                    shown = false;
                    String action = (msg.obj != null) ? String.valueOf(msg.obj) : null;
                    statsManager.submit(new AppInfoEvent(appContext, 
                            action, "hide"));
                }
                }
                break;
        }
        super.handleMessage(msg);
    }

}
