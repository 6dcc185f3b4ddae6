/*
 * Maps a selected quick-action entry to a note screen by its item id (text editor, sound recorder
 * or camera note) and starts it from the NoteActions activity.
 */
package cn.sybedor.android.note;

import android.content.Intent;

import cn.sybedor.android.soundrecorder.SoundRecorder;
import cn.sybedor.widget.ActionMenu;
import cn.sybedor.widget.ActionMenuEntry;
import cn.sybedor.widget.ActionMenuListener;

class NoteMenuListener implements ActionMenuListener {
	static final int MENU_CAMERA = 2;
	static final int MENU_RECORDER = 1;
	static final int MENU_TEXT = 0;
	final NoteActions noteActions;

	NoteMenuListener(NoteActions noteActions) {
		this.noteActions = noteActions;
	}

	@Override
	public void onMenuItemSelected(ActionMenu menu, int which,
			ActionMenuEntry item) {
		switch (item.getItemId()) {
		case MENU_TEXT:
			noteActions.activity.startActivity(new Intent(
					noteActions.activity,
					TextNoteActivity.class));
			break;
		case MENU_RECORDER:
			noteActions.activity.startActivity(new Intent(
					noteActions.activity, SoundRecorder.class));
			break;
		case MENU_CAMERA:
			noteActions.activity.startActivity(new Intent(
					noteActions.activity,
					CameraNoteActivity.class));
			break;
		default:
			break;
		}
		// Runs after every selection, including an unknown id, so the current screen closes even
		// when no new screen was started.
		noteActions.activity.finish();
	}
}
