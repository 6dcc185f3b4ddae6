/*
 * Tracks device orientation for the camera screen. Each sensor reading is rounded with hysteresis,
 * added to the display rotation, and turned into a camera rotation that is stored in the
 * activity's mDisplayRotation.
 */
package cn.sybedor.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener{
	final CameraActivity activity;
	public OrientationListener(CameraActivity activity,Context context){
		super(context);
		this.activity = activity;
	}
	@Override
	public void onOrientationChanged(int orientation) {
        // Readings are dropped while no camera is open, so the stored values keep their last
        // state.
        if (this.activity.mCamera == null || orientation == ORIENTATION_UNKNOWN) return;

        // The stored field is fed back in as the history, so small tilts under 50 degrees keep the
        // earlier quarter turn.
        this.activity.mFlashModeIndex = CameraUtil.roundOrientation(orientation, this.activity.mFlashModeIndex);
        int displayRotation = (this.activity.mFlashModeIndex + CameraUtil.getDisplayRotation(this.activity))%360;
        int previousRotation = this.activity.mDisplayRotation;

        // For example, a rounded 90 plus display 0 gives 90, and a back camera mounted at 90 then
        // yields 180.
        if (Build.VERSION.SDK_INT>=9) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(this.activity.mCameraIndex, info);
            this.activity.mDisplayRotation = CameraUtil.getCameraRotation(info, displayRotation);
        } else {
        	this.activity.mDisplayRotation = CameraUtil.getDefaultRotation(displayRotation);
        }
    }

}
