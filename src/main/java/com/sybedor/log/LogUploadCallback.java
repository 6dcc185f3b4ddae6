package com.sybedor.log;

/**
 * fileName is "" when there was nothing to upload or the upload failed.
 */
public interface LogUploadCallback {
	/**
	 * callback of upload.
	 * when the log file was uploaded, the callback will be called.
	 * the callback is done on Logger's background thread.
	 * @param success indicate whether the upload is successful
	 * @param fileName destination file name of log file.
	 */
	void onUploadResult(boolean success, String fileName);
}
