/*
 * Maps what codes 100 to 103 onto the browser's refreshAdapter, initData, initListeners and
 * initViews, so posting a code runs that step on the handler's thread; other codes go to the base
 * Handler.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;

class RefreshMessageHandler extends Handler {

	final FileBrowserBaseActivity browser;
	
	RefreshMessageHandler(FileBrowserBaseActivity b) {
		browser = b;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			browser.refreshAdapter();
			break;
		case 101:
			browser.initData();
			break;
		case 102:
			browser.initListeners();
			break;

		case 103:
			browser.initViews();
			break;

		default:
			super.handleMessage(msg);
			break;
		}

	}
	
}
