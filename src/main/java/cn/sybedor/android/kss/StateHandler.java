/*
 * Runs on the looper its creator passes in and turns a message with what 1 into
 * provider.stateIdle(true). Every other message goes to the default Handler handling.
 */
package cn.sybedor.android.kss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StateHandler extends Handler {
	final FileProvider provider;
	StateHandler(FileProvider p, Looper looper) {
		super(looper);
		provider = p;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			provider.stateIdle(true);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
