package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Thumbnail service: where a file's thumbnail is kept, and how thumbnails are cached and fetched.
 */
public interface IThumbService extends IInterface {

	public String getThumb(String path, int width, int height) throws RemoteException;

	public void config(long cacheSize, int cacheCount, String cacheDir, boolean external, int width, int height) throws RemoteException;

	public void configNetwork(int networkType, boolean enabled, boolean autoLoad) throws RemoteException;

	public static abstract class Stub extends Binder implements IThumbService {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.IThumbService";

		static final int TRANSACTION_getThumb = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_config = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_configNetwork = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IThumbService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IThumbService) {
				return (IThumbService) iin;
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
			case TRANSACTION_getThumb: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _arg2 = data.readInt();
				String _result = this.getThumb(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_config: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				boolean _arg3 = data.readInt() != 0;
				int _arg4 = data.readInt();
				int _arg5 = data.readInt();
				this.config(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_configNetwork: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _arg1 = data.readInt() != 0;
				boolean _arg2 = data.readInt() != 0;
				this.configNetwork(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IThumbService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getThumb(String path, int width, int height) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					_data.writeInt(width);
					_data.writeInt(height);
					mRemote.transact(Stub.TRANSACTION_getThumb, _data, _reply, 0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void config(long cacheSize, int cacheCount, String cacheDir, boolean external, int width, int height) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(cacheSize);
					_data.writeInt(cacheCount);
					_data.writeString(cacheDir);
					_data.writeInt(external ? 1 : 0);
					_data.writeInt(width);
					_data.writeInt(height);
					mRemote.transact(Stub.TRANSACTION_config, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void configNetwork(int networkType, boolean enabled, boolean autoLoad) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(networkType);
					_data.writeInt(enabled ? 1 : 0);
					_data.writeInt(autoLoad ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_configNetwork, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
