/*
 * Defines an account service contract that is called across process boundaries through Binder,
 * with Stub as the receiving side and Proxy as the calling side. A caller gets an IAccountService
 * from Stub.asInterface. That returns the local object when the binder lives in the same process,
 * and otherwise a Proxy that writes an interface token and the arguments into a Parcel and
 * transacts with a numeric code. Stub.onTransact switches on that code, checks the token, reads
 * the arguments back in the same order and calls the implementing subclass. The six getters and
 * checks block for a reply made of an exception header followed by the value, while every other
 * call is sent one-way and returns nothing. Both sides depend on the shared descriptor string, on
 * the numbering of the transaction codes and on the order of fields in each parcel.
 */
package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 帐号服务接口，用于注册、登录及管理帐号。
 */
public interface IAccountService extends IInterface {
	/**
	 * 注册一个新用户。
	 * 
	 * @param handler
	 *            调用后的回调
	 */
	public void register(String username, String password, ICallback handler)
			throws RemoteException;

	/**
	 * 登录用户。
	 * 
	 * @param savepwd
	 *            是否在本地记录用户帐号密码
	 * @param handler
	 *            调用后的回调
	 */
	public void login(String username, String password, boolean savepwd,
			ICallback handler) throws RemoteException;

	/**
	 * 注销一个用户。
	 * 
	 * @param handler
	 *            调用后的回调
	 */
	public void logout(String username, ICallback handler)
			throws RemoteException;

	/**
	 * 删除用户数据。
	 * 
	 * @param handler
	 *            调用后的回调
	 */
	public void delete(String username, ICallback handler)
			throws RemoteException;

	/**
	 * 获取当前用户
	 */
	public String getCurrentAccount() throws RemoteException;

	/**
	 * 更新用户信息。
	 * 
	 * @param handler
	 *            调用后的回调
	 */
	public void updateUserInfo(String username, ICallback handler)
			throws RemoteException;

	/**
	 * 得到用户信息。
	 */
	public UserInfo getUserInfo(String username) throws RemoteException;

	/**
	 * 判断用户是否已经登录
	 * 
	 * @return true, 用户已登录；false，需要登录
	 */
	public boolean isLogined(String username) throws RemoteException;
	
	/**
	 * 清理用户数据
	 * 
	 * @param isForce 是否强制删除
	 */
	public void cleanUserData(String username, boolean isForce)
			throws RemoteException;

	/**
	 * 获取用户数据大小
	 */
	public long getUserDataSize(String username) throws RemoteException;

	/**
	 * 返回用户列表
	 */
	public Bundle getAccountList() throws RemoteException;
	
	/**
	 * 注册Auth过期观察者
	 */
	public void registAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;
	
	/**
	 * 取消Auth过期观察者
	 */
	public void unregistAuthExpiredListener(IAuthExpiredListener listener) throws RemoteException;
	
	/**
	 * 注册登录状态变更观察者。
	 */
	public void registAccountListener(IAccountListener listener) throws RemoteException;
	
	/**
	 * 取消登录状态变更观察者。
	 */
	public void unregistAccountListener(IAccountListener listener) throws RemoteException;
	
	/**
	 * 得到用户id
	 */
    public long getUserId( String szFullName ) throws RemoteException;

	/**
	 * 获取最近的系统消息，结果通过回调返回。
	 */
    public void getLastSystemMsg(String username, int mode , ICallback handler) throws RemoteException ;

	/**
	 * 获取最近的普通消息，结果通过回调返回。
	 */
    public void getLastCommonMsg(String username , int mode, ICallback handler) throws RemoteException ;

    /**
     * 设置消息状态为已读
     */
    public void setMessageRead(String username, int msgtype) throws RemoteException;

	public static abstract class Stub extends Binder implements IAccountService {
		/**
		 * Identifies this interface on the wire: Proxy writes it as the interface token,
		 * enforceInterface checks it, and attachInterface registers under it for local lookup.
		 */
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.IAccountService";

