/*
 * Handles two messages for a browser activity: 300 toggles the soft keyboard through the input
 * method service, with HIDE_NOT_ALWAYS as the hide flag, and 301 shows the wait_for_downloaded
 * toast; other codes go to the base Handler.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import cn.sybedor.app.R;

class InputMessageHandler extends Handler {
	
	final FileBrowserBaseActivity browser;
	
	InputMessageHandler(FileBrowserBaseActivity b) {
		browser = b;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 300:
			((InputMethodManager) browser.getSystemService("input_method")).toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case 301:
			browser.showToast( browser.getString(R.string.wait_for_downloaded) );
			break;
		default:
			super.handleMessage(msg);
		}
	}
	
}
