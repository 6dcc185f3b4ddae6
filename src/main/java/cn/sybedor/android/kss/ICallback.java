package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which the service hands back the Result of an asynchronous call.
 */
public interface ICallback extends IInterface {

	public void done(Result result) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.ICallback";

		static final int TRANSACTION_done = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ICallback) {
				return (ICallback) iin;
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
			case TRANSACTION_done:
				data.enforceInterface(DESCRIPTOR);
				// A null Result travels as a 0 presence flag.
				Result _arg0 = data.readInt() != 0 ? Result.CREATOR.createFromParcel(data) : null;
				this.done(_arg0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements ICallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void done(Result result) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (result != null) {
						_data.writeInt(1);
						result.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Oneway: the service does not wait for the client to handle the result.
					mRemote.transact(TRANSACTION_done, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
