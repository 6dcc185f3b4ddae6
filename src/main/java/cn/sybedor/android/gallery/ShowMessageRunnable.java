package cn.sybedor.android.gallery;

/**
 * Deferred call that shows the tip as a toast lasting duration (a Toast duration).
 */
class ShowMessageRunnable implements Runnable {

	final FlipGallery gallery;
	final String tip;
	final int duration;

	ShowMessageRunnable(FlipGallery gallery, String tip, int duration) {
		this.gallery = gallery;
		this.tip = tip;
		this.duration = duration;
	}

	@Override
	public void run() {
		gallery.settings.showToast(tip, duration);
	}
}
