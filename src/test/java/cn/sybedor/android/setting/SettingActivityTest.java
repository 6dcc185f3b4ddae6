package cn.sybedor.android.setting;

import static cn.sybedor.android.lock.LockTest.str;
import static cn.sybedor.android.lock.LockTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.home.AppFlowTest;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.home.LoginActivity;
import cn.sybedor.android.lock.LockActivity;
import cn.sybedor.android.lock.LockTest;
import cn.sybedor.android.update.UpdateActivity;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.android.utils.StorageUtils;
import cn.sybedor.e.R;

import com.sybedor.client.model.VersionInfo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen's rows and what each one does, signed in against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SettingActivityTest {
	static final String USER = "alice@example.com";
	SettingActivity settings;

	/**
	 * Signs in and opens the settings from Home's storage ring.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startServer();
		File cached = new File(StorageUtils.getStorageDir(RuntimeEnvironment.getApplication(), true),
				"document_cache/" + USER + "/doc.bin");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		HomeActivity home = AppFlowTest.signIn();
		home.findViewById(R.id.round_progress).performClick();
		settings = AppFlowTest.follow(home, SettingActivity.class);
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	/**
	 * The row container that carries the holder of that item id.
	 */
	static View row(View view, int itemId) {
		if (view.getTag() instanceof SettingItemHolder
				&& ((SettingItemHolder) view.getTag()).itemId == itemId) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), itemId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	View row(int itemId) {
		return row(settings.findViewById(R.id.layout_settings_infos), itemId);
	}

	SettingItemHolder holder(int itemId) {
		return (SettingItemHolder) row(itemId).getTag();
	}

	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Opens the lock screen that settings asked for, in the expected mode.
	 */
	LockActivity lockScreen(int mode) {
		Intent asked = Host.nextStarted(settings);
		assertEquals(LockActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(mode, asked.getIntExtra("mode", -1));
		return Robolectric.buildActivity(LockActivity.class, asked).setup().get();
	}

	/**
	 * Hands the finished lock screen's result back to settings, as Android does: only to a screen
	 * that started it for a result.
	 */
	void leave(LockActivity lock) {
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		while (!asked.intent.getComponent().getClassName().equals(LockActivity.class.getName())) {
			asked = shadowOf(settings).getNextStartedActivityForResult();
		}
		assertTrue(lock.isFinishing() && asked.requestCode >= 0);
		shadowOf(settings).receiveResult(asked.intent, shadowOf(lock).getResultCode(),
				shadowOf(lock).getResultIntent());
	}

	@Test
	public void showsEachRow() {
		assertEquals(USER, text(holder(1000).titleView));
		SettingItemHolder lock = holder("tag_on_off".hashCode());
		assertFalse(lock.switchView.isChecked());
		assertEquals(View.GONE, row(1007).getVisibility());
		assertEquals(str(R.string.local_cache) + AppUtils.formatSize(2048), text(holder(1001).descView));
		assertEquals(str(R.string.clear_office_default_open), text(holder(1008).titleView));
		assertEquals(str(R.string.current_version) + "1.0", text(holder(1005).descView));
		assertTrue(settings.findViewById(R.id.btn_logout).isShown());
	}

	@Test
	public void theLockRowsFollowTheLock() {
		SettingItemHolder lock = holder("tag_on_off".hashCode());
		lock.switchView.performClick();
		LockActivity pin = lockScreen(0);
		pin.onBackPressed();
		leave(pin);
		assertFalse(lock.switchView.isChecked());
		lock.switchView.performClick();
		pin = lockScreen(0);
		LockTest.type(pin, "1234");
		LockTest.type(pin, "1234");
		leave(pin);
		assertTrue(lock.switchView.isChecked());
		assertEquals(View.VISIBLE, row(1007).getVisibility());
		lock.switchView.performClick();
		pin = lockScreen(3);
		LockTest.type(pin, "1234");
		leave(pin);
		assertFalse(lock.switchView.isChecked());
		assertEquals(View.GONE, row(1007).getVisibility());
	}

	@Test
	public void theRecommendRowOpensItsPageFromTheStandIn() throws Exception {
		assertEquals(str(R.string.setting_soft_recommand), text(holder(1004).titleView));
		row(1004).performClick();
		SoftRecommandActivity recommend = AppFlowTest.follow(settings, SoftRecommandActivity.class);
		String url = shadowOf((WebView) recommend.findViewById(R.id.activity_soft_recommand_webview))
				.getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("sybedor.server") + "/"));
		assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("Sybedor Mail"));
	}

	@Test
	public void clearCacheShowsTheNewSize() throws Exception {
		row(1001).performClick();
		confirm();
		Host.waitFor(() -> text(holder(1001).descView).equals(
				str(R.string.local_cache) + AppUtils.formatSize(0)));
	}

	@Test
	public void clearDefaultOfficeApp() {
		PreferenceUtils.getPreferences(settings, "file_open").edit()
				.putString("doc", "cn.wps.moffice_eng").commit();
		row(1008).performClick();
		confirm();
		assertTrue(PreferenceUtils.getPreferences(settings, "file_open").getAll().isEmpty());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception {
		Files.write(new File(Host.data, "update.json").toPath(), "{}".getBytes());
		row(1005).performClick();
		Host.waitFor(() -> str(R.string.no_upgrade).equals(toast()));
	}

	@Test
	public void newerVersionOpensTheUpdatePrompt() throws Exception {
		row(1005).performClick();
		final Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = Host.nextStarted(settings)) != null);
		assertEquals(UpdateActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("2", ((VersionInfo) next[0].getSerializableExtra("extra_version")).version);
	}

	@Test
	public void logoutReturnsToSignIn() throws Exception {
		settings.findViewById(R.id.btn_logout).performClick();
		confirm();
		Host.waitFor(() -> settings.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				Host.nextStarted(settings).getComponent().getClassName());
		assertEquals(2000, shadowOf(settings).getResultCode());
		assertFalse(SybedorApplication.getInstance().getAccountService().isLogined(USER));
	}
}
