package cn.sybedor.android.collect;

import cn.sybedor.app.R;

class ShowSubmitSuccess implements Runnable {

	final FeedbackSubmitThread submitThread;

	ShowSubmitSuccess(FeedbackSubmitThread submitThread) {
		this.submitThread = submitThread;
	}

	@Override
	public void run() {
		submitThread.activity.showToast(
				submitThread.activity.getString(R.string.submit_success));
		submitThread.activity.finish();
	}
}
