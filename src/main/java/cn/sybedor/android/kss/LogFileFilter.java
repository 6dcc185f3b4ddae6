package cn.sybedor.android.kss;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the history files that are older than the report service keeps them.
 */
class LogFileFilter implements FileFilter {
    final KssReportService service;

    LogFileFilter(KssReportService service) {
        this.service = service;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && System.currentTimeMillis() - file.lastModified()
                > service.mReportLogExistDuration;
    }
}
