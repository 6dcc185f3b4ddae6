/*
 * Marks the text note activity as modified on its first text change and refreshes its action
 * buttons once; later changes skip the refresh because the flag is already set.
 */
package cn.sybedor.android.note;

import android.text.Editable;
import android.text.TextWatcher;

class NoteTextWatcher implements TextWatcher {

	final TextNoteActivity activity;
	NoteTextWatcher(TextNoteActivity activity) {
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
System.out.println(s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		if (!activity.modified) {
			activity.modified = true;
			activity.updateActionButtons();
		}
	}
	
}
