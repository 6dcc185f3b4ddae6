package cn.sybedor.android.kss;

/**
 * The push connection of KssPushService for its current account. The API has no push call, so
 * the thread only holds the place until it is asked to stop.
 */
class PushThread extends Thread {

    final KssPushService service;
    private boolean stopRequested;

    PushThread(KssPushService service) {
        super("Kss Push Thread");
        this.service = service;
    }

    synchronized boolean isStopRequested() {
        return stopRequested;
    }

    synchronized void requestStop() {
        stopRequested = true;
        notifyAll();
    }

    @Override
    public void run() {
        synchronized (this) {
            while (!stopRequested) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
