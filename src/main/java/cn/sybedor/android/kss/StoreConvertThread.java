package cn.sybedor.android.kss;

/**
 * Moves finished log files into the send area, then lets the next conversion start.
 */
class StoreConvertThread extends Thread {
    final KssReportService service;

    StoreConvertThread(KssReportService service) {
        super("ReportService Convert");
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.doCheckStoreData();
        } finally {
            synchronized (service.mLocker) {
                service.mConverting = false;
            }
        }
    }
}
