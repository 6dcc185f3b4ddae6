/*
 * Keeps track of which accounts are logged in for the service and answers its account calls. Each
 * account with a stored token gets its own EkpSybedorApi client in mApis, and the current account
 * name is kept in shared preferences. The synchronized binder calls login, register, logout and
 * delete do their work directly and then report to the owning EkpKssService. User info, message
 * lookups and read marks are posted as messages to a handler on the service's common thread, which
 * runs the matching do* method. Listener events go out through RemoteCallbackList broadcasts.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sybedor.client.EkpSybedorApi;
import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.EkpMessage;

import cn.sybedor.android.http.ClientNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.util.LangUtils;

/**
 * 已登录用户管理器
 */
public class KssAccountService extends IAccountService.Stub implements EventReceiver{
	private static final String LOG_TAG = "KssAccountService";
	private static final int MSG_AUTH_EXPIRED = 1;
	private static final int MSG_AUTH_EXPIRED_NOTIFY = 2;
	private static final int MSG_UPDATA_USERINFO = 3;
	private static final int MSG_GET_COMMON_MSG = 4;
	private static final int MSG_GET_SYSTEM_MSG = 5;
	private static final int MSG_SET_MSG_READ = 6;
	
	private static final String PREF_NAME = "kss_account_serv";
	private static final String PREF_KEY_CURRENT_ACCOUNT = "current_account";	
	private static final String ACTION_ACCOUNT_LOGIN = ServiceActions.ACCOUNT_LOGIN;
	private static final String DATA_KEY_START = "msg_id";
	private static final String DATA_KEY_ACCOUNT = "account";
	private static final int MODE_MULTI_PROCESS = 4; // same value as Context.MODE_MULTI_PROCESS
	
	public static final String EXTRA_ACCOUNT_LIST = "extra_account_list";
	
	private final EkpKssService mContext;	
	private final ContentResolver mResolver;
	private final SharedPreferences mPreferences;
	/**
	 * Maps an account name to its API client. An entry here is what isLogined tests. login adds
	 * keys in lowercase; init adds them as stored in the user table.
	 */
	private final HashMap mApis;
	/** account -> last {total, used} from getSpaceInfo */
	private final HashMap mSpaceInfos = new HashMap();
	
	private final RemoteCallbackList mAccountListeners;
	
	/**
	 * Listeners for expired logins; registered and removed through the AIDL methods.
	 */
	final RemoteCallbackList mExpiredListeners;
	/**
	 * Keys are lowercased account names, and having a key is what marks an expiry. markAuthExpired
	 * adds it with false, and a successful login removes it.
	 */
	final HashMap mExpiredAccounts;		
	
	/**
	 * The preferences use mode 0 (private). The user table is not read here: onCreate calls init
	 * for that.
	 */
	KssAccountService(EkpKssService context) {
		mContext = context;
		mResolver = context.getContentResolver();
		mPreferences = context.getSharedPreferences(
				PREF_NAME, 0);
		mApis = new HashMap();	
		
		mExpiredAccounts = new HashMap();
		mExpiredListeners = new RemoteCallbackList();
		mAccountListeners = new RemoteCallbackList();
	}
//========Common===================================
	private synchronized Handler getHandler(){
		if (mHandler == null) {
			mHandler = new KssAccountHandler(
					this, mContext.getCommonThread().getLooper());
		}
		return mHandler;
	}
	
	private Handler mHandler;
	
