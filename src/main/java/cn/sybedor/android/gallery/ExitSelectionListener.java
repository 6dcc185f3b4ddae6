/*
 * Dialog click handler that takes GalleryItemActivity out of selection mode, whichever button was
 * pressed.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;

class ExitSelectionListener implements DialogInterface.OnClickListener {

	final GalleryItemActivity activity;

	ExitSelectionListener(GalleryItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setSelectionMode(false);
	}
}
