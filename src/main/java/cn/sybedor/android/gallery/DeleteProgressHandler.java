/*
 * Drives the UI for a batch delete in GalleryItemActivity by reading and writing the activity's
 * queue, counters and progress dialog. StartDeleteListener fills the queue and sends code 1, which
 * shows the dialog and calls deleteNextFile. Codes 3 and 4 update the bar and message from how
 * many paths have left the queue. Codes 5 and 6 close the dialog, leave selection mode and toast a
 * count.
 */
package cn.sybedor.android.gallery;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sybedor.e.R;
import cn.sybedor.widget.TaskProgressDialog;

class DeleteProgressHandler extends Handler {

	final GalleryItemActivity activity;

	DeleteProgressHandler(GalleryItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 3: {
			// Only code 3 adds to deletedCount, which the closing toast then subtracts.
			this.activity.deletedCount += 1;
			if (this.activity.progressDialog != null) {
				// Progress is the number of paths taken off the queue: with totalCount 10 and 7
				// still queued, the bar shows 3.
				int progress = this.activity.totalCount - this.activity.deleteQueue.size();
				this.activity.progressDialog
						.setProgress(progress);
				String message = this.activity.getString(
						R.string.message_delete_image_ongoing, progress,
						this.activity.totalCount);
				this.activity.progressDialog.setMessage(message);
			}
			break;
		}

		case 1: {
			// The dialog is created once and then reused; each run sets its own total.
			if (this.activity.progressDialog == null) {
				this.activity.progressDialog = new TaskProgressDialog(this.activity,
						this.activity.getString(R.string.message_title_delete_image),
						this.activity.getString(R.string.message_delete_image_start));
			}
			// The max is set on every run because a reused dialog still holds the previous total.
			this.activity.progressDialog.setMax(this.activity.totalCount);
			this.activity.progressDialog.setCancelable(true);
			// A fresh cancel listener sets activity.cancelled when the user backs out of the
			// dialog.
			this.activity.progressDialog
					.setOnCancelListener(new DeleteCancelListener(this));
			this.activity.progressDialog.show();
			// The first delete starts only after the dialog is showing.
			this.activity.deleteNextFile();
			break;
		}

		case 4: {
			if (this.activity.progressDialog != null) {
				int progress = this.activity.totalCount - this.activity.deleteQueue.size();
				this.activity.progressDialog
						.setProgress(progress);
				String message = this.activity.getString(
						R.string.message_delete_image_ongoing, progress,
						this.activity.totalCount);
				this.activity.progressDialog.setMessage(message);
			}
			break;
		}

		case 5: {

			if (this.activity.progressDialog != null)
				this.activity.progressDialog.dismiss();
			this.activity.setSelectionMode(false);
			// The count is totalCount minus paths still queued minus deletedCount: with 10 total,
			// 2 queued and 3 counted by code 3, the toast reports 5.
			Toast.makeText(
					this.activity,
					this.activity.getString(R.string.message_image_deleted,
							this.activity.totalCount - this.activity.deleteQueue.size()
									- this.activity.deletedCount),
					Toast.LENGTH_LONG).show();
			break;
		}

		// Code 6 does the same as code 5.
		case 6: {
			if (this.activity.progressDialog != null)
				this.activity.progressDialog.dismiss();
			this.activity.setSelectionMode(false);
			Toast.makeText(
					this.activity,
					this.activity.getString(R.string.message_image_deleted,
							this.activity.totalCount - this.activity.deleteQueue.size()
									- this.activity.deletedCount),
					Toast.LENGTH_LONG).show();
			break;
		}

		default:
			break;
		}
	}

}
