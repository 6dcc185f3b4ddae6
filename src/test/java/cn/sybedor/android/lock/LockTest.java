package cn.sybedor.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.setting.SettingActivity;
import cn.sybedor.android.utils.Md5Util;
import cn.sybedor.e.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app lock: setting, unlocking, changing and turning off the PIN, and the lock after 5 s away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class LockTest {
	static final int[] KEYS = { R.id.pin0, R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
			R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9 };

	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast
				.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Before
	public void setUp() throws Exception {
		Host.signIn();
	}

	@After
	public void tearDown() {
		Host.stopServer();
	}

	static LockActivity open(int mode) {
		return Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("mode", mode))
				.setup().get();
	}

	public static void type(LockActivity lock, String pin) {
		for (char c : pin.toCharArray()) {
			lock.findViewById(KEYS[c - '0']).performClick();
		}
	}

	static String md5() {
		return LockUtil.getLockMd5(RuntimeEnvironment.getApplication());
	}

	@Test
	public void setPinTypedTwice() {
		LockActivity lock = open(0);
		type(lock, "1234");
		type(lock, "4321");
		assertEquals(str(R.string.not_equal_please_reinput), toast());
		assertNull(md5());
		type(lock, "1234");
		type(lock, "1234");
		assertEquals(Md5Util.md5("1234"), md5());
		assertEquals(str(R.string.lock_code_on), toast());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void unlockRefusesAWrongPin() {
		LockUtil.saveLockMd5(RuntimeEnvironment.getApplication(), Md5Util.md5("1234"));
		LockActivity lock = open(1);
		type(lock, "0000");
		assertEquals(str(R.string.password_error_reinput), toast());
		assertFalse(lock.isFinishing());
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	@Test
	public void changeAsksTheOldPinThenTheNewOneTwice() {
		LockUtil.saveLockMd5(RuntimeEnvironment.getApplication(), Md5Util.md5("1234"));
		LockActivity lock = open(2);
		type(lock, "5678");
		assertEquals(str(R.string.password_error_reinput), toast());
		type(lock, "1234");
		type(lock, "5678");
		type(lock, "5678");
		assertEquals(Md5Util.md5("5678"), md5());
		assertEquals(str(R.string.change_password_success), toast());
	}

	@Test
	public void disableTakesThePin() {
		LockUtil.saveLockMd5(RuntimeEnvironment.getApplication(), Md5Util.md5("1234"));
		type(open(3), "1234");
		assertNull(md5());
		assertEquals(str(R.string.close_secret_success), toast());
		assertFalse(LockUtil.isLockEnabled(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void fiveSecondsAwayLocksTheApp() {
		LockUtil.saveLockMd5(RuntimeEnvironment.getApplication(), Md5Util.md5("1234"));
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(
				SettingActivity.class).setup();
		settings.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		settings.resume();
		assertNull(Host.nextStarted(settings.get()));
		settings.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settings.resume();
		Intent next = Host.nextStarted(settings.get());
		assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("mode", -1));
	}
}
