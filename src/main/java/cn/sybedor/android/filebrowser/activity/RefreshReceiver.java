/*
 * Reacts to refresh broadcasts by posting one message per broadcast to the browser's viewHandler,
 * and also logs the broadcast and reports attached exceptions.
 */
package cn.sybedor.android.filebrowser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sybedor.android.kss.FileQuery;
import com.sybedor.log.Logger;

import java.io.Serializable;

import org.apache.http.util.LangUtils;

/**
 * Forwards refresh broadcasts for the folder on screen to viewHandler. State 0 sends 101, any
 * other state sends 102, and 103 when an error is attached.
 */
class RefreshReceiver extends BroadcastReceiver {
	
	final FileBrowserBaseActivity browser;
	
	RefreshReceiver(FileBrowserBaseActivity b) {
		browser = b;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String path = FileQuery.getPathFromUri(intent.getData());
		// Broadcasts for any other folder are dropped; LangUtils.equals treats two nulls as equal,
		// so a null path matches a null currentPath.
		if (!LangUtils.equals(path, browser.currentPath))
			return;

		// A missing state extra reads as -1 and so takes the default branch like any nonzero
		// state.
		int state = intent.getIntExtra("state",
				-1);
		Serializable error = intent
				.getSerializableExtra("error");

		Logger.info("mRefreshCallBackReveiver", String.format(
				"path:%s;State:%d;data:%s", path, state,
				intent.getData().toString()));

		switch (state) {
		case 0:
			// Removing the pending message before sending collapses broadcasts that arrive before
			// the handler runs, so the step runs once for the burst.
			browser.viewHandler
					.removeMessages(101);
			browser.viewHandler
					.sendEmptyMessage(101);

			break;

		default:
			if (error == null) {
				browser.viewHandler
						.removeMessages(102);
				browser.viewHandler
						.sendEmptyMessage(102);

				// root of the group space
				if(LangUtils.equals("/", browser.currentPath) && browser.spaceType == 3){
					// At the group space root the rows are redrawn at once, before message 102 is
					// handled.
					browser.adapter.notifyDataSetChanged(); 
				}

			} else {
				browser.viewHandler
						.removeMessages(103);
				browser.viewHandler
						.sendEmptyMessage(103);

				if (error instanceof Exception) {
					Logger.errorWithThrowable("mRefreshCallBackReveiver",
							"refresh fail", (Throwable) error);
					browser.showError((Exception) error);
				}
			}
			break;
		}
	}
	
}
