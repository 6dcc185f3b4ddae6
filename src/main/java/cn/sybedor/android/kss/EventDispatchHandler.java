/*
 * Runs service callbacks on the looper from EkpKssService.getLooper(). MSG_SEND_EVENT passes the
 * receiver in msg.obj and the intent stored in the message bundle under "KscService.INTENT" to
 * dispatchEvent. MSG_RECEIVE_ACTION passes the intent in msg.obj to dispatchAction.
 */
package cn.sybedor.android.kss;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class EventDispatchHandler extends Handler {
	final EkpKssService service;
	public EventDispatchHandler(EkpKssService service) {
		super(EkpKssService.getLooper());
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case EkpKssService.MSG_SEND_EVENT:
			EventReceiver receiver = (EventReceiver) msg.obj;
			Intent intent = (Intent) msg.getData().getParcelable("KscService.INTENT");
			service.dispatchEvent(receiver, intent);
			break;
		case EkpKssService.MSG_RECEIVE_ACTION:
			service.dispatchAction((Intent) msg.obj);
		default:
			super.handleMessage(msg);
		}
	}

}
