/*
 * Callback for the update check started from the splash screen: when a newer version is reported,
 * it opens UpdateActivity with the VersionInfo under "extra_version"; the end of a check needs no
 * action.
 */
package cn.sybedor.android.home;

import android.content.Intent;

import cn.sybedor.android.update.UpdateActivity;
import cn.sybedor.android.update.UpdateCheckCallback;

import com.sybedor.client.model.VersionInfo;

import java.io.Serializable;

class UpdateCheckListener implements UpdateCheckCallback {

	final LogoActivity activity;
	
	UpdateCheckListener(LogoActivity logoactivity) {
		activity = logoactivity;
	}

	@Override
	public void onUpdateAvailable(VersionInfo updateInfo) {
		Intent intent = new Intent(activity, UpdateActivity.class);
		// The cast needs the VersionInfo object to be Serializable at runtime.
		intent.putExtra("extra_version", (Serializable) updateInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	@Override
	public void onCheckFinished() {
	}
}
