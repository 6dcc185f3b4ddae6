package cn.sybedor.android.gallery;

/**
 * Deferred call that stores the position of key at index through the gallery settings.
 */
class ScrollToRunnable implements Runnable {

	final FlipGallery gallery;
	final String key;
	final int index;

	ScrollToRunnable(FlipGallery gallery, String key, int index) {
		this.gallery = gallery;
		this.key = key;
		this.index = index;
	}

	@Override
	public void run() {
		gallery.settings.setPosition(key, index);
	}
}
