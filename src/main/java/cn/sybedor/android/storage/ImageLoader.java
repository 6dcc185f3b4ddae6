package cn.sybedor.android.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.sybedor.android.kss.EkpKssService;
import cn.sybedor.android.kss.IThumbService;
import cn.sybedor.android.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Images of remote files at a given size, kept decoded in memory by sha1 and size. The files come
 * from the thumbnail service: one it has cached is decoded at once; otherwise the service fetches
 * it, and its ACTION_THUMB_LOADED broadcast (extras path, width, height, dest) has the image
 * decoded and each listener that asked for it told through onChanged(sha1, path, true). Bitmaps
 * dropped from memory are left to the garbage collector, since views may still show them.
 */
public class ImageLoader {

	private final Context context;
	private final IThumbService thumbService;
	private final BitmapDecoder decoder;
	private final LruCache<String, Bitmap> cache;
	/**
	 * "path|width|height" of each image being fetched to its waiting requests.
	 */
	private final HashMap<String, List<Request>> pending = new HashMap<String, List<Request>>();

	private static class Request {
		final String sha1;
		final ChangeListener listener;
		final ImageView.ScaleType scaleType;

		Request(String sha1, ChangeListener listener, ImageView.ScaleType scaleType) {
			this.sha1 = sha1;
			this.listener = listener;
			this.scaleType = scaleType;
		}
	}

	private final BroadcastReceiver loadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra(EkpKssService.EXTRA_PATH);
			int width = intent.getIntExtra(EkpKssService.EXTRA_WIDTH, -1);
			int height = intent.getIntExtra(EkpKssService.EXTRA_HEIGHT, -1);
			String dest = intent.getStringExtra(EkpKssService.EXTRA_DEST);
			List<Request> requests = pending.remove(pendingKey(path, width, height));
			if (requests == null) {
				return;
			}
			for (Request request : requests) {
				boolean success = cache.get(cacheKey(request.sha1, width, height)) != null
						|| decodeInto(request.sha1, dest, width, height, request.scaleType) != null;
				if (request.listener != null) {
					request.listener.onChanged(request.sha1, path, success);
				}
			}
		}
	};

	public ImageLoader(Context context, IThumbService thumbService) {
		this.context = context;
		this.thumbService = thumbService;
		decoder = new BitmapDecoder(context);
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		context.registerReceiver(loadedReceiver,
				new IntentFilter(EkpKssService.ACTION_THUMB_LOADED));
	}

	/**
	 * Stops listening for loaded images and drops the ones in memory.
	 */
	public void release() {
		context.unregisterReceiver(loadedReceiver);
		pending.clear();
		cache.evictAll();
	}

	/**
	 * The image if it is in memory, without asking the service.
	 */
	public Drawable getThumbnail(String sha1, int width, int height, ImageView.ScaleType scaleType) {
		return toDrawable(getBitmap(sha1, null, null, width, height, scaleType, false, true));
	}

	/**
	 * The image if it can be had now; otherwise null, and listener hears when it arrives.
	 */
	public Drawable loadThumbnail(String sha1, String path, ChangeListener listener, int width,
			int height, ImageView.ScaleType scaleType) {
		return toDrawable(getBitmap(sha1, path, listener, width, height, scaleType, true, true));
	}

	/**
	 * Has the image fetched into memory ahead of its being shown.
	 */
	public void preload(String sha1, String path, ChangeListener listener, int width, int height,
			ImageView.ScaleType scaleType) {
		getBitmap(sha1, path, listener, width, height, scaleType, true, true);
	}

	/**
	 * The image from memory, or else from the service's cached file. With load, an image the
	 * service does not have yet is fetched and listener told when it arrives; with keep, an image
	 * decoded here stays in memory for the next call.
	 */
	public Bitmap getBitmap(String sha1, String path, ChangeListener listener, int width,
			int height, ImageView.ScaleType scaleType, boolean load, boolean keep) {
		Bitmap bitmap = cache.get(cacheKey(sha1, width, height));
		if (bitmap != null || !load || TextUtils.isEmpty(path)) {
			return bitmap;
		}
		String file;
		try {
			file = thumbService.getThumb(path, width, height);
		} catch (RemoteException e) {
			Logger.logWarn("ImageLoader", e);
			return null;
		}
		if (!TextUtils.isEmpty(file)) {
			bitmap = decoder.decode(new File(file), width, height, scaleType);
			if (bitmap != null && keep) {
				cache.put(cacheKey(sha1, width, height), bitmap);
			}
			return bitmap;
		}
		addRequest(pendingKey(path, width, height), sha1, listener, scaleType);
		return null;
	}

	private void addRequest(String key, String sha1, ChangeListener listener,
			ImageView.ScaleType scaleType) {
		List<Request> requests = pending.get(key);
		if (requests == null) {
			requests = new ArrayList<Request>();
			pending.put(key, requests);
		}
		for (Request r : requests) {
			if (r.listener == listener && TextUtils.equals(r.sha1, sha1)) {
				return;
			}
		}
		requests.add(new Request(sha1, listener, scaleType));
	}

	private Bitmap decodeInto(String sha1, String file, int width, int height,
			ImageView.ScaleType scaleType) {
		if (TextUtils.isEmpty(file)) {
			return null;
		}
		Bitmap bitmap = decoder.decode(new File(file), width, height, scaleType);
		if (bitmap != null) {
			cache.put(cacheKey(sha1, width, height), bitmap);
		}
		return bitmap;
	}

	private Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	private static String cacheKey(String sha1, int width, int height) {
		return sha1 + "_" + width + "x" + height;
	}

	private static String pendingKey(String path, int width, int height) {
		return path + "|" + width + "|" + height;
	}
}
