package cn.sybedor.android.collect;

import com.sybedor.log.LogUploadCallback;

/**
 * This bridges the log upload result back to the feedback screen.
 */
class FeedbackCallback implements LogUploadCallback {

	final FeedbackActivity activity;
	final FeedbackData feedback;

	FeedbackCallback(FeedbackActivity activity, FeedbackData feedback) {
		this.activity = activity;
		this.feedback = feedback;
	}

	@Override
	public void onUploadResult(boolean success, String name) {
		// The result is handed to UploadResultHandler on the UI thread, because the handler works
		// with the activity.
		activity.runOnUiThread(new UploadResultHandler(this, success, name));
	}
}
