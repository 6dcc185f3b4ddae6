/*
 * Throttles GalleryAdapter's content refreshes so notifyRefresh runs at most once per second,
 * postponing early requests instead of dropping them.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	static final int MESSAGE_REFRESH = 1;

	/**
	 * Starts at 0, so the first refresh runs immediately.
	 */
	private long lastRefreshTime;
	final GalleryAdapter adapter;

	RefreshHandler(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_REFRESH: {
			// refresh at most once per second
			long now = System.currentTimeMillis();
			long diff = now - lastRefreshTime;
			if (diff < 1000) {
				removeMessages(MESSAGE_REFRESH);
				// Pending refreshes are cleared first, so only one retry is queued; 400 ms after
				// the last run, it waits another 600 ms.
				sendEmptyMessageDelayed(MESSAGE_REFRESH, 1000 - diff);
			} else {
				lastRefreshTime = now;
				adapter.notifyRefresh();
			}
			break;
		}
		default:
			super.handleMessage(msg);
		}
	}
}
