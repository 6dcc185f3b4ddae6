/*
 * Loads one full-size image for an ImageCursorAdapter row off the UI thread, then posts the row
 * holder back to the adapter's handler. onPreExecute runs first on the UI thread: it recycles the
 * older prefetched image, moves the current cached image into the prefetch slot and creates a new
 * LocalImage as the cached one, so these two static slots hold at most two images. doInBackground
 * skips the load when the cursor is gone or no longer points at the holder's key.
 */
package cn.sybedor.android.gallery;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.sybedor.android.util.Logger;

class BitmapLoadTask extends AsyncTask<Void, Void, Boolean> {

	final ImageCursorAdapter owner;

	private ImageHolder holder;
	private String path;
	private LocalImage item;

	public BitmapLoadTask(ImageCursorAdapter owner, ImageHolder holder,
			String path) {
		this.owner = owner;
		this.holder = holder;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		if (owner.getCursor() == null)
			return false;
		// the cursor has moved on to another image meanwhile
		if (!TextUtils.equals(owner.getCursor()
				.getString(owner.sha1Column), holder.key))
			return false;

		// This is the same monitor that the synchronized LocalImage.loadBitmap takes.
		synchronized (item) {
			try {
				item.loadBitmap();
			} catch (Throwable e) {
				Logger.logWarn("ImageViewAdapter", "loadBitmap error", e);
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// Message code 2 carrying the holder is sent only when the cursor still matched the
			// holder.
			owner.handler.obtainMessage(2, holder).sendToTarget();
		}
	}

	@Override
	protected void onPreExecute() {
		if (ImageCursorAdapter.prefetchItem != null) {
			ImageCursorAdapter.prefetchItem.recycle();
		}
		ImageCursorAdapter.prefetchItem = ImageCursorAdapter.cachedItem;
		ImageCursorAdapter.cachedItem = item = new LocalImage(path, holder.key,
					owner.activity);
	}
}
