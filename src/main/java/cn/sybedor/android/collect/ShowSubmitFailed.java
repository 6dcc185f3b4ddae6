package cn.sybedor.android.collect;

import cn.sybedor.app.R;

class ShowSubmitFailed implements Runnable {

	final FeedbackSubmitThread submitThread;

	ShowSubmitFailed(FeedbackSubmitThread submitThread) {
		this.submitThread = submitThread;
	}

	@Override
	public void run() {
		submitThread.activity.showToast(
				submitThread.activity.getString(R.string.submit_failed));
	}
}
