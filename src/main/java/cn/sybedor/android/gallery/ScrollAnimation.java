/*
 * Per-frame runnable that scrolls a ScaleImageView vertically at constant velocity, reposting
 * itself on the view's handler until the duration has passed.
 */
package cn.sybedor.android.gallery;

class ScrollAnimation implements Runnable {

	final ScaleImageView view;
	final float duration;
	final long startTime;
	final float velocityY;

	ScrollAnimation(ScaleImageView view, float duration, long startTime,
			float vY) {
		this.view = view;
		this.duration = duration;
		this.startTime = startTime;
		this.velocityY = vY;
	}

	@Override
	public void run() {
		float dy;
		long endTime = System.currentTimeMillis();
		float t = Math.min(duration, endTime - startTime);
		// move only by the distance not yet covered in earlier frames
		dy = velocityY * t - view.flingVelocity;

		view.translateBy(0, dy);
		// view.flingVelocity holds the distance already moved, so it must be 0 at the start; at
		// velocity 0.5, frames at t=10 and t=16 move 5, then 3.
		view.flingVelocity = velocityY * t;
		if (t < duration) {
			view.handler.post(this);
		}
	}
}
