/*
 * Routes result messages posted for a browser activity to its callbacks by what code, 1 through
 * 11, each to one handle or onEmptyResult method; unknown codes do nothing in the switch.
 */
package cn.sybedor.android.filebrowser.activity;

import android.os.Handler;
import android.os.Message;

class BrowserMessageHandler extends Handler {
	
	final FileBrowserBaseActivity browser;

	BrowserMessageHandler(FileBrowserBaseActivity activity) {
		browser = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:

			break;
		case 1:
			browser.handleDownloadResult(msg);
			break;

		case 2:
			browser.handleAddTaskResult(msg);
			break;

		case 3:
			browser.onEmptyResult(msg);
			break;

		case 4:
			browser.handleDeleteFailure(msg);
			break;

		case 5:
			browser.handleWebOpenFailure(msg);
			break;

		case 6:
			browser.handleCreateFailure(msg);
			break;

		case 7:
			browser.handleMoveFailure(msg);
			break;

		case 8:
			browser.onEmptyResult2(msg);
			break;

		case 9:
			browser.handleRenameResult(msg);
			break;

		case 10:
			browser.handleShareResult(msg);
			break;

		case 11:
			browser.handleDownloadLinkResult(msg);
			break;
		}

		// Runs after every message, known or not, so the list redraws once each result or failure
		// has been handled.
		browser.refreshAdapter();

	}
}
