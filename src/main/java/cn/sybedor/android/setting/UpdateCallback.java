/*
 * Receives update-check results for the settings screen. Both outcomes close the progress dialog.
 * When there is no update it posts a toast task to the UI thread, and when an update is available
 * it opens UpdateActivity with the version info as a Serializable extra.
 */
package cn.sybedor.android.setting;

import android.content.Intent;

import cn.sybedor.android.update.UpdateActivity;
import cn.sybedor.android.update.UpdateCheckCallback;

import com.sybedor.client.model.VersionInfo;

import java.io.Serializable;

class UpdateCallback implements UpdateCheckCallback {
	final SettingActivity settingActivity;

	UpdateCallback(SettingActivity sa) {
		settingActivity = sa;
	}

	@Override
	public void onCheckFinished() {
		settingActivity.dismissProgressDialog();
		settingActivity.runOnUiThread(new NoUpgradeTask(this));
	}

	@Override
	public void onUpdateAvailable(VersionInfo info) {
		settingActivity.dismissProgressDialog();
		Intent intent = new Intent(settingActivity, UpdateActivity.class);
		intent.putExtra("extra_version", (Serializable) info);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingActivity.startActivity(intent);
	}
}
