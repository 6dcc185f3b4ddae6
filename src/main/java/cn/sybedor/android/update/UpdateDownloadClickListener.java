/*
 * Upgrade button handler: it saves the chosen check interval, starts UpdateService with the new
 * version's url and number, and closes the dialog.
 */
package cn.sybedor.android.update;

import android.content.Intent;
import android.view.View;

class UpdateDownloadClickListener implements View.OnClickListener {

	final UpdateActivity activity;
	
	UpdateDownloadClickListener(UpdateActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.saveCheckSettings();

		// The extra keys url and version must match those that onHandleIntent reads.
		Intent intent = new Intent(activity.getApplicationContext(), UpdateService.class);
		intent.putExtra("url",
				activity.versionInfo.url);
		intent.putExtra("version",
				activity.versionInfo.version);
		activity.startService(intent);
		activity.finish();
	}
	
    
}
