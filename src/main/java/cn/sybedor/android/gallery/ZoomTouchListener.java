/*
 * Pinch-zooms the ScaleImageView of FlipGallery's selected view. ACTION_DOWN records the image's
 * current scale. The first two-finger move records the finger distance, and later moves scale the
 * image by the ratio of the new distance to that one, centered on the first finger. It always
 * returns false, so the view's own touch handling still runs.
 */
package cn.sybedor.android.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.sybedor.e.R;

class ZoomTouchListener implements View.OnTouchListener {

	final FlipGallery gallery;

	ZoomTouchListener(FlipGallery gallery) {
		this.gallery = gallery;
	}

	/**
	 * Reset to 0 on each ACTION_DOWN; 0 means the pinch's starting distance is not yet known.
	 */
	float startDistance;
	float startScale;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewGroup layout = (ViewGroup) gallery.getSelectedView();

		if (layout != null) {
			View view = layout
					.findViewById(R.id.adapter_slidegallery_scaleimageview);

			if (view instanceof ScaleImageView) {
				gallery.currentImage = (ScaleImageView) view;

				if (gallery.currentImage.getDrawable() != null
						&& gallery.currentImage.getDrawable() instanceof BitmapDrawable) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startDistance = 0;
						startScale = gallery.currentImage.getScale();
					}

					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float x = event.getX(0) - event.getX(1);
							float y = event.getY(0) - event.getY(1);
							float d = (float) Math.sqrt(x * x + y * y);

							if (startDistance == 0) {
								startDistance = d;
							} else {
								// Fingers 200 px apart at the start and 300 px now, with a start
								// scale of 1.5, give zoomTo(2.25).
								float scaleFactor = d / startDistance;
								gallery.currentImage.zoomTo(startScale
										* scaleFactor, event.getX(0), event
										.getY(0));
							}
						}
					}
				}
			} else {
				// When the selected view holds no ScaleImageView, the start scale is read from the
				// last image stored on the gallery.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startDistance = 0;
					startScale = gallery.currentImage.getScale();
				}
			}
		}
		return false;
	}

}
