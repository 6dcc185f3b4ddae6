package cn.sybedor.android.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.e.R;

import com.sybedor.client.model.VersionInfo;

import java.io.File;
import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A newer version on the stand-in: the prompt, "later", and the download whose APK is refused
 * because it is not signed like the installed app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		Host.startServer();
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	/**
	 * Runs the version check as the settings row does and returns the offer it reports.
	 */
	static VersionInfo check() throws Exception {
		final VersionInfo[] offer = new VersionInfo[1];
		final boolean[] done = new boolean[1];
		UpdateChecker.checkForUpdate(RuntimeEnvironment.getApplication(), null,
				new UpdateCheckCallback() {
					public void onUpdateAvailable(VersionInfo info) {
						offer[0] = info;
						done[0] = true;
					}

					public void onCheckFinished() {
						done[0] = true;
					}
				});
		Host.waitFor(() -> done[0]);
		return offer[0];
	}

	static UpdateActivity prompt(VersionInfo offer) {
		return Robolectric.buildActivity(UpdateActivity.class,
				new Intent().putExtra("extra_version", (Serializable) offer)).setup().get();
	}

	@Test
	public void laterStoresTheNextCheck() throws Exception {
		VersionInfo offer = check();
		assertEquals("2", offer.version);
		assertFalse(UpdateChecker.shouldCheckUpdate(RuntimeEnvironment.getApplication()));
		UpdateActivity update = prompt(offer);
		assertEquals("Version 2: faster uploads.", ((TextView) update
				.findViewById(R.id.activity_upgrade_info_description)).getText().toString());
		((CheckBox) update.findViewById(R.id.activity_upgrade_info_checkbox)).setChecked(true);
		update.findViewById(R.id.button_right).performClick();
		assertTrue(update.isFinishing());
		assertEquals(604800000L, PreferenceUtils.getInstance(update).getLong(
				"config_update_checkduration", 0));
	}

	@Test
	public void upgradeDownloadsAndRefusesAnApkSignedByOthers() throws Exception {
		UpdateActivity update = prompt(check());
		update.findViewById(R.id.button_left).performClick();
		Intent start = shadowOf(update).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(86400000L, PreferenceUtils.getInstance(update).getLong(
				"config_update_checkduration", 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		service.onHandleIntent(start);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(AppUtils.getAppCacheDir(service), "tempfile").exists());
		assertFalse(new File(service.getCacheDir(), "tempfile/livespace.apk").exists());
		assertTrue(service.getSharedPreferences("Upgrade", 0).getBoolean("Download", false));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
