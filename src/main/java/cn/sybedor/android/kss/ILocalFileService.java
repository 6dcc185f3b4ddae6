package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local copies of remote files: where each is kept and its SHA-1.
 */
public interface ILocalFileService extends IInterface {

	public FileStoreInfo getInfo(String account, String path) throws RemoteException;

	public void updateInfo(String account, FileStoreInfo info) throws RemoteException;

	public void updateInfoWithCallback(String account, FileStoreInfo info, ICallback callback) throws RemoteException;

	public String getSavePath(String account, String path) throws RemoteException;

	public void clean(String account, boolean remain, ICallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements ILocalFileService {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.ILocalFileService";

		static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_updateInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_updateInfoWithCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getSavePath = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_clean = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ILocalFileService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ILocalFileService) {
				return (ILocalFileService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				FileStoreInfo _result = this.getInfo(_arg0, _arg1);
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_updateInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				FileStoreInfo _arg1 = data.readInt() != 0 ? FileStoreInfo.CREATOR.createFromParcel(data) : null;
				this.updateInfo(_arg0, _arg1);
				reply.writeNoException();
				if (_arg1 != null) {
					reply.writeInt(1);
					_arg1.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_updateInfoWithCallback: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				FileStoreInfo _arg1 = data.readInt() != 0 ? FileStoreInfo.CREATOR.createFromParcel(data) : null;
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.updateInfoWithCallback(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSavePath: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _result = this.getSavePath(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_clean: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				this.clean(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements ILocalFileService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public FileStoreInfo getInfo(String account, String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
					_reply.readException();
					FileStoreInfo _result = _reply.readInt() != 0 ? FileStoreInfo.CREATOR.createFromParcel(_reply) : null;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void updateInfo(String account, FileStoreInfo info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_updateInfo, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0 && info != null) {
						info.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void updateInfoWithCallback(String account, FileStoreInfo info, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_updateInfoWithCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getSavePath(String account, String path) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_getSavePath, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void clean(String account, boolean remain, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeInt(remain ? 1 : 0);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_clean, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
