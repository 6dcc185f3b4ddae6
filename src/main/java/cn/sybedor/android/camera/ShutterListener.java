package cn.sybedor.android.camera;

import android.hardware.Camera;

/**
 * Passing a shutter callback makes the device play its shutter sound; the picture itself arrives
 * in PictureTakenCallback.
 */
class ShutterListener implements Camera.ShutterCallback {
	final CameraActivity activity;
	ShutterListener(CameraActivity activity){
		this.activity = activity;
	}

	@Override
	public void onShutter() {
	}
}
