/*
 * Receives the captured picture bytes and hands them to the activity for preview; null data is
 * ignored.
 */
package cn.sybedor.android.camera;

import android.hardware.Camera;

class PictureTakenCallback implements Camera.PictureCallback {
	final CameraActivity activity;
	PictureTakenCallback(CameraActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if(data != null) {
			this.activity.previewPhoto(data);
		}
	}
	
}
