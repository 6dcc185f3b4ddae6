package cn.sybedor.android.gallery;

/**
 * Deferred call that shows the tip key as a toast lasting index (a Toast duration).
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
		gallery.settings.showToast(key, index);
	}
}
