package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote file operations. Each call queues the action and returns its id at once;
 * the outcome comes back through the ICallback.
 */
public interface IActionService extends IInterface {

	public boolean cancelAction(int actionId) throws RemoteException;

	public int copy(String account, String from, String to, ICallback callback) throws RemoteException;

	public int move(String account, String from, String to, ICallback callback) throws RemoteException;

	public int delete(String account, String from, ICallback callback) throws RemoteException;

	public int mkdirs(String account, String from, ICallback callback) throws RemoteException;

	public int documentView(String account, String type, String view, String from, ICallback callback, IProgressListener listener) throws RemoteException;

	public int shareTo(String account, String from, String to, ICallback callback) throws RemoteException;

	public int shareLink(String account, String from, String name, String accessCode, ICallback callback) throws RemoteException;

	public int checkin(String account, ICallback callback) throws RemoteException;

	public int bindAccount(String account, String email, String password, ICallback callback) throws RemoteException;

	public int getDomainStructure(String account, ICallback callback) throws RemoteException;

	public int setFavorite(String account, String fileid, ICallback callback) throws RemoteException;

	public int cancelFavorite(String account, String fileid, ICallback callback) throws RemoteException;

	public int checkFavorite(String account, ICallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IActionService {
		private static final String DESCRIPTOR = "cn.sybedor.android.kss.IActionService";

		static final int TRANSACTION_cancelAction = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_copy = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_move = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_mkdirs = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_documentView = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_shareTo = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_shareLink = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_checkin = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_bindAccount = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getDomainStructure = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setFavorite = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_cancelFavorite = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_checkFavorite = IBinder.FIRST_CALL_TRANSACTION + 13;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IActionService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IActionService) {
				return (IActionService) iin;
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
			case TRANSACTION_cancelAction: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _result = this.cancelAction(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_copy: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.copy(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_move: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.move(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_delete: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.delete(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_mkdirs: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.mkdirs(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_documentView: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
				IProgressListener _arg5 = IProgressListener.Stub.asInterface(data.readStrongBinder());
				int _result = this.documentView(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_shareTo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.shareTo(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_shareLink: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				ICallback _arg4 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.shareLink(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_checkin: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.checkin(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_bindAccount: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				ICallback _arg3 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.bindAccount(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getDomainStructure: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.getDomainStructure(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setFavorite: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.setFavorite(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_cancelFavorite: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.cancelFavorite(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_checkFavorite: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				ICallback _arg1 = ICallback.Stub.asInterface(data.readStrongBinder());
				int _result = this.checkFavorite(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		static class Proxy implements IActionService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public boolean cancelAction(int actionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(actionId);
					mRemote.transact(Stub.TRANSACTION_cancelAction, _data, _reply, 0);
					_reply.readException();
					boolean _result = _reply.readInt() != 0;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int copy(String account, String from, String to, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeString(to);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_copy, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int move(String account, String from, String to, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeString(to);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_move, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int delete(String account, String from, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_delete, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int mkdirs(String account, String from, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_mkdirs, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int documentView(String account, String type, String view, String from, ICallback callback, IProgressListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(type);
					_data.writeString(view);
					_data.writeString(from);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_documentView, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int shareTo(String account, String from, String to, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeString(to);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_shareTo, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int shareLink(String account, String from, String name, String accessCode, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(from);
					_data.writeString(name);
					_data.writeString(accessCode);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_shareLink, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int checkin(String account, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_checkin, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int bindAccount(String account, String email, String password, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(email);
					_data.writeString(password);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_bindAccount, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getDomainStructure(String account, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_getDomainStructure, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int setFavorite(String account, String fileid, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(fileid);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_setFavorite, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int cancelFavorite(String account, String fileid, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeString(fileid);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_cancelFavorite, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int checkFavorite(String account, ICallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(account);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_checkFavorite, _data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
