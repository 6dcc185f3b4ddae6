package cn.sybedor.android.collect;

/**
 * Runs on the UI thread once the log upload has finished: the feedback names the uploaded log and
 * is sent; after a failed upload it is sent without one.
 */
class UploadResultHandler implements Runnable {

	final FeedbackCallback callback;
	final boolean success;
	final String name;

	UploadResultHandler(FeedbackCallback callback, boolean success, String name) {
		this.callback = callback;
		this.success = success;
		this.name = name;
	}

	@Override
	public void run() {
		if (success) {
			callback.feedback.logName = name;
		}
		callback.activity.sendFeedback(callback.feedback);
	}
}
