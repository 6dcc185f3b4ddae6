package cn.sybedor.android.storage;

/**
 * Told by ImageLoader when an image asked for earlier has arrived.
 */
public interface ChangeListener {

	/**
	 * key is the image's sha1 and path the path the load was asked with.
	 */
	void onChanged(String key, String path, boolean success);
}
