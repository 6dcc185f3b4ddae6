package cn.sybedor.android.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.note.CameraNoteActivity;
import cn.sybedor.android.note.NoteTest;
import cn.sybedor.e.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo taken in CameraActivity (flash cycle, refused and retaken shots) kept as a camera note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = CameraTest.Quality.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * The host's JPEG quality table, which Robolectric has no natives for.
	 */
	@Implements(CameraProfile.class)
	public static class Quality {
		@Implementation
		protected static int getJpegEncodingQualityParameter(int cameraId, int quality) {
			return 90;
		}
	}

	@Before
	public void setUp() throws Exception {
		NoteTest.signIn();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void shoot(CameraActivity cam) {
		click(cam, R.id.shutter);
		shadowOf(cam.mCamera).invokeAutoFocusCallback(true, cam.mCamera);
	}

	@Test
	public void aPhotoIsTakenAndKeptAsACameraNote() throws Exception {
		ActivityController<CameraNoteActivity> noteScreen = Robolectric
				.buildActivity(CameraNoteActivity.class).setup();
		CameraNoteActivity note = noteScreen.get();
		click(note, R.id.button_camera);
		ShadowActivity.IntentForResult asked = shadowOf(note).getNextStartedActivityForResult();
		final CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, asked.intent)
				.setup().get();
		cam.surfaceCreated(null);
		Host.waitFor(() -> cam.mState == CameraState.IDLE);

		click(cam, R.id.flash);
		assertEquals("Off", ((TextView) cam.findViewById(R.id.flash_mode_text)).getText());
		assertEquals("off", cam.mCamera.getParameters().getFlashMode());

		// no storage: nothing is taken and the shutter works again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shoot(cam);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sdcard_invalid),
				ShadowToast.getTextOfLatestToast());
		assertEquals(CameraState.IDLE, cam.mState);
		assertTrue(cam.findViewById(R.id.shutter).isClickable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// the host camera hands over an empty picture, which is not offered for upload
		shoot(cam);
		assertEquals(CameraState.IDLE, cam.mState);
		assertEquals(View.GONE, cam.findViewById(R.id.upload).getVisibility());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG,
				90, out);
		byte[] jpeg = out.toByteArray();
		new PictureTakenCallback(cam).onPictureTaken(jpeg, cam.mCamera);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.upload).getVisibility());
		click(cam, R.id.retake);
		assertEquals(View.GONE, cam.findViewById(R.id.upload).getVisibility());
		assertEquals(CameraState.IDLE, cam.mState);

		new PictureTakenCallback(cam).onPictureTaken(jpeg, cam.mCamera);
		click(cam, R.id.upload);
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		Intent photo = shadowOf(cam).getResultIntent();
		String path = photo.getStringExtra("picture_path");
		assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));

		shadowOf(note).receiveResult(asked.intent, Activity.RESULT_OK, photo);
		assertEquals(View.VISIBLE, note.findViewById(R.id.image_preview).getVisibility());
		click(note, R.id.button_store);
		noteScreen.pause().stop().destroy();
		assertEquals(Arrays.asList(path), NoteTest.notes());
	}
}
