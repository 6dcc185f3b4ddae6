/*
 * Posted to the UI thread once cache clearing ends; it refreshes the displayed cache size, then
 * closes the progress dialog.
 */
package cn.sybedor.android.setting;

class ClearCacheDoneTask implements Runnable {
	final ClearCacheThread cacheThread;

	ClearCacheDoneTask(ClearCacheThread cacheThread) {
		this.cacheThread = cacheThread;
	}

	public void run() {
		cacheThread.clearListener.settingActivity.updateCacheSize();
		cacheThread.clearListener.settingActivity.dismissProgressDialog();
	}
}
