/*
 * On a click, builds a quick-action menu anchored at the clicked view with entries for a text,
 * camera and recorder note. Each entry carries a NoteMenuListener constant, and the choice goes to
 * the menu listener held by the shared NoteActions.
 */
package cn.sybedor.android.note;

import android.view.View;

import cn.sybedor.e.R;
import cn.sybedor.widget.ActionItem;
import cn.sybedor.widget.QuickActionMenu;

class AddNoteClickListener implements View.OnClickListener {
	final NoteActions noteActions;

	AddNoteClickListener(NoteActions noteActions) {
		this.noteActions = noteActions;
	}

	@Override
	public void onClick(View v) {
		QuickActionMenu mActionMenuItem = new QuickActionMenu(
				noteActions.activity);
		mActionMenuItem.addItem(new ActionItem(noteActions.activity,
				R.drawable.icon_file_text, R.string.title_textnote,
				NoteMenuListener.MENU_TEXT));
		mActionMenuItem.addItem(new ActionItem(noteActions.activity,
				R.drawable.icon_file_picture, R.string.title_camera,
				NoteMenuListener.MENU_CAMERA));
		mActionMenuItem.addItem(new ActionItem(noteActions.activity,
				R.drawable.icon_file_music, R.string.title_recorder,
				NoteMenuListener.MENU_RECORDER));

		// The ids passed to the items above are what NoteMenuListener switches on, so the two must
		// stay in step.
		mActionMenuItem.setActionMenuListener(noteActions.menuListener);
		mActionMenuItem.show(v);
	}
}
