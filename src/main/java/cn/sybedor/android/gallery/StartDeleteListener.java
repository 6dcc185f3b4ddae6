/*
 * Confirm handler that starts a batch delete: it resets the activity's counters, queues the
 * selected paths, records their total and sends message 1 so DeleteProgressHandler shows progress
 * and begins deleting.
 */
package cn.sybedor.android.gallery;

import android.content.DialogInterface;
import android.text.TextUtils;

class StartDeleteListener implements DialogInterface.OnClickListener {

	final GalleryItemActivity activity;

	StartDeleteListener(GalleryItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String rootPath = activity.getCurrentAccount();
		// Nothing happens when there is no current account.
		if (TextUtils.isEmpty(rootPath))
			return;
		activity.cancelled = false;
		activity.deletedCount = 0;
		activity.deleteQueue.clear();
		activity.deleteQueue.addAll(activity.getSelectedPaths());
		activity.totalCount = activity.deleteQueue
				.size();
		activity.handler
				.sendEmptyMessage(1);
	}
}
