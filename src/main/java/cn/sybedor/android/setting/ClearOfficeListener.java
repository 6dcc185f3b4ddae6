/*
 * Confirm handler for the clear-default-open dialog: it empties the "file_open" preferences in one
 * synchronous commit, with no progress dialog or follow-up refresh.
 */
package cn.sybedor.android.setting;

import android.content.DialogInterface;

import cn.sybedor.android.utils.PreferenceUtils;

class ClearOfficeListener implements DialogInterface.OnClickListener {
	final SettingActivity settingActivity;

	ClearOfficeListener(SettingActivity sa) {
		settingActivity = sa;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceUtils.getPreferences(settingActivity.getApplicationContext(), "file_open")
				.edit().clear().commit();
	}
}
