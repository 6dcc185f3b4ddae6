/*
 * UI-thread runnable that shows a toast saying no newer version exists, using the callback's
 * activity.
 */
package cn.sybedor.android.setting;

import cn.sybedor.e.R;

class NoUpgradeTask implements Runnable {
	final UpdateCallback callback;

	NoUpgradeTask(UpdateCallback callback) {
		this.callback = callback;
	}

	public void run() {
		callback.settingActivity.showToast(callback.settingActivity.getString(R.string.no_upgrade));
	}
}
