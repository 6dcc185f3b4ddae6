/*
 * Splash screen that waits for the account service and a minimum display time, then routes the
 * user onward. onResume starts a 100 ms tick loop through LogoHandler; each tick advances
 * elapsedTime, starts the update check once the service is bound, and after the minimum wait calls
 * jumpNext. jumpNext opens the tour on the first launch, login when no account is signed in, and
 * otherwise refreshes the user info before choosing home or login. If the service is still not
 * bound after ten seconds, the loop just finishes the activity.
 */
package cn.sybedor.android.home;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.update.UpdateChecker;
import cn.sybedor.android.update.UpdateCheckCallback;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.log.Logger;

public class LogoActivity extends BaseActivity {

	/**
	 * Minimum splash time in ms, counted in 100 ms ticks: loading becomes READY on the 20th tick.
	 */
	private static final int MIN_WAITING_LOGO = 2000;

	static final int MSG_TICK = 0;
	private static final int DELAY = 100;
	/**
	 * Upper bound in ms: after 100 ticks without a bound service the activity finishes without
	 * opening another screen.
	 */
	private static final int TIME_OVER = 10000;

	private int splashDuration = MIN_WAITING_LOGO;
	/**
	 * loadState gates the jump onward: WAITING until the minimum time, then READY, then DONE once
	 * jumpNext runs. jumpState gates the single update check: READY until it runs, then DONE.
	 */
	private LogoState loadState = LogoState.WAITING;
	private LogoState jumpState = LogoState.READY;
	private long elapsedTime = 0;
	private boolean firstLaunch = false;

	private Handler tickHandler = new LogoHandler(this);
	private UpdateCheckCallback updateListener = new UpdateCheckListener(this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_logo;
	}

	@Override
	protected boolean isLockEnabled() {
		return false;
	}

	@Override
	protected boolean isAccountRequired() {
		return false;
	}

	@Override
	public TitleBarStyle getTitleBarStyle() {
		return TitleBarStyle.Empty;
	}

	@Override
	public int getServiceFlags() {
		return 0;
	}

	@Override
	public boolean onActionMenuClick(ActionMenuEvent actionMenuEvent, int ufoEvent) {
		return false;
	}

	@Override
	public boolean onHomeSelected(int menuId) {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getPageName() {
		return "Logo";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isFirstTime clears its stored flag when read, so the result is kept in a field for
		// onResume and jumpNext.
		firstLaunch = isFirstTime();
		getTitleBar().setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the pending tick so the loop stops in the background; elapsedTime is kept, and
		// onResume restarts the loop unless the jump already happened.
		tickHandler.removeMessages(MSG_TICK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadState != LogoState.DONE) {
			tickHandler.sendEmptyMessage(MSG_TICK);
		}
		// Only during the first launch; on each resume the launcher's favorites are first checked
		// for an entry titled with the app name.
		if (firstLaunch && !hasShortcut()) {
			createShortcut();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key press while the splash is shown.
		return true;
	}

	void tick() {
		// elapsedTime counts ticks times 100, not clock time; the first tick, sent at once from
		// onResume, already adds 100.
		elapsedTime += DELAY;
		if (loadState == LogoState.WAITING) {
			if (elapsedTime >= splashDuration) {
				loadState = LogoState.READY;
			}
		}
		// Neither the update check nor the jump happens until the account service is bound; before
		// that the loop only counts time.
		if (SybedorApplication.getInstance().isAccountServiceBound()) {
			if (jumpState == LogoState.READY) {
				runUpdateCheck();
				jumpState = LogoState.DONE;
			}
			if (loadState == LogoState.READY) {
				loadState = LogoState.DONE;
				jumpNext();
				// Returning here ends the loop: once jumpNext has run, no further tick is posted.
				return;
			}
		}
		if (elapsedTime >= TIME_OVER) {
			finishLogo();
		} else {
			tickHandler.sendEmptyMessageDelayed(MSG_TICK, DELAY);
		}
	}

	private void finishLogo() {
		this.finish();
	}

	private void jumpNext() {
		try {
			if (firstLaunch) {
				reportEvent(new AppInfoEvent(this, LogoActivity.this.getCurrentAccount(), "init"));
				openTour();
			} else {
				String current = SybedorApplication.getInstance().getAccountService().getCurrentAccount();
				if (!SybedorApplication.getInstance().getAccountService()
						.isLogined(current)) {
					openLogin();
				} else {
					// updateUserInfo reports back through the callback; only then is home or login
					// opened, and that method finishes this activity.
					SybedorApplication.getInstance().getAccountService()
							.updateUserInfo(current, new ICallback.Stub() {
								@Override
								public void done(Result value) {
									Throwable error = value.getError();
									if (error == null) {
										openHome();
									} else {
										String msg = error.getMessage();
										// only a lost or changed session sends the user back to login
										if ("sessiongeterror".equalsIgnoreCase(msg)
												|| "sessionchangeerror".equalsIgnoreCase(msg)
												|| "sessionnotfound".equalsIgnoreCase(msg)) {
											openLogin();
										} else {
											openHome();
										}
									}
								}
							});
				}
			}
		} catch (Exception e) {
			// Any exception while deciding, such as a failing service call, is logged and the user
			// is sent to login.
			Logger.warnWithThrowableLevel("LogoActivity", "doJump Error", e);
			openLogin();
		}
	}

	private void runUpdateCheck() {
		checkForUpdate();
	}

	private void openTour() {
		startActivity(new Intent(this, TourActivity.class));
		finish();
	}

	void openHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setAction("action_force_lock");
		startActivity(intent);
		finish();
	}

	void openLogin() {
		startActivity(new Intent(this, LoginSelectActivity.class));
		finish();
	}

	private boolean isFirstTime() {
		PreferenceUtils pUtils = PreferenceUtils.get(this);
		// Defaults to true when the key was never written; writing false right away means only the
		// first call ever returns true.
		boolean firsttime = pUtils.getBoolean("config_logo_firsttime", true);
		if (firsttime) {
			pUtils.getEditor().putBoolean("config_logo_firsttime", false)
					.commit();
		}
		return firsttime;
	}

	private void checkForUpdate() {
		// shouldCheckUpdate decides whether a check is due; if the current account cannot be read
		// from the service, the check still runs with a null account.
		if (UpdateChecker.shouldCheckUpdate(this)) {
			try {
				String current = SybedorApplication.getInstance().getAccountService().getCurrentAccount();
				UpdateChecker.checkForUpdate(this, current, updateListener);
			} catch (RemoteException e) {
				UpdateChecker.checkForUpdate(this, null, updateListener);
			}
		}
	}

	private void createShortcut() {
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
		// The shortcut launches this activity; the "duplicate" extra set to false asks the
		// launcher not to add a second copy.
		intent.putExtra("duplicate", false);

		Intent shortCut = new Intent(Intent.ACTION_MAIN);
		shortCut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortCut.setClass(this, this.getClass());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCut);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_logo));
		this.sendBroadcast(intent);
	}

	private static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public boolean hasShortcut() {
		boolean result = false;
		String url;
		int sdkVersion = getSdkVersion();
		// Below API level 8 the launcher favorites are read from a different provider authority; a
		// shortcut counts as present when any favorite's title equals the app name.
		if (sdkVersion < 8) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		Uri CONTENT_URI = Uri.parse(url);
		Cursor cursor = this.getContentResolver()
				.query(CONTENT_URI, null, "title=?",
						new String[]{this.getString(R.string.app_name)}, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = true;
		}
		// A null cursor counts as no shortcut; any cursor that was opened is closed before
		// returning.
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
}
