/*
 * Runs on the thread that owns this handler and turns numeric message codes into camera actions on
 * the activity it holds. Message 1001 starts autofocus and marks the activity FOCUSING, and
 * message 1006 only takes the picture while that state is still set. Unknown codes are ignored.
 */
package cn.sybedor.android.camera;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

class CameraHandler extends Handler{
	final CameraActivity activity;
	CameraHandler(CameraActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The flash mode is applied before the preview restarts, so the preview starts with it in
		// place.
		case 1007: // camera initialized
                this.activity.mTopBar.setVisibility(View.VISIBLE);
                this.activity.mButtomBar.setVisibility(View.VISIBLE);
                this.activity.mLoadingView.setVisibility(View.GONE);

                this.activity.applyFlashMode(this.activity.mCamera);
                this.activity.restartPreview(this.activity.mCamera);
			break;
		case 1002: // switch camera
			activity.switchCamera();
			break;
		case 1003: // show flash animation
			activity.cycleFlashMode(activity.mCamera);
			break;
		case 1005: // take picture without focus
			this.activity.applyParameters();
			this.activity.takePicture();
			break;
		case 1006: // interrupt focus
			// A late 1006 after focusing has already ended does nothing. The state changes before
			// autofocus is cancelled, so a repeat 1006 cannot take a second picture.
			if (this.activity.mState == CameraState.FOCUSING) {
                this.activity.mState = CameraState.SNAPSHOT_IN_PROGRESS;
                Log.w("CameraActivity", "check auto focus");

                this.activity.mCamera.cancelAutoFocus();
                this.activity.applyParameters();
                this.activity.takePicture();
            }
			break;
		case 1001: // take picture
			// The shutter is disabled so a second tap cannot start another capture. The activity
			// itself is passed as the autofocus callback.
			this.activity.mState = CameraState.FOCUSING;
			this.activity.applyParameters();
			this.activity.mShutter.setClickable(false);

			this.activity.mCamera.autoFocus(this.activity);
			break;
		case 1004: // show preview
			this.activity.showPreview();
			break;
		default:
			break;
		}
	}

}
