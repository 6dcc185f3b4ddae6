/*
 * Keeps the per-account PIN hash in account preferences and decides when to show LockActivity in
 * unlock mode. The lock counts as enabled only when the account service is bound, the current
 * account is logged in and a hash is stored. scheduleLock posts message 1 to LockHandler with a
 * 5-second delay. checkAndLock removes that message, starts the lock screen if the keyguard is
 * active or checkRequired is false, and then sets checkRequired back to true.
 */
package cn.sybedor.android.lock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.kss.IAccountService;
import cn.sybedor.android.utils.PreferenceUtils;
import com.sybedor.log.Logger;

public class LockUtil {
	/**
	 * When false, the next checkAndLock shows the lock screen even without the keyguard;
	 * checkAndLock resets it to true on every call.
	 */
	static boolean checkRequired = true;

	private static Handler lockHandler = new LockHandler();

	/**
	 * Any exception from the account service is logged and counts as not logged in.
	 */
	private static boolean isLoggedIn() {
		// Waiting for the service here would block the main thread that has to deliver it.
		if (!SybedorApplication.getInstance().isAccountServiceBound())
			return false;
		try {
			IAccountService service = SybedorApplication.getInstance()
					.getAccountService();
			return service.isLogined(service.getCurrentAccount());
		} catch (Exception e) {
			Logger.warnWithThrowable(LockUtil.class.getSimpleName(), e);
			return false;
		}
	}

	/**
	 * Message 1 is the one checkAndLock removes, so a checkAndLock within 5 seconds cancels the
	 * pending post.
	 */
	public static void scheduleLock(Context context) {
		lockHandler.sendEmptyMessageDelayed(1, 5000L);
	}

	public static void startLockScreen(Context context) {
		if (isLockEnabled(context)) {
			Intent intent = new Intent(context, LockActivity.class);
			intent.putExtra("mode", 1);
			context.startActivity(intent);
		}
	}

	public static void checkAndLock(Context context) {
		lockHandler.removeMessages(1);
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		// 屏幕锁定时或 checkRequired 为 false 时
		if (mKeyguardManager.inKeyguardRestrictedInputMode() || !checkRequired) {
			startLockScreen(context);
		}

		checkRequired = true;
	}

	// 存储用户加锁信息
	public static void saveLockMd5(Context context, String md5) {
		PreferenceUtils pref = getAccountPreferences(context);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.getEditor();
			// Removing the key makes getLockMd5 return null, which disables the lock in
			// isLockEnabled.
			if (md5 == null) {
				editor.remove("config_lock_lockmd5").commit();
			} else {
				editor.putString("config_lock_lockmd5", md5)
						.commit();
			}
		}
	}

	public static String getLockMd5(Context context) {
		PreferenceUtils pref = getAccountPreferences(context);
		return pref != null ? pref.getString(
				"config_lock_lockmd5", null) : null;
	}

	// 用户开启"加锁功能"
	public static boolean isLockEnabled(Context context) {
		return isLoggedIn() && getLockMd5(context) != null;
	}

	/**
	 * Returns null when the current account is empty or the service throws; saveLockMd5 then skips
	 * the write and getLockMd5 returns null.
	 */
	private static PreferenceUtils getAccountPreferences(Context context) {
		try {
			String account = SybedorApplication.getInstance()
					.getAccountService().getCurrentAccount();
			if (!TextUtils.isEmpty(account)) {
				return PreferenceUtils.forAccount(context, account);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(LockUtil.class.getSimpleName(),
					"getCurrentPreference", e);
		}

		return null;
	}

}
