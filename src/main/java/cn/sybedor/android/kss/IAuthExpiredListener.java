package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when an account's login has expired and the user must log in again.
 */
public interface IAuthExpiredListener extends IInterface {

	public void onAuthExpired(String account) throws RemoteException;

	public static abstract class Stub extends Binder implements IAuthExpiredListener {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.IAuthExpiredListener";

		static final int TRANSACTION_onAuthExpired = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IAuthExpiredListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAuthExpiredListener) {
				return (IAuthExpiredListener) iin;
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
			case TRANSACTION_onAuthExpired: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.onAuthExpired(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IAuthExpiredListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onAuthExpired(String account) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					mRemote.transact(Stub.TRANSACTION_onAuthExpired, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
