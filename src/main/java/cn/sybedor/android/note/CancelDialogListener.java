/*
 * Dialog button handler whose click only dismisses its dialog and changes nothing else.
 */
package cn.sybedor.android.note;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final NoteListActivity activity;

	CancelDialogListener(NoteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
