/*
 * Opens the camera off the main thread. It then either posts message 1007 to the activity's
 * handler, or finishes the activity, with a toast when opening failed.
 */
package cn.sybedor.android.camera;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.sybedor.e.R;
import com.sybedor.log.Logger;

class CameraInitTask extends AsyncTask<Void, Void, Boolean>{

	final CameraActivity activity;
	
	CameraInitTask(CameraActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Any exception from openCamera is logged and turned into false instead of ending the task.
	 */
	protected Boolean initCamera(Void... params) {
        boolean isSuccess = true;
        try {
            activity.openCamera(activity.mCameraIndex);
        } catch (Exception e) {
            Logger.errorWithThrowable("CameraActivity", "init camera error", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    protected void onInitFinished(Boolean result) {
        super.onPostExecute(result);

        // A true result with a null camera also finishes the activity, but without the error
        // toast.
        if ((this.activity.mCamera != null) && result) {
        	this.activity.mHandler.sendEmptyMessage(1007);
        } else {
            if (!result) {
                //init camera error
                Toast.makeText(activity.getApplicationContext(),
                        R.string.init_camera_error, Toast.LENGTH_SHORT
                ).show();
            }

            activity.finish();
        }
    }


	@Override
	protected Boolean doInBackground(Void... params) {
		return initCamera(params);
	}


	@Override
    protected void onPostExecute(Boolean result) {
		onInitFinished(result);
	}

}
