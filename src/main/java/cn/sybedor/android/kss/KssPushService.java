/*
 * Owns at most one live PushThread for the current account and starts or stops it on network
 * changes, account switches and the wifi-only setting. canStartPush gates every start using the
 * push type loaded from SharedPreferences. startPush fetches the account's client from
 * KssAccountService and starts a new thread only when no usable one exists. The push type and the
 * FILE and SHARE cursors are persisted in the same preferences file. onCreate must run first:
 * until then mAccount is null and mPushType is 0, which is PUSH_TYPE_OFF.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sybedor.log.Logger;
import cn.sybedor.android.utils.NetworkUtils;

import java.util.Set;

public class KssPushService extends IPushService.Stub implements EventReceiver {
	
    private PushThread mPushThread;

	com.sybedor.client.EkpSybedorApi mApi;

	private final static String LOG_TAG = "PushService";

	EkpKssService mContext;

	SharedPreferences mPreferences;
	
	String mAccount;
	
	/**
	 * Holds one of the PUSH_TYPE_* values; it is only assigned in onCreate and setOnlyUseWifi.
	 */
	private int mPushType;
	public static final int PUSH_TYPE_OFF = 0;
	public static final int PUSH_TYPE_WIFI = 1;
	public static final int PUSH_TYPE_ALL = 2;
	
	public final static int SHARE = 0;
	public final static int FILE = 1;
	
	public static final String ACTION_PUSH = "cn.sybedor.android.push";
	public static final String ACCOUNT = "account";
	public static final String CURSOR = "cursor";
	public static final String CURSOR_TYPE = "cursor_type";
	public static final String IS_INIT = "is_init";
	public static final String IS_SELF = "is_self";
	public static final String PUSH_TYPE = "push_type";
	
	private static final String FILE_CURSOR = "file_cursor";
	private static final String SHARE_CURSOR = "share_cursor";
	
	public KssPushService(EkpKssService context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences(LOG_TAG,
				Context.MODE_PRIVATE);
	}
	
    public synchronized boolean canStartPush(Context ctx) {
		// PUSH_TYPE_OFF returns false with no network check; otherwise isAnyActive is true only
		// for PUSH_TYPE_ALL and is passed to NetworkUtils.checkNetworkAllowed.
		boolean isWifi = mPushType != PUSH_TYPE_OFF;
		if (isWifi) {
			boolean isAnyActive = mPushType == PUSH_TYPE_ALL;
			isWifi = NetworkUtils.checkNetworkAllowed(ctx, isAnyActive, true);
		}
		return isWifi;
    }

	/**
	 * The cursor of that type (FILE or SHARE) that the push thread broadcast last.
	 */
	String getCursor(int type) {
		// Any type other than SHARE uses the file cursor key.
		return mPreferences.getString(type == SHARE ? SHARE_CURSOR : FILE_CURSOR, null);
	}

	void saveCursor(int type, String cursor) {
		mPreferences.edit().putString(type == SHARE ? SHARE_CURSOR : FILE_CURSOR, cursor).commit();
	}

	@Override
	public boolean isOnlyUseWifi() {
		// The default is PUSH_TYPE_ALL; a stored PUSH_TYPE_OFF also reads as wifi-only here.
		return mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL) != PUSH_TYPE_ALL;
	}
	@Override
	public void setOnlyUseWifi(boolean onlyWifi) {
		// This setter never stores PUSH_TYPE_OFF.
		int type = onlyWifi?PUSH_TYPE_WIFI:PUSH_TYPE_ALL;
		mPreferences.edit().putInt(PUSH_TYPE, type).commit();
		
		mPushType = type;
		startPush();
	}
	
	@Override
	public void onCreate() {
		KssAccountService acc = (KssAccountService) mContext.getSubService(KssAccountService.class);
		mAccount = acc.getCurrentAccount();
		mPushType = mPreferences.getInt(PUSH_TYPE, PUSH_TYPE_ALL);
	}

	@Override
	public void onReceiveAction(Intent evt) {
	}

	@Override
	public void onReceiveEvent(EventReceiver sender, Intent evt) {
	}

	@Override
	public void getNeedHandleAction(Set s) {
	}

	@Override
	public void onDestroy() {
		// Only asks the thread to stop and does not wait for it to finish.
		if (mPushThread != null && !mPushThread.isStopRequested()) {
			mPushThread.requestStop();
			mPushThread = null;
		}
	}

	@Override
	public long needKeepService() {
		// Returns -1 while a thread asked to stop is still running, and 0 otherwise.
		return mPushThread != null && mPushThread.isAlive() && mPushThread.isStopRequested() ? -1 : 0;
	}

	@Override
	public void onEventSent(Intent evt) {
	}

	@Override
	public void onNetChanged() {
        startPush();
	}

	@Override
	public void onLogined(String userId) {
	}
	
	@Override
	public void onCurrentAccountChanged(String prevId, String currId) {
        mAccount = currId;
        try {
     	   // stopPush nulls mPushThread, so startPush then builds a new thread for the new
     	   // account.
     	   stopPush();
           startPush();
        } catch (Exception e) {
            Logger.errorWithThrowable(LOG_TAG, "onLogined", e);
        }
	}
	
	@Override
	public void onLogout(String userId) {
		// A logout of any account other than the current one is ignored.
		if (userId != null && userId.equals(mAccount)) {
			mAccount = null;
	        stopPush();
		}
	}

	@Override
	public void onDeleteAccount(String userId) {
		if (userId != null && userId.equals(mAccount)) {
	        stopPush();
		}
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

	public void startPush() {
		if (!canStartPush(mContext)) {
			stopPush();
            return;
		} 
		// A new thread is needed when there is none, the old one has ended, or it has been asked
		// to stop.
		if (mPushThread == null || !mPushThread.isAlive() || mPushThread.isStopRequested()) {
			if (!TextUtils.isEmpty(mAccount)) {
				KssAccountService acc = (KssAccountService) mContext.getSubService(KssAccountService.class);
				mApi = acc.getAccountClient(mAccount);
			} else {
				mApi = null;
			}
			// No thread is started when there is no current account or no client is returned for
			// it.
			if (mApi != null) {
				mPushThread = new PushThread(this);
				mPushThread.start();
			}
		}
	}

	public void stopPush() {
        // A thread that has already ended keeps its reference here; startPush replaces it later.
        if (mPushThread != null && mPushThread.isAlive() && !mPushThread.isStopRequested()) {
            mPushThread.requestStop();
            mPushThread = null;
		}
	}

}
