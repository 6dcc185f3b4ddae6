package cn.sybedor.android.lock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * LockUtil's timer: message 1, sent 5 s after a screen was left, means the app stayed in the
 * background long enough, so the next checkAndLock locks.
 */
class LockHandler extends Handler {

	LockHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			LockUtil.checkRequired = false;
		}
	}
}
