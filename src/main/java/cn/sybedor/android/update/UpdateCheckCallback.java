/*
 * Receives a background update check's outcome on the checking thread: either a newer version or a
 * plain finish.
 */
package cn.sybedor.android.update;

import com.sybedor.client.model.VersionInfo;

public interface UpdateCheckCallback {

	public void onUpdateAvailable(VersionInfo versionInfo);
	public void onCheckFinished();
	
}
