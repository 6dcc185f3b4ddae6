/*
 * Background thread that asks the account service to clean the current account's user data;
 * whether or not that call throws, it then posts the done task to the UI thread.
 */
package cn.sybedor.android.setting;

import cn.sybedor.android.SybedorApplication;

class ClearCacheThread extends Thread {
	final ClearCacheListener clearListener;

	ClearCacheThread(ClearCacheListener listener) {
		clearListener = listener;
	}

	public void run() {
		try {
			SybedorApplication.getInstance().getAccountService()
					.cleanUserData(clearListener.settingActivity.getCurrentAccount(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearListener.settingActivity.runOnUiThread(new ClearCacheDoneTask(this));
	}
}
