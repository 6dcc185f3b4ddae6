package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress and state of the transfer queue.
 */
public interface ITransListener extends IInterface {

	public void onProgressChanged(long size, long transferredBytes, float upSpeed, float downSpeed) throws RemoteException;

	public void onTaskListChanged(int type, int taskCount, int downloadCount, int uploadCount) throws RemoteException;

	public void onTaskDetailChagned(Task info) throws RemoteException;

	public void onServiceStoped() throws RemoteException;

	public void onEnableChanged(String type, boolean enable) throws RemoteException;

	public void onAllTaskProcessed(int count, String message) throws RemoteException;

	public static abstract class Stub extends Binder implements ITransListener {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.ITransListener";

		static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onTaskListChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onTaskDetailChagned = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onServiceStoped = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onEnableChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onAllTaskProcessed = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ITransListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ITransListener) {
				return (ITransListener) iin;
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
			case TRANSACTION_onProgressChanged: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0 = data.readLong();
				long _arg1 = data.readLong();
				float _arg2 = data.readFloat();
				float _arg3 = data.readFloat();
				this.onProgressChanged(_arg0, _arg1, _arg2, _arg3);
				return true;
			}
			case TRANSACTION_onTaskListChanged: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				int _arg2 = data.readInt();
				int _arg3 = data.readInt();
				this.onTaskListChanged(_arg0, _arg1, _arg2, _arg3);
				return true;
			}
			case TRANSACTION_onTaskDetailChagned: {
				data.enforceInterface(DESCRIPTOR);
				Task _arg0 = data.readInt() != 0 ? Task.CREATOR.createFromParcel(data) : null;
				this.onTaskDetailChagned(_arg0);
				return true;
			}
			case TRANSACTION_onServiceStoped: {
				data.enforceInterface(DESCRIPTOR);
				this.onServiceStoped();
				return true;
			}
			case TRANSACTION_onEnableChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _arg1 = data.readInt() != 0;
				this.onEnableChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onAllTaskProcessed: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				this.onAllTaskProcessed(_arg0, _arg1);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements ITransListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onProgressChanged(long size, long transferredBytes, float upSpeed, float downSpeed) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(size);
					_data.writeLong(transferredBytes);
					_data.writeFloat(upSpeed);
					_data.writeFloat(downSpeed);
					mRemote.transact(Stub.TRANSACTION_onProgressChanged, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onTaskListChanged(int type, int taskCount, int downloadCount, int uploadCount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(taskCount);
					_data.writeInt(downloadCount);
					_data.writeInt(uploadCount);
					mRemote.transact(Stub.TRANSACTION_onTaskListChanged, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onTaskDetailChagned(Task info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onTaskDetailChagned, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onServiceStoped() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_onServiceStoped, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onEnableChanged(String type, boolean enable) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_onEnableChanged, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onAllTaskProcessed(int count, String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(count);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onAllTaskProcessed, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
