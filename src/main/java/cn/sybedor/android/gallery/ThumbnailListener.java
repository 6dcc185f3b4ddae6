/*
 * Loader callback for GalleryAdapter: when a thumbnail finishes loading, every row holder whose
 * preview path equals the reported local path gets the cached thumbnail, or the default image if
 * the cache still returns none.
 */
package cn.sybedor.android.gallery;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.sybedor.android.storage.ChangeListener;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.e.R;

import java.util.Iterator;

class ThumbnailListener implements ChangeListener {

	final GalleryAdapter adapter;

	ThumbnailListener(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged(String sha1, String localPath, boolean success) {
		// A failed load leaves the rows unchanged, still showing the default image that bindView
		// set.
		if (success) {
			Iterator it = adapter.holders.iterator();
			while (it.hasNext()) {
				ItemHolder holder = (ItemHolder) it.next();
				// Rows are matched by path, not by sha1, and more than one row may match.
				if (TextUtils.equals(holder.path, localPath)) {
					ImageLoader imageLoader = adapter.getLoader();
					Drawable drawable;
					if (imageLoader == null)
						drawable = null;
					else
						drawable = imageLoader.getThumbnail(holder.sha1, 240,
								240, ImageView.ScaleType.FIT_CENTER);
					if (drawable == null) {
						holder.thumbnailView
								.setImageResource(R.drawable.gallery_default_image);
					} else {
						holder.thumbnailView.setImageDrawable(drawable);
					}
				}
			}
		}
	}

}
