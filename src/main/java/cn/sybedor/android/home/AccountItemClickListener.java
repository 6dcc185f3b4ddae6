/*
 * After a suggestion is picked from the username drop-down, focus moves to the password field,
 * unless the username text is null or starts with "@", in which case focus stays put.
 */
package cn.sybedor.android.home;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener
		implements AdapterView.OnItemClickListener {

	final LoginActivity activity;

	AccountItemClickListener(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (activity.usernameEdit.getText() != null
				&& !activity.usernameEdit.getText().toString().startsWith("@")) {
			activity.passwordEdit.requestFocus();
		}
	}

}
