/*
 * When its dialog button is pressed, deletes every note row whose account column equals the
 * activity's current account, through the content resolver on the note content URI.
 */
package cn.sybedor.android.note;

import android.content.DialogInterface;

import cn.sybedor.android.kss.NoteItem;

class ClearNoteListListener implements DialogInterface.OnClickListener {

	final NoteListActivity activity;

	ClearNoteListListener(NoteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.getContentResolver().delete(
				NoteItem.getContentUri(),
				String.format("%s=?",
						"account"),
				new String[] { activity.getCurrentAccount() });
	}
}
