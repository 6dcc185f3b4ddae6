package cn.sybedor.android.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

/**
 * Decodes image files, sampled down by a power of two to the size asked for; -1 for width and
 * height decodes at full size. Running out of memory halves the image again and retries.
 */
public class BitmapDecoder {

	/**
	 * Files need nothing from the context.
	 */
	public BitmapDecoder(Context context) {
	}

	/**
	 * FIT_CENTER samples until the whole image fits in width x height; any other scale type only
	 * until it covers that area. Returns null for a file that is missing or not an image.
	 */
	public Bitmap decode(File file, int width, int height, ImageView.ScaleType scaleType) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		if (width <= 0) {
			width = bounds.outWidth;
		}
		if (height <= 0) {
			height = bounds.outHeight;
		}
		int ratio = scaleType == ImageView.ScaleType.FIT_CENTER
				? Math.max(bounds.outWidth / width, bounds.outHeight / height)
				: Math.min(bounds.outWidth / width, bounds.outHeight / height);
		int sample = 1;
		while (sample * 2 <= ratio) {
			sample <<= 1;
		}
		while (true) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError oom) {
				Log.e("BitmapDecoder", "decode oom", oom);
				System.gc();
				sample <<= 1;
			}
		}
	}
}