	/**
	 * Rebuilds a client for each stored user whose token is not null; rows without a token stay
	 * logged out. An empty table leaves isAfterLast true at once, so the loop never runs.
	 */
	private void init(){
		Cursor cursor = null;
		try {
			cursor = mResolver.query(KssUser.getContentUri(), null, null, null, null);
			String currentAccount = mPreferences.getString(
					PREF_KEY_CURRENT_ACCOUNT, null);			
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				KssUser user = new KssUser(cursor);
				String account = user.getAccount();
				String token = user.getToken();
				if (token != null) { 
					mApis.put(account, 
							new EkpSybedorApi(mContext, token, 
									new ClientNetworkHelper(mContext)));	
					mContext.onLogined(account);
					
					// The saved current account is announced with a null old value only if it is
					// among the restored accounts.
					if (TextUtils.equals(currentAccount, account)) {					
						mContext.onCurrentAccountChanged(null, account);
					}
				}
				
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}	
	
	/**
	 * Lowercases the new name, e.g. "Bob" is stored as "bob". commit writes synchronously, so
	 * getCurrentAccount already returns the new value when the change is announced.
	 */
	private void setCurrentAccount(String account){
		String curFormat = account == null ? null : account.toLowerCase();		
		String old = mPreferences.getString(PREF_KEY_CURRENT_ACCOUNT, null);
		mPreferences.edit().putString(PREF_KEY_CURRENT_ACCOUNT, 
				curFormat).commit();
		mContext.onCurrentAccountChanged(old, curFormat);
	}
	
	/**
	 * Writes the id as a decimal string under the account key, e.g. id 42 becomes "42". It uses a
	 * separate preferences file opened with the multi-process flag.
	 */
	private void storeUserId(String account, long id){
		mContext.getSharedPreferences(
				"ksc_account", MODE_MULTI_PROCESS)
			.edit()
			.putString(account, String.valueOf(id))
			.commit();
	}
	
	/**
	 * Requires a non-null account. A repeat mark keeps the existing entry, but a MSG_AUTH_EXPIRED
	 * message is still posted on every call.
	 */
	void markAuthExpired(String account){
		account = account.toLowerCase();
		synchronized (mExpiredAccounts) {
			if (!mExpiredAccounts.containsKey(account)) {
				mExpiredAccounts.put(account, false);
			}
		}		
		getHandler().obtainMessage(MSG_AUTH_EXPIRED, 
				account).sendToTarget();			
	}
	
	boolean isAuthExpired(String account){
		account = account.toLowerCase();
		synchronized (mExpiredAccounts) {
			return mExpiredAccounts.containsKey(account); 
		}		
	}
	
	/**
	 * Uses the same lock as login, logout and delete. While one of those is running, including
	 * login's network call, a lookup waits. The lookup is case-sensitive, so callers must pass the
	 * form used as the key.
	 */
	synchronized EkpSybedorApi getAccountClient(String account){		
		return (EkpSybedorApi)mApis.get(account);
	}
	
//========AIDL接口的实现==============================================================================	
	/**
	 * 获取当前登陆用户名
	 */
	@Override
	public String getCurrentAccount() {		
		return mPreferences.getString(PREF_KEY_CURRENT_ACCOUNT, null);
	}
	
	/**
	 * 注册Auth失效事件监听器
	 */
	@Override
	public void registAuthExpiredListener(IAuthExpiredListener listener) {
		mExpiredListeners.register(listener);
	}

	/**
	 * 删除已注册的Auth失效事件监听器
	 */
	@Override
	public void unregistAuthExpiredListener(IAuthExpiredListener listener) {
		mExpiredListeners.unregister(listener);
	}
	
	@Override
	public void registAccountListener(IAccountListener listener) {
		mAccountListeners.register(listener);
	}

	@Override
	public void getNeedHandleAction(Set actions) {
		actions.add(ACTION_ACCOUNT_LOGIN);
	}

	@Override
	public void onReceiveAction(Intent intent) {
		String action = intent.getAction();
		if (LangUtils.equals(action, ACTION_ACCOUNT_LOGIN)) {
			//TODO: 该Feature暂未考虑，先不处理
		}
	}

	@Override
	public void onCreate() {
		init();
	}

	@Override
	public void onDestroy() {
		// kill unregisters every listener, so no later broadcast reaches them.
		mExpiredListeners.kill();
		mAccountListeners.kill();
	}

	@Override
	public void onNetChanged() {
		//DO nothing
	}

	@Override
	public void onClearUserData(String username, boolean isLogout) {
		//DO nothing
	}

	@Override
	public void onDataCleared(String username) {
		//DO nothing
	}

	@Override
	public void unregistAccountListener(IAccountListener listener) {
		mAccountListeners.unregister(listener);
	}
	
	@Override
	public void onLogined(String account) {
		updateUserInfo(account, null);
		// Starts an asynchronous usage refresh with no callback before telling listeners.
		// beginBroadcast must be paired with finishBroadcast. A RemoteException from one listener
		// is ignored so the rest are still notified.
		int N = mAccountListeners.beginBroadcast();
		for (int i = 0; i < N; ++ i) {
			try {
				IAccountListener listener =
					(IAccountListener)mAccountListeners.getBroadcastItem(i);
				listener.onLogined(account);
			} catch (RemoteException e) {
				//Ignore
			}
		}
		
		mAccountListeners.finishBroadcast();
	}
	
	@Override
	public void onLogout(String account) {
		int N = mAccountListeners.beginBroadcast();
		for (int i = 0; i < N; ++ i) {
			try {
				IAccountListener listener =
					(IAccountListener)mAccountListeners.getBroadcastItem(i);
				listener.onLogout(account);
			} catch (RemoteException e) {
				//Ignore
			}
		}	
		
		mAccountListeners.finishBroadcast();
	}
	
	@Override
	public void onCurrentAccountChanged(String oldAccount, String newAccount) {
		// Suppresses no-op changes, e.g. from "bob" to "bob". A change from null to an account is
		// still broadcast.
		if (TextUtils.equals(oldAccount, newAccount)) return;
		int N = mAccountListeners.beginBroadcast();
		for (int i = 0; i < N; ++ i) {
			try {
				IAccountListener listener =
					(IAccountListener)mAccountListeners.getBroadcastItem(i);
				listener.onCurrentAccountChanged(oldAccount, newAccount);
			} catch (RemoteException e) {
				//Ignore
			}
		}
		
		mAccountListeners.finishBroadcast();
	}

	@Override
	public void onDeleteAccount(String account) {
		int N = mAccountListeners.beginBroadcast();
		for (int i = 0; i < N; ++ i) {
			try {
				IAccountListener listener =
					(IAccountListener)mAccountListeners.getBroadcastItem(i);
				listener.onDeleteAccount(account);
			} catch (RemoteException e) {
				//Ignore
			}
		}
		
		mAccountListeners.finishBroadcast();
	}	
	
	@Override
	public Bundle getAccountList() {
		Bundle result = new Bundle();
		List<KssUser> users = KssUser.getUsers(mResolver);
		// With no users the bundle has no EXTRA_ACCOUNT_LIST key, so readers get null rather than
		// an empty list.
		if (users.size() > 0) {
			ArrayList<String> accounts = new ArrayList<String>();
			for (KssUser user : users) {
				accounts.add(user.getAccount());
			}
			
			result.putStringArrayList(EXTRA_ACCOUNT_LIST, accounts);
		}
		
		return result;
	}
	@Override
	public long needKeepService() {
		return 0;
	}
	
	@Override
	public boolean isLogined(String account) {
		return getAccountClient(account) != null;
	}

	@Override
	public long getUserId(String account) {
		// Reads the id from the user table, not from the copy kept by storeUserId.
		KssUser user = KssUser.getUser(mResolver, account);
		return user.getUserId();
	}
	
	@Override
	public UserInfo getUserInfo(String account) {
		// Prefers the usage cached by doUpdateUserInfo over the stored info. The two array entries
		// are passed in reverse order: a cached {100, 40} is passed as 40 and then 100.
		KssUser user = KssUser.getUser(mResolver, account);
		long[] usage;
		synchronized (mSpaceInfos) {
			usage = (long[]) mSpaceInfos.get(account);
		}
		if (usage == null) {
			return user.getInfo();
		}
		return new UserInfo(user.getUserId(), account, user.getLong("member_id"),
				usage[1], usage[0], user.getLong("login_date"), -1);
	}
	
	@Override
	public long getUserDataSize(String account) {
		return mContext.computeUserDataSize(account);
	}
	
	@Override
	public long computeUserDataSize(String account) {
		return 0;
	}
	
	@Override
	public void cleanUserData(String account, boolean isLogout){
		mContext.onClearUserData(account, isLogout);
		// Notifies the service before the note rows for this account are deleted.
		mContext.getContentResolver().delete(NoteItem.getContentUri(),
			String.format("%s=?", "account"),
			new String[]{account}
		);
	}	
	
	@Override
	public synchronized void login(String account, String password,
			boolean setCurrent, ICallback callback) throws RemoteException {
		// Every failure, from the network, from parsing the member id or from the database, is
		// caught and put in the result. done is then called exactly once, and callback must not be
		// null. The client is only added to mApis after the user row is committed, so a failure
		// leaves the earlier state.
		String lowcase = account.toLowerCase();
		Result result = new Result();
		EkpSybedorApi api = new EkpSybedorApi(mContext, null, 
				new ClientNetworkHelper(mContext));
		try {
			long uid = api.login(lowcase, password);
			String token = api.getToken();
			
			KssUser user = KssUser.getUser(mResolver, lowcase);
			user.setToken(token);
			user.updateLoginDate();
			user.setUserId(uid);
			user.setMemberId(
					Long.parseLong(api.getMemberInfo().memberId));
			user.commitChange(mResolver);
			
			storeUserId(lowcase, uid);
			
			// Replaces any older client for this account, and the removal below clears any expiry
			// mark.
			mApis.put(lowcase, api);
			synchronized (mExpiredAccounts) {
				mExpiredAccounts.remove(lowcase);
			}
			
			if (setCurrent) {
				setCurrentAccount(lowcase);
			}
			
			mContext.onLogined(lowcase);
		} catch (Throwable e) {
			result.setError(e);
		}
		
		callback.done(result);
	}
	
	@Override
	public synchronized void register(String account, String password,
			ICallback callback) throws RemoteException {
		// Only creates the user row; it neither adds a client nor changes the current account.
		String lowercase = account.toLowerCase();
		Result result = new Result();
		EkpSybedorApi api = new EkpSybedorApi(mContext, null, 
				new ClientNetworkHelper(mContext));
		try {
			api.register(lowercase, password);
			
			KssUser user = KssUser.getUser(mResolver, lowercase);
			user.commitChange(mResolver);
		} catch (Throwable e) {
			result.setError(e);
		}
		
		callback.done(result);
	}
	
	@Override
	public synchronized void delete(String account, ICallback callback) throws RemoteException {
		// The account is lowercased before the client and the row are removed. If it was the
		// current account, the current account is reset. The callback is optional and receives
		// null.
		account = account.toLowerCase();
		mApis.remove(account);
		
		KssUser user = KssUser.getUser(mResolver, account);
		user.delete(mResolver);		
		
		if (LangUtils.equals(account, getCurrentAccount())) {
			setCurrentAccount("");
		}
		
		mContext.onDeleteAccount(account);
		if (callback != null) {
			callback.done(null);
		}
	}
	
	@Override
	public synchronized void logout(String account, ICallback callback) throws RemoteException {
		// Keeps the user row but commits it after clean(), and does not change the current
		// account.
		account = account.toLowerCase();
		mApis.remove(account);
		
		KssUser user = KssUser.getUser(mResolver, account);
		user.clean();
		user.commitChange(mResolver);
		
		mContext.onLogout(account);
		if (callback != null) {
			callback.done(null);
		}
	}
	
	@Override
	public void updateUserInfo(String account, ICallback callback){
		// The callback travels as the message object and the account in its data bundle, to be
		// read back on the handler thread.
		Message msg = getHandler().obtainMessage(
				MSG_UPDATA_USERINFO, callback);
		msg.getData().putString(DATA_KEY_ACCOUNT, account);
		msg.sendToTarget();
	}
	
	/**
	 * With no client, a callback still gets an empty Result with no error and no data.
	 */
	void doUpdateUserInfo(String account, ICallback callback){
		EkpSybedorApi api = getAccountClient(account);
		if (api == null) {
			if (callback != null) {
				Result result = new Result();				
				try {
					callback.done(result);
				} catch (Throwable e) {
					//Ignore
				}	
			}
			return;
		}

		// Without a callback, the usage is only kept for getUserInfo.
		{
			Result result = new Result();
			try {
				long[] usage = api.getSpaceInfo();
				// A null usage leaves both the cache and the result empty, and it is not an error.
				if (usage != null) {						
					synchronized (mSpaceInfos) {
						mSpaceInfos.put(account, usage);
					}
					result.setData(new UserInfo(-1, account, 
							-1,	usage[1], usage[0], 
							-1, -1));
				}
			} catch (Exception e) {
				result.setError(e);
			}
			
			try {
				if (callback != null) {
					callback.done(result);
				}
			} catch (Throwable e) {
				Log.e(LOG_TAG, "calback done error", e);
			}			
		}		
	}
	
	@Override
	public void onEventSent(Intent intent) {
	}

	@Override
	public void onReceiveEvent(EventReceiver sender, Intent intent) {
	}

	@Override
	public void getLastCommonMsg(String account, int start, ICallback callback) {
		// The start offset goes in the data bundle next to the account.
		Message msg = getHandler().obtainMessage(MSG_GET_COMMON_MSG, callback);
		msg.getData().putString(DATA_KEY_ACCOUNT, account);
		msg.getData().putInt(DATA_KEY_START, start);
		
		msg.sendToTarget();
	}
	
	/**
	 * Asks the server for one message beginning at start and returns it, or null if there is none.
	 * When the account has no client and a callback is present, the callback gets an ApiException.
	 */
	void doGetLastCommonMsg(String account, int start, ICallback callback){
		EkpSybedorApi api = getAccountClient(account);
		Result result = new Result();
		if (api == null) {
			if (callback != null) {
				result.setError(
						new ApiException(29, "Account not login")
				);
			
				try {
					callback.done(result);
					return;
				} catch (Throwable e) {
				}	
			}
		}

		try {
			ArrayList<EkpMessage> msgs = 
				api.getMessages(start, 1);
			result.setData(msgs.size() > 0 ? msgs.get(0) : null);
		} catch (Exception e) {
			result.setError(e);
		}
		
		try {
			callback.done(result);
		} catch (Throwable e) {
			Log.w(LOG_TAG, e);
		}
	}
	
	@Override
	public void getLastSystemMsg(String account, int start, ICallback callback) {
		Message msg = getHandler().obtainMessage(MSG_GET_SYSTEM_MSG, callback);
		msg.getData().putString(DATA_KEY_ACCOUNT, account);
		msg.getData().putInt(DATA_KEY_START, start);
		
		msg.sendToTarget();
	}
	
	/**
	 * Works like doGetLastCommonMsg but reads from the system-message list.
	 */
	void doGetLastSystemMsg(String account, int start, ICallback callback){
		EkpSybedorApi api = getAccountClient(account);
		Result result = new Result();
		if (api == null) {
			if (callback != null) {
				result.setError(
						new ApiException(29, "Account not login")
				);
			
				try {
					callback.done(result);
					return;
				} catch (Throwable e) {
				}	
			}
		}

		try {
			ArrayList<EkpMessage> msgs = 
				api.getSystemMessages(start, 1);
			result.setData(msgs.size() > 0 ? msgs.get(0) : null);
		} catch (Exception e) {
			result.setError(e);
		}
		
		try {
			callback.done(result);
		} catch (Throwable e) {
			Log.w(LOG_TAG, e);
		}
	}
	
	@Override
	public void setMessageRead(String account, int msgId) {
		// The message id goes in arg1. No callback is taken, so the caller never learns the
		// outcome.
		Message msg = getHandler().obtainMessage(MSG_SET_MSG_READ);
		msg.arg1 = msgId;
		msg.getData().putString(DATA_KEY_ACCOUNT, account);
		msg.sendToTarget();
	}

	
	/**
	 * Does nothing if the account is not logged in. Server errors are only logged.
	 */
	void doSetMessageRead(String account, int msgId){
		EkpSybedorApi api = getAccountClient(account);
		if (api == null) {
			return;
		}		

		try {
			api.setMessageRead(msgId);
		} catch (Throwable e) {
			Log.w(LOG_TAG, e);
		} 
	}
	
}
