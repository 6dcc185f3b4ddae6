package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when accounts log in, log out, switch or are deleted.
 */
public interface IAccountListener extends IInterface {

	public void onLogined(String account) throws RemoteException;

	public void onLogout(String account) throws RemoteException;

	public void onCurrentAccountChanged(String oldAccount, String newAccount) throws RemoteException;

	public void onDeleteAccount(String account) throws RemoteException;

	public static abstract class Stub extends Binder implements IAccountListener {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.IAccountListener";

		static final int TRANSACTION_onLogined = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onLogout = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onCurrentAccountChanged = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onDeleteAccount = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IAccountListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAccountListener) {
				return (IAccountListener) iin;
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
			case TRANSACTION_onLogined: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.onLogined(_arg0);
				return true;
			}
			case TRANSACTION_onLogout: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.onLogout(_arg0);
				return true;
			}
			case TRANSACTION_onCurrentAccountChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.onCurrentAccountChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onDeleteAccount: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				this.onDeleteAccount(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IAccountListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onLogined(String account) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					mRemote.transact(Stub.TRANSACTION_onLogined, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onLogout(String account) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					mRemote.transact(Stub.TRANSACTION_onLogout, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onCurrentAccountChanged(String oldAccount, String newAccount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(oldAccount);
					_data.writeString(newAccount);
					mRemote.transact(Stub.TRANSACTION_onCurrentAccountChanged, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onDeleteAccount(String account) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					mRemote.transact(Stub.TRANSACTION_onDeleteAccount, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
