/*
 * Later button handler: it saves the chosen check interval and closes the dialog without
 * downloading.
 */
package cn.sybedor.android.update;

import android.view.View;

class UpdateLaterClickListener implements View.OnClickListener {

	final UpdateActivity activity;
	
	UpdateLaterClickListener(UpdateActivity a){
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		activity.saveCheckSettings();
		activity.finish();
	}

}
