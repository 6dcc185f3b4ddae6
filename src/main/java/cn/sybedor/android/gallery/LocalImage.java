/*
 * Holds one image file's decoded bitmap, decodes it on demand and frees it through recycle.
 * getBitmap never decodes; it returns null until loadBitmap has produced a bitmap that has not
 * been recycled.
 */
package cn.sybedor.android.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.sybedor.android.storage.BitmapDecoder;

import java.io.File;

public class LocalImage {

	/**
	 * Shared by all instances and created by the first constructor call, so the first caller's
	 * context is kept for every later image.
	 */
	private static BitmapDecoder decoder;

	private String path;
	private String key;
	private Bitmap bitmap;
	private Context context;

	public LocalImage(String path, String key, Context context) {
		this.path = path;
		this.key = key;
		this.context = context;
		if (decoder == null) {
			decoder = new BitmapDecoder(context);
		}
	}

	public synchronized Bitmap loadBitmap() {
		// Decodes only when no live bitmap exists and a path is set, passing -1 for both size
		// arguments with FIT_CENTER.
		if ((bitmap == null || bitmap.isRecycled()) && path != null) {
			File file = new File(path);
			bitmap = decoder.decode(file, -1, -1,
					ImageView.ScaleType.FIT_CENTER);
			Log.d("LocalImage", "loadBitmap " + bitmap);
		}
		return bitmap;
	}

	public Bitmap getBitmap() {
		if (bitmap == null || bitmap.isRecycled())
			return null;
		return bitmap;
	}

	public String getKey() {
		return key;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			Log.d("LocalImage", "recycle " + bitmap);
			bitmap.recycle();
			// Clearing the field lets a later loadBitmap decode the file again.
			bitmap = null;
		}
	}
}
