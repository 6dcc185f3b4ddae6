/*
 * Per-frame runnable that zooms a ScaleImageView linearly about a fixed focus point, from
 * startScale by scaleStep per elapsed time unit, reposting itself until the duration has passed.
 */
package cn.sybedor.android.gallery;

class ZoomAnimation implements Runnable {

	final ScaleImageView view;
	final float duration;
	final long startTime;
	final float startScale;
	final float scaleStep;
	final float focusX;
	final float focusY;

	ZoomAnimation(ScaleImageView view, float duration, long startTime,
			float startScale, float step, float x, float y) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleStep = step;
		this.focusX = x;
		this.focusY = y;
	}

	@Override
	public void run() {
		long endTime = System.currentTimeMillis();
		float t = Math.min(duration, endTime - startTime);
		// With startScale 1, step 0.005 and duration 200, the scale is 1.5 at t=100 and 2 at the
		// end; clamping t makes the last frame land exactly on the end scale.
		float targetScale = startScale + scaleStep * t;
		view.zoomTo(targetScale, focusX, focusY);
		if (t < duration) {
			view.handler.post(this);
		}
	}
}