		/**
		 * Transaction codes form one chain starting at FIRST_CALL_TRANSACTION (1), so register is
		 * 1, login 2, and so on up to setMessageRead at 19. Caller and receiver must be built from
		 * the same chain, because inserting or reordering a constant shifts every later code and
		 * makes the receiver run a different method.
		 */
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION
				+ 0x00000000;
		static final int TRANSACTION_login = TRANSACTION_register	+ 1;
		static final int TRANSACTION_logout = TRANSACTION_login		+ 1;
		static final int TRANSACTION_delete = TRANSACTION_logout	+ 1;
		static final int TRANSACTION_getCurrentAccount = TRANSACTION_delete	+ 1;
		static final int TRANSACTION_updateUserInfo = TRANSACTION_getCurrentAccount	+ 1;
		static final int TRANSACTION_getUserInfo = TRANSACTION_updateUserInfo	+ 1;
		static final int TRANSACTION_isLogined = TRANSACTION_getUserInfo	+ 1;
		/**
		 * The chain has its own order, not the order of the interface methods: getAccountList is
		 * 9, getUserDataSize 10 and cleanUserData 11.
		 */
		static final int TRANSACTION_getAccountList = TRANSACTION_isLogined	+ 1;
		static final int TRANSACTION_getUserDataSize = TRANSACTION_getAccountList	+ 1;
		static final int TRANSACTION_cleanUserData = TRANSACTION_getUserDataSize + 1;
		static final int TRANSACTION_registAuthExpiredListener = TRANSACTION_cleanUserData + 1;
		static final int TRANSACTION_unregistAuthExpiredListener = TRANSACTION_registAuthExpiredListener + 1;
		static final int TRANSACTION_registAccountListenerListener = TRANSACTION_unregistAuthExpiredListener + 1;
		static final int TRANSACTION_unregistAccountListenerListener = TRANSACTION_registAccountListenerListener + 1;
		static final int TRANSACTION_getUserId = TRANSACTION_unregistAccountListenerListener + 1;
		static final int TRANSACTION_getLastSystemMsg = TRANSACTION_getUserId + 1;
		static final int TRANSACTION_getLastCommonMsg = TRANSACTION_getLastSystemMsg + 1;
		static final int TRANSACTION_setMessageRead = TRANSACTION_getLastCommonMsg + 1;
		/**
		 * Cast an IBinder object into an IAccountService interface, generating a
		 * proxy if needed.
		 */
		public static IAccountService asInterface(IBinder obj) {
			// A null binder gives a null service rather than a Proxy around nothing.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds an object only when one in this process attached itself
			// under DESCRIPTOR, and calls to it then skip parceling entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && ((iin instanceof IAccountService))) {
				return (IAccountService) iin;
			}
			// Any other binder is served through a Proxy that parcels every call.
			return new Proxy(obj);
		}

