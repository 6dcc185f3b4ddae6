package cn.sybedor.android.camera;

import android.hardware.Camera;

class RawPictureListener implements Camera.PictureCallback {
	final CameraActivity activity;
	RawPictureListener(CameraActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Only the JPEG (PictureTakenCallback) is kept; the raw data is not used.
	}
}
