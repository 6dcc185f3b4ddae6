/*
 * On click, saves the captured bytes, returns the saved path to the caller under "picture_path",
 * and closes the activity.
 */
package cn.sybedor.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final CameraActivity activity;
	final byte[] pictureData;
	SaveClickListener(CameraActivity activity,byte[] pictureData){
		this.activity = activity;
		this.pictureData = pictureData;
	}
	@Override
	public void onClick(View v) {
		// The preview is stopped before saving. The preview task is cancelled and the camera
		// released before finish, so nothing is left holding it.
		this.activity.stopCameraPreview(this.activity.mCamera);

        String path = this.activity.savePhoto(pictureData);
        Intent result = new Intent();
        result.putExtra("picture_path", path);

        this.activity.cancelPreviewTask();
        this.activity.releaseCamera();

        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
		
	}

}
