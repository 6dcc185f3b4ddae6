package cn.sybedor.android.update;

import android.os.Handler;
import android.os.Message;

class UpdateServiceHandler extends Handler {

	final UpdateService service;

	UpdateServiceHandler(UpdateService s){
		service = s;
	}
	
	/**
	 * Message 2 starts installation; message 1 and any other code are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 2:
			service.installApk();
			break;
		default:
			break;
		}
	}

}
