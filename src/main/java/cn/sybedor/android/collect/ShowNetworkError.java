package cn.sybedor.android.collect;

import cn.sybedor.app.R;

class ShowNetworkError implements Runnable {

	final FeedbackSubmitThread submitThread;

	ShowNetworkError(FeedbackSubmitThread submitThread) {
		this.submitThread = submitThread;
	}

	@Override
	public void run() {
		submitThread.activity.showToast(
				submitThread.activity.getString(R.string.network_unavailable));
	}
}
