/*
 * Gesture callbacks for FlipGallery: a double tap toggles the zoom of the selected image, and a
 * single tap becomes an item click. Both act on the gallery's currently selected view. The double
 * tap also stores the image it acted on in gallery.currentImage.
 */
package cn.sybedor.android.gallery;

import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.sybedor.e.R;

class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

	final FlipGallery gallery;

	GalleryGestureListener(FlipGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ViewGroup layout = (ViewGroup) gallery.getSelectedView();
		if (layout == null)
			return false;

		gallery.currentImage = (ScaleImageView) layout
				.findViewById(R.id.adapter_slidegallery_scaleimageview);

		// Zoom is applied only when the image shows a BitmapDrawable; other drawables still
		// consume the double tap.
		if (gallery.currentImage.getDrawable() != null
				&& gallery.currentImage.getDrawable() instanceof BitmapDrawable) {
			// A scale above getScaleRate animates back to that rate; otherwise the image animates
			// to scale 1. Both zooms are centered on the screen and use duration 200.
			if (gallery.currentImage.getScale() > gallery.currentImage
					.getScaleRate()) {
				gallery.currentImage.animateZoom(gallery.currentImage
						.getScaleRate(), gallery.screenWidth / 2,
						gallery.screenHeight / 2, 200);
			} else {
				gallery.currentImage.animateZoom(1, gallery.screenWidth / 2,
						gallery.screenHeight / 2, 200);
			}
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A confirmed single tap is one that is not part of a double tap; it clicks the selected
		// item.
		gallery.performItemClick(gallery.getSelectedView(), gallery
				.getSelectedItemPosition(), gallery.getSelectedItemId());
		return super.onSingleTapConfirmed(e);
	}
}