		public Stub() {
			// Attaching under DESCRIPTOR is what lets asInterface in the same process return this
			// object directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch ((code)) {
			// The interface query is answered with the descriptor string, without a token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_register: {
				// enforceInterface rejects a parcel whose leading token is not DESCRIPTOR, so a
				// call meant for another interface is not misread as one of these codes.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// Arguments are read in exactly the order Proxy.register wrote them: username,
				// password, then the callback binder.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				ICallback _arg2;
				// The caller's callback binder is wrapped so that the implementation can report
				// the outcome later.
				_arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.register(_arg0, _arg1, _arg2);
				// One-way call, so nothing is written to reply, and the outcome reaches the caller
				// only through the callback.
				return true;
			}
			case TRANSACTION_login: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				boolean _arg2;
				// The flag travels as an int, and any non-zero value counts as true, which matches
				// Proxy's 1 or 0.
				_arg2 = 0 != data.readInt();
				ICallback _arg3;
				_arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.login(_arg0, _arg1, _arg2, _arg3);
				return true;
			}
			case TRANSACTION_logout: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ICallback _arg1;
				_arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.logout(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_delete: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ICallback _arg1;
				_arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.delete(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_getCurrentAccount: {
				data.enforceInterface(DESCRIPTOR);
				// Synchronous call: writeNoException puts the success header before the value, and
				// Proxy's readException consumes that header before readString.
				String _result = this.getCurrentAccount();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_updateUserInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				ICallback _arg1;
				_arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.updateUserInfo(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_getUserInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				UserInfo _result = this.getUserInfo(_arg0);
				reply.writeNoException();
				// A nullable parcelable is sent behind a marker int: 1 followed by the object, or
				// 0 alone when the result is null. Flag 1 is
				// Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
				if ((_result != null)) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				} 
				return true;
			}
			case TRANSACTION_isLogined: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.isLogined(_arg0);
				reply.writeNoException();
				// The boolean result is encoded as 1 or 0.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getAccountList: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _result = this.getAccountList();
				reply.writeNoException(); 
				// Same null marker as getUserInfo, which Proxy.getAccountList reads to decide
				// whether a Bundle follows.
				if(_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getUserDataSize: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				long _result = this.getUserDataSize(_arg0);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_cleanUserData: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				// The force flag is decoded as non-zero means true, and the call is one-way, so
				// the outcome of the cleanup is not returned.
				_arg1 = (0 != data.readInt());
				this.cleanUserData(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_registAuthExpiredListener: {
				data.enforceInterface(DESCRIPTOR);
				IAuthExpiredListener _arg0;
				// The listener binder is wrapped and passed on; nothing is written to reply
				// because Proxy sends this call one-way.
				_arg0 = IAuthExpiredListener.Stub.asInterface(data.readStrongBinder());
				this.registAuthExpiredListener(_arg0);
				return true;
			}
			case TRANSACTION_unregistAuthExpiredListener: {
				data.enforceInterface(DESCRIPTOR);
				IAuthExpiredListener _arg0;
				_arg0 = IAuthExpiredListener.Stub.asInterface(data.readStrongBinder());
				this.unregistAuthExpiredListener(_arg0);
				return true;
			}
			case TRANSACTION_registAccountListenerListener: {
				data.enforceInterface(DESCRIPTOR);
				IAccountListener _arg0;
				_arg0 = IAccountListener.Stub.asInterface(data.readStrongBinder());
				this.registAccountListener(_arg0);
				return true;
			}
			case TRANSACTION_unregistAccountListenerListener: {
				data.enforceInterface(DESCRIPTOR);
				IAccountListener _arg0;
				_arg0 = IAccountListener.Stub.asInterface(data.readStrongBinder());
				this.unregistAccountListener(_arg0);
				return true;
			}
			case TRANSACTION_getUserId: {
				data.enforceInterface(DESCRIPTOR);
				// The full name is the only argument, and the id goes back as a long after the
				// success header.
				String szFullName = data.readString();
				long _result = this.getUserId(szFullName);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getLastSystemMsg: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// mode is passed through exactly as it was read.
				_arg1 = data.readInt();
				ICallback _arg2;
				_arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.getLastSystemMsg(_arg0, _arg1,_arg2);
				return true;
			}
			case TRANSACTION_getLastCommonMsg: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				ICallback _arg2;
				_arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.getLastCommonMsg(_arg0, _arg1, _arg2);
				return true;
			}
			case TRANSACTION_setMessageRead: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				int msgType;
				// Sent one-way with no callback, so nothing is written to reply and the caller
				// gets no confirmation.
				msgType = data.readInt();
				this.setMessageRead(_arg0, msgType);
				return true;
			}
			}
			// Codes not handled above, including unknown ones, fall through to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Runs in the calling process and turns each method into one transact call on the remote
		 * binder, holding no state besides that binder.
		 */
		static class Proxy implements IAccountService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				// Returns the remote binder rather than this Proxy, so the service can be passed
				// on or compared by its binder.
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				// Must stay identical to Stub.DESCRIPTOR, or every enforceInterface check on the
				// receiving side fails.
				return "cn.sybedor.android.kss.IAccountService";
			}

			public void register(String username, String password, ICallback handler)
					throws RemoteException {
				// Parcels come from a shared pool, and the finally block returns this one even
				// when transact throws.
				Parcel _data = Parcel.obtain();
				try {
					// Token first, then the fields in the order Stub.onTransact reads them.
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeString(password);
					// A null handler is written as a null binder, so the call is still sent, only
					// without a callback.
					_data.writeStrongBinder(handler != null ? handler.asBinder() : null);
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// service, so any outcome has to come through the callback.
					mRemote.transact(
							Stub.TRANSACTION_register, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void login(String username, String password, boolean savepwd,
					ICallback handler) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeString(password);
					// Encoded as 1 or 0 for Stub's non-zero test.
					_data.writeInt(savepwd ? 1 : 0);
					_data.writeStrongBinder(handler != null ? handler.asBinder() : null);
					mRemote.transact(
							Stub.TRANSACTION_login, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void logout(String username, ICallback handler)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeStrongBinder(handler != null ? handler.asBinder() : null);
					mRemote.transact(
							Stub.TRANSACTION_logout, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void delete(String username, ICallback handler)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeStrongBinder(handler != null ? handler.asBinder() : null);
					mRemote.transact(
							Stub.TRANSACTION_delete, _data,
							null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public String getCurrentAccount() throws RemoteException {
				Parcel _reply = null;
				Parcel _data = null;
				try { 
					// Synchronous calls need a second parcel for the reply, and transact with
					// flags 0 blocks until the service has filled it.
					_data = Parcel.obtain();
					_reply = Parcel.obtain();

					_data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_getCurrentAccount,
							_data, _reply, 0);
					// readException throws here if the service sent an exception instead of the
					// success header, before any value is read.
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle(); 
					_data.recycle();
				}
			}

			public void updateUserInfo(String username, ICallback handler)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeStrongBinder(handler != null ? handler.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_updateUserInfo,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public UserInfo getUserInfo(String username) throws RemoteException {
				Parcel _reply = null;
				Parcel _data = null;
				try { 
					_data = Parcel.obtain();
					_reply = Parcel.obtain();

					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					mRemote.transact(Stub.TRANSACTION_getUserInfo, _data,
							_reply, 0);
					_reply.readException();
					UserInfo _result = null;
					// Non-zero marker means a UserInfo follows and its CREATOR rebuilds it; zero
					// leaves the result null.
					if (_reply.readInt() != 0) {
						_result = (UserInfo) UserInfo.CREATOR.createFromParcel(_reply);
					}
					return _result;
				} finally {
					_reply.recycle(); 
					_data.recycle();
				}
			}

			public boolean isLogined(String username) throws RemoteException {
				// Stays false unless the reply int is non-zero, and is returned after both parcels
				// are recycled.
				boolean _result = false;
				Parcel _reply = null;
				Parcel _data = null;
				try { 
					_data = Parcel.obtain();
					_reply = Parcel.obtain();

					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					mRemote.transact(Stub.TRANSACTION_isLogined, _data,
							_reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0) {
						_result = true;
					}
				} finally {
					_reply.recycle(); 
					_data.recycle();
				}
				return _result;
			}

			public void cleanUserData(String username, boolean isForce)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					// Encoded as 1 or 0, and sent one-way, so the caller does not wait for the
					// cleanup.
					_data.writeInt(isForce ? 1 : 0);

					mRemote.transact(Stub.TRANSACTION_cleanUserData,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public long getUserDataSize(String username) throws RemoteException {
				Parcel _reply = null;
				Parcel _data = null;
				try { 
					_data = Parcel.obtain();
					_reply = Parcel.obtain();

					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					mRemote.transact(Stub.TRANSACTION_getUserDataSize,
							_data, _reply, 0);
					_reply.readException();
					return _reply.readLong();
				} finally {
					_reply.recycle(); 
					_data.recycle();
				}
			}

			public Bundle getAccountList() throws RemoteException {
				Parcel _reply = null;
				Parcel _data = null;
				try { 
					_data = Parcel.obtain();
					_reply = Parcel.obtain();

					_data.writeInterfaceToken(getInterfaceDescriptor());
					mRemote.transact(Stub.TRANSACTION_getAccountList,
							_data, _reply, 0);
					_reply.readException();
					// Same marker scheme as getUserInfo: 0 gives null, and anything else means a
					// Bundle is read with Bundle.CREATOR.
					return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle(); 
					_data.recycle();
				}
			}

			public void registAuthExpiredListener(IAuthExpiredListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					// The listener travels as its binder so the service can call back into this
					// process, and a null listener becomes a null binder.
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(
							Stub.TRANSACTION_registAuthExpiredListener,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void unregistAuthExpiredListener(IAuthExpiredListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					// Sends the binder exactly as registration does, one-way, with no answer on
					// whether it was registered.
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(
							Stub.TRANSACTION_unregistAuthExpiredListener,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void registAccountListener(IAccountListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					// Goes out under TRANSACTION_registAccountListenerListener, which Stub maps to
					// registAccountListener.
					mRemote.transact(
							Stub.TRANSACTION_registAccountListenerListener,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void unregistAccountListener(IAccountListener listener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeStrongBinder(listener != null ? listener.asBinder()
							: null);
					mRemote.transact(
							Stub.TRANSACTION_unregistAccountListenerListener,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public long getUserId(String szFullName) throws RemoteException {
				long _retval = 0;
				// Both parcels are obtained before try, and the result stays 0 unless the reply's
				// long replaces it.
				Parcel _data = Parcel.obtain(), _reply = Parcel.obtain();
				try { 
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(szFullName);
					mRemote.transact(Stub.TRANSACTION_getUserId, _data,
							_reply, 0);
					_reply.readException();
					_retval = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return _retval;
			}

			public void getLastSystemMsg(String username, int mode,
					ICallback systemMsgCallBack) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					// mode sits between username and callback, the order Stub reads for this code.
					_data.writeInt(mode);
					_data.writeStrongBinder(systemMsgCallBack != null ? systemMsgCallBack
							.asBinder() : null);
					// One-way, so the messages come later through the callback and never as a
					// return value.
					mRemote.transact(
							Stub.TRANSACTION_getLastSystemMsg,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}

			}

			@Override
			public void getLastCommonMsg(String username, int mode, ICallback commonMsgCallBack)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeInt(mode);
					_data.writeStrongBinder(commonMsgCallBack != null ? commonMsgCallBack
							.asBinder() : null);
					// As with getLastSystemMsg, the result arrives only through the callback
					// because the call is one-way.
					mRemote.transact(
							Stub.TRANSACTION_getLastCommonMsg,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setMessageRead(String username, int msgtype)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(username);
					_data.writeInt(msgtype);
					// msgtype follows username, and the call is one-way with no callback, so the
					// caller learns nothing about the result.
					mRemote.transact(
							Stub.TRANSACTION_setMessageRead,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}

}
