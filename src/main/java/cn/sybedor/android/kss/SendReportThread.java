package cn.sybedor.android.kss;

import cn.sybedor.android.log.Logger;

/**
 * Uploads the pending report files, then lets the next send start.
 */
class SendReportThread extends Thread {
    final KssReportService service;

    SendReportThread(KssReportService service) {
        super("ReportService Send");
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.doCheckSendData();
        } catch (Exception e) {
            Logger.logWarn("ReportService", "Failed send report", e);
        } finally {
            synchronized (service.mLocker) {
                service.mSending = false;
            }
        }
    }
}
