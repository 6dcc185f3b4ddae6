/*
 * Runs a capture screen on the legacy android.hardware.Camera API. Surface creation starts a
 * CameraInitTask, and destroying the surface releases the camera, so the camera lives only as long
 * as the preview surface. The shutter button or a camera key posts handler messages: AUTO_CAPTURE
 * at once and AUTO_CAPTURE_NOW after autoCaptureDelay. A successful onAutoFocus calls takePicture.
 * previewPhoto turns the JPEG bytes into a scaled, rotated bitmap, shows it in place of the
 * surface and wires the upload button to the raw bytes. mState records the current phase, and the
 * flash mode is kept in default SharedPreferences and cycled through FLASH_MODES.
 */
package cn.sybedor.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.location.LocationManager;
import android.media.CameraProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.storage.MediaDirs;
import cn.sybedor.android.storage.MediaType;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;
import com.sybedor.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own autofocus, surface-lifecycle and click listener, so the callbacks below are
 * driven directly by the camera, the SurfaceHolder and the buttons registered in onCreate.
 */
public class CameraActivity extends BaseActivity implements
        AutoFocusCallback, SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CameraActivity";

    /**
     * Preference key under which the chosen flash mode string is stored; the stored value is
     * expected to be one of FLASH_MODES.
     */
    private static final String FLASH_MODE_KEY = "flash_mode";

    /**
     * Its value "auto" is used as a flash mode string and as the default when no mode is stored.
     */
    private static final String AUTO_FOCUS = "auto";
    private static final String FLASH_OFF = "off";
    private static final String FLASH_ON = "on";

    /**
     * Message codes posted to mHandler; callers remove any pending copy before sending, so at most
     * one of each waits in the queue.
     */
    private static final int AUTO_CAPTURE = 1001;
    private static final int SWITCH_CAMERA = 1002;
    private static final int FLASH_MODE = 1003;
    private static final int RETAKE = 1004;
    
    private static final int AUTO_CAPTURE_NOW = 1006;

    private OrientationListener mOrientationHelper;
    private CameraInitTask mPreviewTask;

    /**
     * Camera id handed to Camera.open; switchCamera advances it modulo mCameraCount.
     */
    int mCameraIndex;
    int mFlashModeIndex = 0;

    /**
     * Degrees copied into mPictureRotation and set as the JPEG rotation by applyParameters.
     */
    int mDisplayRotation = 0;
    private int mPictureRotation = 0;

    private int mCameraCount;
    /**
     * onCreate sets this to the highest-numbered back-facing camera; it stays 0 when none is found
     * or on API levels below 9.
     */
    int mBackCameraId;

    RelativeLayout mButtomBar;
    private View mFlashButton;
    private View mSwitchCameraButton;
    private View mRetakeButton;
    private View mCancelButton;

    Camera mCamera;
    View mShutter;
    View mTopBar;
    LinearLayout mLoadingView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private TextView mFlashModeText;
    private View mUpload;
    private ImageView mPhotoView;

    /**
     * Largest supported picture size found by openCamera; while either is 0, applyParameters
     * leaves the camera's picture size unchanged.
     */
    private int mPictureWidth;
    private int mPictureHeight;

    /**
     * Static, so one thread is started by the static block below and shared by every instance in
     * the process.
     */
    private static HandlerThread mThread = new HandlerThread("CameraActivity");
    /**
     * Set when a picture is requested; savePhoto builds the file name from it.
     */
    private long mSnapshotTime;

    CameraState mState = CameraState.PREVIEW_STOPPED;

    /**
     * The order fixes the cycle auto, off, on, auto, and the index of each entry must match the
     * label at the same index in R.array.flash_mode.
     */
    private final String[] FLASH_MODES = new String[] {AUTO_FOCUS,
            FLASH_OFF, FLASH_ON};

    static {
        mThread.start();
    }

    Handler mHandler = new CameraHandler(this);

    /**
     * Static and shared across instances; it is recycled before each new preview is decoded and in
     * onDestroy.
     */
    private static Bitmap mBitmap;

    /**
     * Does nothing when no camera is open. Otherwise it reads the current parameters, sets JPEG
     * output, the stored flash mode, the chosen picture size, the rotation and GPS data, and
     * writes them back in a single setParameters call.
     */
    final void applyParameters() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();

            parameters.setPictureFormat(ImageFormat.JPEG);
            // CameraProfile.getJpegEncodingQualityParameter exists only from API level 9, so older
            // devices keep the default JPEG quality.
            if (Build.VERSION.SDK_INT >= 9) {
                parameters.setJpegQuality(CameraProfile
                        .getJpegEncodingQualityParameter(mCameraIndex,
                                CameraProfile.QUALITY_HIGH));
            }

            parameters.setFlashMode(getFlashMode());
            if (mPictureWidth > 0 && mPictureHeight > 0) {
                parameters.setPictureSize(mPictureWidth, mPictureHeight);
            }
            
            // The current display rotation is captured here, so turning the device after
            // parameters are applied does not change the rotation of this shot.
            mPictureRotation = mDisplayRotation;
            parameters.setRotation(mPictureRotation);
            // getLastLocation may return null when neither provider has a fix.
            CameraUtil.setGpsLocation(parameters,
                    getLastLocation(getApplicationContext()));
			mCamera.setParameters(parameters);
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * get flash mode From preferences, default is auto flash
     */
    private String getFlashMode() {
        // Returns "auto" when nothing has been stored yet.
        SharedPreferences pref = getPreferences();
        return pref.getString(FLASH_MODE_KEY, AUTO_FOCUS);
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent menuEvt, int id) {
        return false;
    }

    @Override
    public boolean onHomeSelected(int id) {
        return false;
    }

    @Override
    public int getServiceFlags() {
        return 0;
    }

    /**
     * Writes the JPEG bytes unchanged to the picture media dir as "<formatted mSnapshotTime>.jpg".
     * On any failure it shows upload_photo_fail. The path is returned whenever it was built, even
     * if the write failed; it stays null only when building the path threw.
     */
    String savePhoto(final byte[] data) {
        String path = null;
        BufferedOutputStream os = null;
        try {
            path = MediaDirs.getMediaDir(this, MediaType.Picture).getAbsolutePath()
                    + File.separator + CameraUtil.formatFileName(mSnapshotTime)
                    + ".jpg";
            os = new BufferedOutputStream(new FileOutputStream(new File(path)));
            os.write(data);
            os.flush();
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "take photo exception", e);
            showMessage(getApplicationContext().getResources().getString(
                    R.string.upload_photo_fail));
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "takePhote " + path, e);
            Logger.error(TAG, "takePhote " + path + " oom "
                    + e.getLocalizedMessage());
            showMessage(getApplicationContext().getResources().getString(
                    R.string.upload_photo_fail));
            // After an out-of-memory error the partly written file is removed, so no truncated
            // JPEG is left in the media dir.
            if (path != null && new File(path).exists()) {
                new File(path).delete();
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.errorWithThrowable(TAG, "BufferedOutputStream close error", e);
                }
            }
            Log.d(TAG, "r " + ExifUtil.openExif(path).getAttribute("Orientation"));
        }
        // The state is left at PREVIEW_STOPPED whatever the outcome; restartPreview is what
        // returns it to IDLE.
        mState = CameraState.PREVIEW_STOPPED;
        return path;
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            Log.d(TAG, "recycle " + bm);
            bm.recycle();
        }
    }

    /**
     * Swaps the photo view back for the live surface. mState becomes IDLE even when camera is null
     * and no preview was started.
     */
    void restartPreview(Camera camera) {
        mSurfaceView.setVisibility(View.VISIBLE);
        mPhotoView.setVisibility(View.GONE);
        if (camera != null) {
            camera.startPreview();
        }
        mState = CameraState.IDLE;
    }

    /**
     * Finds the stored mode's index i, stores FLASH_MODES[(i + 1) % 3] and shows the matching
     * label. For example, "off" (1) becomes "on" (2), and "on" (2) wraps to "auto" (0). An unknown
     * stored value is left as it is, but it is still pushed to the camera below.
     */
    void cycleFlashMode(Camera camera) {
        String flashmode = getFlashMode();
        int count = FLASH_MODES.length;
        for (int i = 0; i < count; i++) {
            if (FLASH_MODES[i].equals(flashmode)) {
                String mode = FLASH_MODES[(i + 1) % count];
                saveFlashMode(mode);
                mFlashModeText.setText(getResources().getStringArray(
                        R.array.flash_mode)[(i + 1) % count]);
                break;
            }
        }

        Camera.Parameters param = camera.getParameters();
        param.setFlashMode(getFlashMode());
        camera.setParameters(param);
    }

    /**
     * Stops the preview and frees the last bitmap before decoding, which keeps peak memory down. A
     * bounds-only decode reads the image size so the full decode can be subsampled to roughly the
     * surface size. The EXIF orientation read from the JPEG is applied as a rotation.
     */
    void previewPhoto(final byte[] data) {
        stopCameraPreview(mCamera);
        recycleBitmap(mBitmap);
        // convert to bitmap to get picture size
        int degree = ExifUtil.getJpegOrientation(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Before layout the surface reports 0, so the image's own size is used, which makes the
        // ratio 1 and disables subsampling.
        int width = mSurfaceView.getWidth() > 0 ? mSurfaceView.getWidth()
                : imageWidth;
        int height = mSurfaceView.getHeight() > 0 ? mSurfaceView.getHeight()
                : imageHeight;

        // The smaller integer ratio is rounded down to a power of two and kept at least 1. For
        // example, a 3000x2400 image on a 500x400 surface gives min(6, 6) = 6, then 4.
        int scale = Math.min(imageWidth / width, imageHeight / height);
        scale = Math.max(1, largestPowerOfTwoAtMost(scale));
        boolean success = false;
        // Each OutOfMemoryError doubles inSampleSize and retries, so the loop ends only on a
        // decoded bitmap or a null result.
        while (!success) {
            try {
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);
                if (bm == null) {
                    // An empty or undecodable picture is not offered for upload: back to the
                    // live preview.
                    showPreview();
                    return;
                }
                // Rotates about the bitmap's centre; createBitmap with this matrix yields a new
                // bitmap with the rotated width and height.
                Matrix systemOriMatrix = new Matrix();
                systemOriMatrix.setRotate(degree, bm.getWidth() / 2,
                        bm.getHeight() / 2);
                mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                        bm.getHeight(), systemOriMatrix, true);
                mPhotoView.setVisibility(View.VISIBLE);
                mPhotoView.setImageBitmap(mBitmap);
                mSurfaceView.setVisibility(View.GONE);
                success = true;
            } catch (OutOfMemoryError e) {
                success = false;
                Log.e(TAG, "previewPhoto oom", e);
                System.gc();
                scale *= 2;
            }
        }

        // Switches the controls into review mode. The upload listener receives the original
        // full-size JPEG bytes, not the scaled preview bitmap.
        mTopBar.setVisibility(View.GONE);
        mShutter.setVisibility(View.GONE);
        mShutter.setClickable(false);
        mUpload.setVisibility(View.VISIBLE);
        mRetakeButton.setVisibility(View.VISIBLE);
        mUpload.setClickable(true);
        mUpload.setOnClickListener(new SaveClickListener(this, data));
    }

    /**
     * apply the stored flash mode to the camera and the label
     */
    void applyFlashMode(Camera camera) {
        String flashmode = getFlashMode();
        int count = FLASH_MODES.length;
        for (int i = 0; i < count; i++) {
            if (FLASH_MODES[i].equals(flashmode)) {
                // Rewrites the same value, so the label and camera stay in step with preferences;
                // an unknown stored value sets no label but is still sent to the camera.
                saveFlashMode(FLASH_MODES[i]);
                mFlashModeText.setText(getResources().getStringArray(
                        R.array.flash_mode)[i]);
                break;
            }
        }
        Camera.Parameters param = camera.getParameters();
        param.setFlashMode(getFlashMode());
        camera.setParameters(param);
    }

    /**
     * commit writes synchronously, so the getFlashMode call that follows in the same method reads
     * the new value.
     */
    private void saveFlashMode(String mode) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(FLASH_MODE_KEY, mode);
        editor.commit();
    }

    /**
     * Cancels any autofocus in progress before stopping the preview. mState is set to
     * PREVIEW_STOPPED even when no camera is passed.
     */
    void stopCameraPreview(Camera camera) {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.stopPreview();
        }
        mState = CameraState.PREVIEW_STOPPED;
    }

    /**
     * Marks SNAPSHOT_IN_PROGRESS and timestamps the shot before checking storage. Without mounted
     * external storage it shows a toast and returns to IDLE with the shutter enabled. Otherwise it
     * hands the shutter, raw and JPEG callbacks to the camera; with no camera open the state stays
     * SNAPSHOT_IN_PROGRESS.
     */
    final void takePicture() {
        mState = CameraState.SNAPSHOT_IN_PROGRESS;
        mSnapshotTime = System.currentTimeMillis();
        if (!AppUtils.isExternalStorageMounted()) {
            Toast.makeText(getApplicationContext(),
                    R.string.sdcard_invalid,
                    Toast.LENGTH_SHORT).show();
            // Nothing is taken, so the shutter works again.
            mState = CameraState.IDLE;
            mShutter.setClickable(true);
        } else {
            if (mCamera != null) {
                mCamera.takePicture(shutterCallback, rawPictureCallback,
                        jpegPictureCallback);
            }
        }
    }

    /**
     * Synchronized and guarded by the null check, so a second call while a camera is held does
     * nothing. It opens the camera, sets the display orientation and preview surface, and picks a
     * picture size. Any failure releases the camera and shows open_camera_fail.
     */
    final synchronized void openCamera(int index) {
        if (mCamera == null) {
            try {
                // Camera.open(int) exists only from API level 9; earlier devices get the default
                // camera.
                if (Build.VERSION.SDK_INT >= 9) {
                    mCamera = Camera.open(index);
                } else {
                    mCamera = Camera.open();
                }

                CameraUtil.setCameraDisplayOrientation(this, mCameraIndex,
                        mCamera);
                mCamera.setPreviewDisplay(mSurfaceHolder);

                int width = 0;
                int height = 0;
                List<Size> sizes = mCamera.getParameters()
                        .getSupportedPictureSizes();
                Iterator<Size> iterator = sizes.iterator();
                while (iterator.hasNext()) {
                    Size size = iterator.next();
                    // A size replaces the current best only when both its width and height are
                    // strictly larger. For example, 640x480, 1280x720, 1024x768 yields 1280x720,
                    // and 1024x768 is skipped because 1024 < 1280.
                    if (size.height > height && size.width > width) {
                        height = size.height;
                        width = size.width;
                    }
                }

                mPictureHeight = height;
                mPictureWidth = width;
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "open camera error ", e);
                Log.e(TAG, "open camera error ", e);
                releaseCamera();
                showMessage(getApplicationContext().getResources().getString(
                        R.string.open_camera_fail));
            }
        }
    }

    /**
     * With a single camera it only shows a toast. Otherwise the current camera must be released
     * before the next can be opened; with two cameras the index goes 0, 1, 0. Both branches finish
     * in IDLE.
     */
    final void switchCamera() {
        mState = CameraState.SWITCHING_CAMERA;
        if (mCameraCount == 1) {
            Toast.makeText(getApplicationContext(),
                    R.string.cannot_switch_camera, Toast.LENGTH_LONG).show();
        } else {
            // release the camera and open the next
            releaseCamera();
            mCameraIndex = (mCameraIndex + 1) % mCameraCount;
            openCamera(mCameraIndex);
            restartPreview(mCamera);
        }
        mState = CameraState.IDLE;
    }

    /**
     * Setting the field back to null is what lets openCamera open a camera again.
     */
    final void releaseCamera() {
        if (mCamera != null) {
            stopCameraPreview(mCamera);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Undoes the review-mode layout set by previewPhoto and re-enables the shutter after the
     * preview restarts.
     */
    final void showPreview() {
        mUpload.setVisibility(View.GONE);
        mRetakeButton.setVisibility(View.GONE);
        mTopBar.setVisibility(View.VISIBLE);
        mShutter.setVisibility(View.VISIBLE);
        restartPreview(mCamera);
        mShutter.setClickable(true);
    }

    final void cancelPreviewTask() {
        if (mPreviewTask != null && !mPreviewTask.isCancelled()) {
            mPreviewTask.cancel(true);
        }
    }

    /**
     * Doubles from 1 until the value exceeds scaleFactor, then steps back one. For example, 6 goes
     * 1, 2, 4, 8 and returns 4. For 0 or negative input it returns 0, which previewPhoto raises to
     * 1.
     */
    private static int largestPowerOfTwoAtMost(int scaleFactor) {
        int theResult = 1;
        while (true) {
            if (theResult <= scaleFactor) {
                theResult <<= 1;
                continue;
            }
            return theResult >> 1;
        }
    }

    /**
     * Removing pending copies first means repeated taps leave one immediate AUTO_CAPTURE and one
     * AUTO_CAPTURE_NOW, the delay restarting from the latest tap.
     */
    private void scheduleAutoCapture() {
        mHandler.removeMessages(AUTO_CAPTURE);
        mHandler.sendEmptyMessage(AUTO_CAPTURE);
        mHandler.removeMessages(AUTO_CAPTURE_NOW);
        mHandler.sendEmptyMessageDelayed(AUTO_CAPTURE_NOW, autoCaptureDelay);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }

    /**
     * Only a successful focus leads to takePicture; a failed focus takes no picture here.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.w(TAG, "auto focus success");
            takePicture();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelPreviewTask();
        releaseCamera();
    }

    /**
     * The cancel button releases the camera and finishes with RESULT_CANCELED. The other buttons
     * only post handler messages, replacing any pending copy.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shutter:
                scheduleAutoCapture();
                break;
            case R.id.retake:
                mHandler.removeMessages(RETAKE);
                mHandler.sendEmptyMessage(RETAKE);
                break;
            case R.id.switch_camera:
                mHandler.removeMessages(SWITCH_CAMERA);
                mHandler.sendEmptyMessage(SWITCH_CAMERA);
                break;
            case R.id.flash:
                mHandler.removeMessages(FLASH_MODE);
                mHandler.sendEmptyMessage(FLASH_MODE);
                break;
            case R.id.cancel:
                cancelPreviewTask();
                releaseCamera();
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Starts with the bottom bar, top bar and title bar hidden and the loading view shown. It
     * counts cameras to decide whether the switch button is shown; the camera itself is opened
     * later, from surfaceCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mButtomBar = (RelativeLayout) findViewById(R.id.bottom);
        mButtomBar.setVisibility(View.GONE);

        mFlashButton = findViewById(R.id.flash);
        mFlashButton.setOnClickListener(this);
        mSwitchCameraButton = findViewById(R.id.switch_camera);
        mSwitchCameraButton.setOnClickListener(this);
        mShutter = findViewById(R.id.shutter);
        mShutter.setOnClickListener(this);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        mTopBar = findViewById(R.id.camera_top);
        mTopBar.setVisibility(View.GONE);

        mPhotoView = (ImageView) findViewById(R.id.photo);
        mUpload = findViewById(R.id.upload);
        mRetakeButton = findViewById(R.id.retake);
        mRetakeButton.setOnClickListener(this);
        mCancelButton = findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mFlashModeText = (TextView) findViewById(R.id.flash_mode_text);

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push-buffer surfaces are what the legacy camera preview needs on old Android versions.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (Build.VERSION.SDK_INT >= 9) {
            mCameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < mCameraCount; i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    mBackCameraId = i;
                }
            }
        } else {
            // Camera.getNumberOfCameras is unavailable before API level 9, so a single camera is
            // assumed and switching is disabled.
            mCameraCount = 1;
        }
        if (mCameraCount <= 1) {
            mSwitchCameraButton.setVisibility(View.GONE);
        } else {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        }
        mOrientationHelper = new OrientationListener(this, this);
        CameraUtil.init(getApplicationContext());
        mLoadingView = (LinearLayout) findViewById(R.id.loading);
        mLoadingView.setVisibility(View.VISIBLE);
        getTitleBar().setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBitmap(mBitmap);
    }

    /**
     * Keys are handled here only for the first press while a camera is open and mState is IDLE;
     * every other case goes to the superclass. In IDLE, keys other than camera, centre and back
     * return false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (mCamera != null && (event.getRepeatCount() == 0)
                && mState == CameraState.IDLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    scheduleAutoCapture();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    releaseCamera();
                    finish();
                    break;
                default:
                    handled = false;
                    break;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The orientation listener runs only between onResume and onPause, and only when the
        // device can detect orientation.
        mOrientationHelper.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationHelper.canDetectOrientation()) {
            mOrientationHelper.enable();
        }
    }

    @Override
    protected String getPageName() {
        return "Camera";
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Do nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new init task starts each time the surface is created, for example after returning to
        // the screen, because surfaceDestroyed released the camera.
        mPreviewTask = new CameraInitTask(this);
        mPreviewTask.execute();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Created once per activity and bound to it; takePicture passes all three to
     * Camera.takePicture.
     */
    private PictureCallback jpegPictureCallback = new PictureTakenCallback(this);

    private ShutterCallback shutterCallback = new ShutterListener(this);

    private PictureCallback rawPictureCallback = new RawPictureListener(this);

    /**
     * Milliseconds between the immediate AUTO_CAPTURE and the delayed AUTO_CAPTURE_NOW posted by
     * scheduleAutoCapture.
     */
    private final int autoCaptureDelay = 3000;

    /**
     * Prefers the last GPS fix, falls back to the last network fix, and returns null when neither
     * exists.
     */
    private Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = manager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

}
