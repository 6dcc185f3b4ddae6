/*
 * Schedules and runs report-log handling. A repeating inexact RTC alarm, first due at the next
 * 03:00 and repeating every two hours, delivers ACTION_MAKE_FILE. A one-shot alarm two minutes
 * after prepareSend delivers ACTION_SEND_FILE. Both arrive as intents to EkpKssService and come
 * back through onReceiveAction. The make step turns ReportStore log files into compressed pre-send
 * files, and the send step uploads them, each on its own thread. The mSending and mConverting
 * flags, guarded by mLocker, keep a second run from starting while one is flagged.
 */
package cn.sybedor.android.kss;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.log.ReportStore;
import cn.sybedor.android.utils.HttpUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.StorageUtils;
import com.sybedor.client.ApiConstants;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KssReportService extends IReportService.Stub implements EventReceiver {
	private static final String LOG_TAG = "ReportService";
	private static final String PREF_NAME = LOG_TAG;
	private static final String PREF_KEY_OPEN = LOG_TAG + ".OPEN";
	private static final String SEND_USERAGENT = "app; android";
	private static final String SEND_URL = "http://report.example";
	private static final String ACTION_MAKE_FILE = LOG_TAG + ".MAKE_FILE";
	private static final String ACTION_SEND_FILE = LOG_TAG + ".SEND_FILE";
	/**
	 * 2 × 60000 ms = 120000 ms, two minutes.
	 */
	private static final long SEND_WAIT_TIME = 2 * 60000L;

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	private final EkpKssService mService;
	private final PendingIntent mSendOperation;

	private final SharedPreferences mPreferences;
	private ReportStore mFactory;

	final long mReportLogExistDuration;
	/**
	 * 日志根：本地路径，用来存放log，{log_root}/log
	 */
	private final String mReportLogRoot;
	private final boolean mSendReportLogOnlyOnWifi;

	public KssReportService(EkpKssService ctx) {
		mService = ctx;
		mPreferences = mService.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		Intent i = new Intent(mService, EkpKssService.class);
		i.setAction(ACTION_SEND_FILE);
		// A fixed request code with FLAG_UPDATE_CURRENT gives one reusable PendingIntent, so
		// prepareSend and cancelSend always act on the same alarm.
		mSendOperation = PendingIntent.getService(mService, ACTION_SEND_FILE
				.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		KssConfig conf = ConfigFactory.getConfig(mService);
		// All three values come from KssConfig; a duration of 0 or less turns off both copying
		// sent files to the history folder and pruning it.
		mReportLogExistDuration = conf.getReserveSize();
		mReportLogRoot = conf.getRootDir();
		mSendReportLogOnlyOnWifi = conf.isExternal();
	}

	@Override
	public void onCreate() {
		mFactory = ReportStore.getInstance(mService);

		AlarmManager am = (AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(mService, EkpKssService.class);
		i.setAction(ACTION_MAKE_FILE);
		PendingIntent op = PendingIntent.getService(mService, ACTION_MAKE_FILE
				.hashCode(), i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (isEnabled()) {
			// Inexact RTC: the first trigger is around getNotifyTime() and the repeats come every
			// two hours.
			am.setInexactRepeating(AlarmManager.RTC, getNotifyTime(),
					AlarmManager.INTERVAL_HOUR * 2, op);
			// AlarmManager.set replaces any pending alarm for the same PendingIntent, so each call
			// restarts the two-minute wait.
			prepareSend();
		} else {
			am.cancel(op);
			cancelSend();
		}
		// 启动时检测logstore
		checkStoreData();
	}

	@Override
	public void onReceiveAction(Intent evt) {
		String action = evt.getAction();

		if (TextUtils.equals(ACTION_MAKE_FILE, action)) {
			checkStoreData();
		} else if (TextUtils.equals(ACTION_SEND_FILE, action)) {
			checkSendData();
		}
	}

	public static String[] getDepends() {
		return new String[0];
	}

	@Override
	public void getNeedHandleAction(Set actions) {
		// Declares the two actions so they are routed to onReceiveAction.
		actions.add(ACTION_MAKE_FILE);
		actions.add(ACTION_SEND_FILE);
	}

	@Override
	public void onDestroy() {
		cancelSend();
	}

	@Override
	public long needKeepService() {
		return 0;
	}

	@Override
	public void onReceiveEvent(EventReceiver sender, Intent evt) {

	}

	@Override
	public void onEventSent(Intent evt) {

	}

	@Override
	public void onNetChanged() {
		if (NetworkUtils.isNetworkConnected(mService)) {
			prepareSend();
		} else {
			cancelSend();
		}
	}

	@Override
	public void onLogined(String userId) {

	}

	@Override
	public void onLogout(String userId) {

	}

	@Override
	public void onCurrentAccountChanged(String prevId, String currId) {
	}

	@Override
	public void onDeleteAccount(String userId) {
	}

	@Override
	public void onClearUserData(String account, boolean soft) {
	}

	@Override
	public void onDataCleared(String account) {
	}

	@Override
	public long computeUserDataSize(String userId) {
		return 0;
	}

	@Override
	public boolean isEnabled() {
		// Reporting is enabled unless it has been turned off.
		return mPreferences.getBoolean(PREF_KEY_OPEN, true);
	}

	@Override
	public void setEnable(boolean isOpen) {
		// Only stores the flag; the do* methods read it on every run, and the alarms change on the
		// next onCreate.
		mPreferences.edit().putBoolean(PREF_KEY_OPEN, isOpen).commit();
	}

	private void prepareSend() {
		Logger.logDebug(LOG_TAG, "prepareSend");
		AlarmManager am = (AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock
				.elapsedRealtime()
				+ SEND_WAIT_TIME, mSendOperation);
	}

	private void cancelSend() {
		AlarmManager am = (AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(mSendOperation);
	}

	/**
	 * Guards both flags; each flag is set here and must be false again before its kind of run can
	 * start anew.
	 */
	final Object mLocker = new Object();
	boolean mSending = false;
	boolean mConverting = false;

	/**
	 * 检查发送，开启子线程发送
	 */
	private void checkSendData() {
		synchronized (mLocker) {
			if (mSending) {
				return;
			}
			mSending = true;
		}
		// Started outside the lock, so the lock is held only to test and set the flag.
		SendReportThread t = new SendReportThread(this);
		t.start();
	}

	/**
	 * 检查转换文件，开启子线程转换
	 */
	private void checkStoreData() {
		synchronized (mLocker) {
			if (mConverting) {
				return;
			}
			mConverting = true;
		}
		StoreConvertThread t = new StoreConvertThread(this);
		t.start();
	}

	private final FileFilter mFileFilter = new LogFileFilter(this);

	final void doCheckSendData() throws Exception {
		List preSends = mFactory.getPreSendReports();
		// Returns early when nothing is pending, reporting is disabled or no network is connected.
		if (preSends == null || preSends.isEmpty() || !isEnabled()
				|| !NetworkUtils.isNetworkConnected(mService)) {
			return;
		}

		Exception throwed = null;
		File[] files = (File[]) preSends.toArray(new File[preSends.size()]);

		File hisPath = new File(mReportLogRoot, "log");
		if (!hisPath.exists()) {
			hisPath.mkdirs();
		}

		// In wifi-only mode nothing is uploaded off wifi, but the history pruning below still
		// runs.
		if (!mSendReportLogOnlyOnWifi || NetworkUtils.isWifiConnected(mService)) {
			for (File file : files) {
				try {
					// Each file is uploaded on its own, and a failure does not stop the loop. A
					// file is deleted only after its upload and any history copy succeed.
					HttpUtils.uploadFile(ApiConstants.serverUrl(SEND_URL), file, SEND_USERAGENT, true);
					Logger.logDebug(LOG_TAG, file.getAbsolutePath());
					if (mReportLogExistDuration > 0 && hisPath.exists() &&
							hisPath.isDirectory()) {
						StorageUtils.copyFile(file, new File(hisPath, file.getName()));
					}
					file.delete();
				} catch (Exception e) {
					throwed = e;
				}
			}
		}

		if (mReportLogExistDuration > 0 && hisPath.exists() &&
				hisPath.isDirectory()) {
			// Files accepted by mFileFilter are deleted from the history folder.
			File[] hisFiles = hisPath.listFiles(mFileFilter);
			for (File f : hisFiles) {
				StorageUtils.deleteFile(f);
			}
		}

		if (throwed != null) {
			// Only the last exception caught in the loop is rethrown, after every file has been
			// tried.
			throw throwed;
		}
	}

	/**
	 * 检查log，将已经产生为文件并预热好的文件移至发送区
	 */
	final void doCheckStoreData() {
		List storeFiles = mFactory.getLogStoreReports();
		if (storeFiles == null || storeFiles.isEmpty() || !isEnabled()) {
			return;
		}

		// Files with an empty report name are skipped. A source file is deleted only when
		// compressToPreSend returns true, and a failure is logged per file.
		for (Iterator i = storeFiles.iterator(); i.hasNext();) {
			File file = (File) i.next();
			try {
				String name = mFactory.getReportName(file);
				if (TextUtils.isEmpty(name)) {
					continue;
				}

				if (mFactory.compressToPreSend(file, name)) {
					StorageUtils.deleteFile(file);
				}
			} catch (Throwable e) {
				Logger.logWarn(LOG_TAG, "Failed cover log file: " + file,
						e);
			}
		}
	}

	/**
	 * build notify start time
	 */
	private long getNotifyTime() {
		// Returns today's 03:00:00, local time, moved forward by whole days until it is in the
		// future: at 10:15 it gives tomorrow's 03:00, and at 01:00 it gives today's.
		Date date = new Date();
		date.setHours(3);
		date.setMinutes(00);
		date.setSeconds(00);
		long curTime = System.currentTimeMillis();
		long notifyTime = date.getTime();
		while (notifyTime <= curTime) {
			notifyTime += ONE_DAY;
		}
		return notifyTime;
	}
}
