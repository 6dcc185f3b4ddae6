/*
 * Throttles GalleryItemAdapter updates of two kinds, full content refreshes and plain
 * notifyDataSetChanged redraws, to at most one per second each. A message that arrives too soon is
 * replaced by one delayed until a second has passed since the last run of that kind.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;

class ItemRefreshHandler extends Handler {

	static final int MESSAGE_REFRESH = 1;
	static final int MESSAGE_NOTIFY = 2;
	static final int MESSAGE_NOTIFY_DELAY = 3;

	/**
	 * Both times start at 0, so the first message of each kind runs at once.
	 */
	private long lastRefreshTime = 0, lastNotifyTime = 0;

	final GalleryItemAdapter adapter;

	ItemRefreshHandler(GalleryItemAdapter adapter) {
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
				// Pending refreshes are dropped first so only one retry stays queued; 300 ms after
				// the last refresh, the retry is due 700 ms later.
				sendEmptyMessageDelayed(MESSAGE_REFRESH, 1000 - diff);
			} else {
				lastRefreshTime = now;
				adapter.notifyRefresh();
			}
			break;
		}
		case MESSAGE_NOTIFY:
		// The delayed notify from setPaused lands here too, and any retry is posted as
		// MESSAGE_NOTIFY.
		case MESSAGE_NOTIFY_DELAY: {
			long now = System.currentTimeMillis();
			long diff = now - lastNotifyTime;
			if (diff < 1000) {
				removeMessages(MESSAGE_NOTIFY);
				sendEmptyMessageDelayed(MESSAGE_NOTIFY, 1000 - diff);
			} else {
				lastNotifyTime = now;
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			super.handleMessage(msg);
		}
	}

}
