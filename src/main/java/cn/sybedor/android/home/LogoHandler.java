/*
 * Handler that drives the splash loop: each MSG_TICK message runs LogoActivity.tick, and other
 * message codes are ignored.
 */
package cn.sybedor.android.home;

import android.os.Handler;
import android.os.Message;

class LogoHandler
		extends Handler {

	final LogoActivity activity;

	LogoHandler(LogoActivity logoactivity) {
		super();
		activity = logoactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LogoActivity.MSG_TICK:
			activity.tick();
			break;
		}
	}
}
