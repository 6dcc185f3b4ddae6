/*
 * Marks the owning activity's delete run as cancelled when the user cancels the progress dialog.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnCancelListener {

	final DeleteProgressHandler handler;

	DeleteCancelListener(DeleteProgressHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.activity.cancelled = true;
	}
}
