package cn.sybedor.android.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sybedor.e.R;

class UpdateServiceHandler extends Handler {

	final UpdateService service;

	UpdateServiceHandler(UpdateService s){
		service = s;
	}
	
	/**
	 * Message 2 starts installation and 3 tells that the download failed; message 1 and any other
	 * code are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what)
		{
		case 2:
			service.installApk();
			break;
		case 3:
			Toast.makeText(service, R.string.errordefault, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

}
