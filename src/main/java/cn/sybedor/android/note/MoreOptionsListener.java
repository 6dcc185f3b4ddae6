/*
 * Remembers one list row's note and, on click, opens the activity's multi-operation panel at that
 * view and makes the note the selected record.
 */
package cn.sybedor.android.note;

import android.view.View;

class MoreOptionsListener implements View.OnClickListener {
	final NoteListAdapter adapter;
	final NoteRecord record;

	MoreOptionsListener(NoteListAdapter adapter, NoteRecord record) {
		this.adapter = adapter;
		this.record = record;
	}

	@Override
	public void onClick(View view) {
		adapter.activity.showFileMultiOperationPan(view);
		adapter.activity.selectedRecord = record;
	}
}
