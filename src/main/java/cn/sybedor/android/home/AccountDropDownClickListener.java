/*
 * Opens the username field's suggestion drop-down on click, but only when the activity's
 * suggestion list holds at least one entry.
 */
package cn.sybedor.android.home;

import android.view.View;

class AccountDropDownClickListener
		implements android.view.View.OnClickListener {

	final LoginActivity activity;

	AccountDropDownClickListener(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.suggestions.isEmpty()) {
			activity.usernameEdit.showDropDown();
		}
	}
}
