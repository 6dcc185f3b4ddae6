/*
 * View references for one GalleryAdapter row, plus the preview path and sha1 that
 * ThumbnailListener matches against.
 */
package cn.sybedor.android.gallery;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	final GalleryAdapter adapter;

	ItemHolder(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	public TextView nameView;
	public TextView countView;
	public ImageView thumbnailView;

	public String path;
	public String sha1;
}
