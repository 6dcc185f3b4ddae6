/*
 * Per-row view references and image key for ImageCursorAdapter; BitmapLoadTask compares the key
 * with the cursor's sha1 column.
 */
package cn.sybedor.android.gallery;

import android.widget.ProgressBar;

class ImageHolder {
	final ImageCursorAdapter adapter;

	ImageHolder(ImageCursorAdapter adapter) {
		this.adapter = adapter;
	}

	public ProgressBar progressBar;
	public ScaleImageView imageView;
	public String name;
	public String key;
}
