/*
 * Closes the sort menu of its FileBrowserActivity when message 0 arrives; any other what code
 * returns before hideSortMenu is reached.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;

class FileBrowserHandler extends Handler {
	FileBrowserHandler(FileBrowserActivity activity) {
		this.activity = activity;
	}

	final FileBrowserActivity activity;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			break;
		default:
			return;
		}
		activity.hideSortMenu();
	}
}
