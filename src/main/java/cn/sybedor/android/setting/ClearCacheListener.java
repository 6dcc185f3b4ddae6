/*
 * Handles the confirm button of the clear-cache dialog: it logs a click event, shows a progress
 * dialog, and starts the background thread that does the clearing.
 */
package cn.sybedor.android.setting;

import android.content.DialogInterface;

import cn.sybedor.e.R;

class ClearCacheListener implements DialogInterface.OnClickListener {
	final SettingActivity settingActivity;

	ClearCacheListener(SettingActivity sa) {
		settingActivity = sa;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingActivity.recordEvent(settingActivity.getCurrentAccount(), "click", new String[] {
			"tag", "clear_cache"
		});
		settingActivity.showProgressDialog(R.string.clearing);
		new ClearCacheThread(this).start();
	}
}
