/*
 * Static helpers for the camera screen: reading screen density, turning sensor and display
 * orientation into camera rotation, naming image files, and writing GPS data into camera
 * parameters. init must run before formatFileName, because the namer it locks on and calls is only
 * created in init.
 */
package cn.sybedor.android.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import cn.sybedor.e.R;

public class CameraUtil {

	/**
	 * Screen density read in init; it stays 1 until init runs.
	 */
	private static float density = 1;
	private static int[] tempSize = new int[2];
	public static void init(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		namer = new ImageFileNamer(
				context.getString(R.string.image_file_name_format));
	}

    @Deprecated
    public static int getDefaultRotation(int rotation) {
        // An unknown orientation gives 0; anything else is shifted by 90, for example 300 becomes
        // 390 % 360 = 30.
        return ((rotation == OrientationEventListener.ORIENTATION_UNKNOWN) ? 0 : (rotation + 90)) % 360;
    }

    // Rounds the orientation to a multiple of 90 degrees; the previous value is kept
    // unless the new orientation is at least 50 degrees away from it
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // The distance is taken the short way round the circle, so 350 against a history of 0
            // counts as 10 degrees and keeps 0.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 50);
        }

        // Adding 45 before the integer division rounds to the nearest quarter turn, for example 60
        // becomes 105 / 90 * 90 = 90, and 320 becomes 360 % 360 = 0.
        return changeOrientation ? (((orientation + 45) / 90 * 90) % 360) : orientationHistory;
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        // A rotation constant outside the four known ones is treated as 0.
        return 0;
    }

    public static int getCameraRotation(Camera.CameraInfo info, int displayRotation) {
        // A front camera subtracts the display rotation and a back camera adds it, for example
        // back 90 with display 90 gives 180, and front 270 with display 90 gives 180.
        return  ((displayRotation == OrientationEventListener.ORIENTATION_UNKNOWN) ? 0 :  (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? ((info.orientation - displayRotation +360) % 360) : ((info.orientation + displayRotation) % 360)));
    }

	/**
	 * Shared by all callers and set only in init. It keeps per-second sequence state and a
	 * SimpleDateFormat, which is not thread-safe, so formatFileName locks on it.
	 */
	private static ImageFileNamer namer;

	public static String formatFileName(long dateTaken) {
		synchronized (namer) {
			return namer.formatName(dateTaken);
		}
	}

    public static void setCameraDisplayOrientation(Activity activity,
                                                   int cameraId, android.hardware.Camera camera) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
        }

        // Above API 8 the facing and mounting angle come from CameraInfo; otherwise 90 is added to
        // the display angle.
        if (Build.VERSION.SDK_INT > 8) {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                // A front camera at 270 with display 0 gives 270, then 360 - 270 = 90.
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        } else {
            degrees += 90;
	        camera.setDisplayOrientation(degrees);
        }
    }
    
    public static void setGpsLocation(Camera.Parameters param, Location loc) {
		  // Earlier GPS fields are cleared first. The timestamp is set to the current time in
		  // seconds, so it is set even when loc is null.
		  param.removeGpsData();

		  param.setGpsTimestamp(System.currentTimeMillis() / 1000);
		  if (loc != null) {
		   double lat = loc.getLatitude();
		   double lon = loc.getLongitude();
		   // A fix at exactly 0,0 is treated as no location, and no coordinates are written.
		   boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

		   if (hasLatLon) {
		    Log.d("CameraUtil", "Set gps location");
		    param.setGpsLatitude(lat);
		    param.setGpsLongitude(lon);
		    if (Build.VERSION.SDK_INT>=8) {
		    	param.setGpsProcessingMethod(loc.getProvider().toUpperCase());
			}
		    if (loc.hasAltitude()) {
		     param.setGpsAltitude(loc.getAltitude());
		    } else {
		     // no altitude information, use 0
		     param.setGpsAltitude(0);
		    }
		    long utcTimeSeconds = loc.getTime() / 1000;
		    // A location time of 0 leaves the current-time timestamp set above in place.
		    if(loc.getTime() != 0) {
		    	param.setGpsTimestamp(utcTimeSeconds);
		    }
		   }
		  }
		 }
    
}
