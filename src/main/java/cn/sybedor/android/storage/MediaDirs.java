/*
 * Returns a subdirectory of the app cache directory named after the media type, for example
 * "Picture", creating it if absent.
 */
package cn.sybedor.android.storage;

import android.content.Context;

import cn.sybedor.android.utils.StorageUtils;

import java.io.File;

public class MediaDirs {

	public static File getMediaDir(Context context, MediaType mediaType){
		File cacheDir = StorageUtils.getCacheDir(context, true);
		File mediaDir;
		switch(mediaType){
		default:
			mediaDir = new File(cacheDir.getAbsolutePath(), mediaType + "");
			break;
		}
		mediaDir.mkdirs();
		return mediaDir;
	}
}
