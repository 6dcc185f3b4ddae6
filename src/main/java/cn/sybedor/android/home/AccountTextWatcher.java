/*
 * Keeps the generated account suggestions in step with the username field: on each change, every
 * suggestion that is not a saved account has its part before "@" replaced by the typed name.
 */
package cn.sybedor.android.home;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.List;

class AccountTextWatcher
		implements TextWatcher {

	final LoginActivity activity;

	AccountTextWatcher(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String string = s.toString();
		String[] cmp = string.split("@", 2);
		// idx is the length of the name before the first "@", or -1 when no "@" was typed; "bob@"
		// splits into "bob" and "" and gives 3.
		int idx = cmp.length != 2 ? -1 : cmp[0].length();

		// replace the name part of each generated suggestion with the typed name
		for (StringBuilder stringbuilder : (List<StringBuilder>) activity.suggestions) {
			// contains compares StringBuilder objects by identity, so only the very builders held
			// in savedAccounts are skipped.
			if (!activity.savedAccounts.contains(stringbuilder)) {
				if (idx != -1) {
					String s1 = string.substring(0, idx);
					stringbuilder.delete(0, stringbuilder.indexOf("@"));
					stringbuilder.insert(0, s1);
				} else {
					stringbuilder.delete(0, stringbuilder.indexOf("@"));
					stringbuilder.insert(0, string);
				}
			}
		}
	}
}
