/*
 * Declares a remote task-transfer interface and, nested inside it, both ends of its Binder
 * transport. Stub.asInterface turns a binder into an ITransService, wrapping a remote one in
 * Proxy. Proxy writes each call's arguments into a Parcel under a fixed transaction code, and
 * Stub.onTransact reads them back in the same order and calls the matching abstract method. Task
 * operations 1 to 11 are one-way and take an ICallback binder, while the Wi-Fi setter and getter,
 * codes 12 and 13, block for a reply. The codes and field order, not the declaration order, form
 * the wire contract.
 */
package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransService extends IInterface {
    /**
     * Declaration order here does not set transaction codes. This method travels as code 2, and
     * its five arguments are read in the order the proxy writes them.
     */
    public void addDownloadTask(boolean isAuto, String dirPath, TransInfo[] infos, String tag, ICallback callback) throws RemoteException;

    /**
     * Sent as code 1. A null filepathes array arrives as null, not as an empty array.
     */
    public void addUploadTask(String dirPath, String rootPath, String[] filepathes, ICallback callBack) throws RemoteException;

    /**
     * Code 11, one-way. The proxy names the first argument folder but sends it in the same
     * position.
     */
    public void checkDownloadTask(String path, String tag, ICallback callback) throws RemoteException;

    /**
     * Code 13, one of only two calls that wait for the remote side, so it can return a value and
     * report remote exceptions.
     */
    public boolean isOnlyUseWifi() throws RemoteException;

    /**
     * pauseAllTask (code 7) shares one layout with codes 6, 8, 9 and 10: a token string followed
     * by the callback binder.
     */
    public void pauseAllTask(String token, ICallback callback) throws RemoteException;

    /**
     * Codes 4 and 5 send the path, then the int mode, then the callback. The transport does not
     * interpret mode.
     */
    public void pauseTask(String path, int mode, ICallback callback) throws RemoteException;

    public void removeAllFinishedTask(String token, ICallback callback) throws RemoteException;

    public void removeAllNotFinishedTask(String token, ICallback callback) throws RemoteException;

    public void removeAllTask(String token, ICallback callback) throws RemoteException;

    /**
     * Code 3 puts a boolean, encoded as an int, in front of the same path, mode and callback
     * layout used by pause and resume.
     */
    public void removeTask(boolean isAuto, String path, int mode, ICallback callback) throws RemoteException;

    public void resumeAllTask(String token, ICallback callback) throws RemoteException;

    public void resumeTask(String path, int mode, ICallback callback) throws RemoteException;

    /**
     * Code 12. It blocks until the remote setter has returned, so a call that returns without
     * throwing means the setter ran.
     */
    public void setOnlyUseWifi(boolean onlyWifi) throws RemoteException;

    /**
     * Server-side base. A subclass supplies the thirteen methods, and this class maps the incoming
     * transaction codes onto them.
     */
    public static abstract class Stub extends Binder implements ITransService {
        private static final String DESCRIPTOR = "cn.sybedor.android.kss.ITransService";

        /**
         * Returns null for a null binder and the object itself when queryLocalInterface finds one
         * registered in this process. Otherwise it builds a new Proxy on each call, so two calls
         * on the same remote binder give different Proxy objects.
         */
        public static ITransService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ITransService)) {
                return new Proxy(obj);
            }
            return (ITransService) iin;
        }

        public Stub() {
            // attachInterface is what lets queryLocalInterface return this object to in-process
            // callers.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared for the whole switch but used only by case 12.
            boolean enabled = true;
            switch (code) {
                case 1:
                    // enforceInterface reads the token the proxy wrote first and throws if it is
                    // not this descriptor, so each case calls it before reading any arguments.
                    data.enforceInterface(DESCRIPTOR);
                    addUploadTask(data.readString(), data.readString(), data.createStringArray(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Argument expressions are evaluated left to right. That keeps these reads in
                    // the order the proxy wrote them: int, string, typed array, string, binder.
                    addDownloadTask(data.readInt() != 0, data.readString(), (TransInfo[]) data.createTypedArray(TransInfo.CREATOR), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    removeTask(data.readInt() != 0, data.readString(), data.readInt(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    pauseTask(data.readString(), data.readInt(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    resumeTask(data.readString(), data.readInt(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    removeAllTask(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    pauseAllTask(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    resumeAllTask(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    removeAllFinishedTask(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    removeAllNotFinishedTask(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    checkDownloadTask(data.readString(), data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    // An int of 0 gives false; every other value, not only 1, gives true.
                    if (data.readInt() == 0) {
                        enabled = false;
                    }
                    setOnlyUseWifi(enabled);
                    reply.writeNoException();
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isOnlyUseWifi();
                    // Written before the result because the proxy reads the exception status
                    // first, then the int.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                // INTERFACE_TRANSACTION
                case 1598968902:
                    // No token check is made here, because this code only asks for the descriptor
                    // string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Falls back to Binder for any code not listed above.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ITransService {
            /**
             * Set once in the constructor and returned by asBinder, so passing the proxy on passes
             * the remote binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "cn.sybedor.android.kss.ITransService";
            }

            @Override
            public void addUploadTask(String dirPath, String rootPath, String[] filepathes, ICallback callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(dirPath);
                    _data.writeString(rootPath);
                    _data.writeStringArray(filepathes);
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // One-way with no reply parcel. The call returns without waiting for
                    // addUploadTask to run, and exceptions thrown remotely never reach this
                    // caller.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void addDownloadTask(boolean isAuto, String dirPath, TransInfo[] infos, String tag, ICallback callback) throws RemoteException {
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    if (isAuto) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    _data.writeString(dirPath);
                    // Each TransInfo writes itself. What it writes must match what
                    // TransInfo.CREATOR reads on the receiving side, or every later field in this
                    // parcel is misread.
                    _data.writeTypedArray(infos, 0);
                    _data.writeString(tag);
                    // A null callback becomes a null binder entry, so the slot is still present
                    // for the receiver's readStrongBinder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeTask(boolean isAuto, String path, int mode, ICallback callback) throws RemoteException {
                int i = 0;
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    if (isAuto) {
                        i = 1;
                    }
                    _data.writeInt(i);
                    _data.writeString(path);
                    _data.writeInt(mode);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void pauseTask(String path, int mode, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(path);
                    _data.writeInt(mode);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void resumeTask(String path, int mode, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(path);
                    _data.writeInt(mode);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeAllTask(String token, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(token);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void pauseAllTask(String token, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(token);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void resumeAllTask(String token, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(token);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(8, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeAllFinishedTask(String token, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(token);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(9, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void removeAllNotFinishedTask(String token, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(token);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(10, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void checkDownloadTask(String folder, String tag, ICallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeString(folder);
                    _data.writeString(tag);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(11, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setOnlyUseWifi(boolean onlyWifi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // A two-way call, so a reply parcel is obtained here and recycled alongside the
                // request.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    _data.writeInt(onlyWifi ? 1 : 0);
                    this.mRemote.transact(12, _data, _reply, 0);
                    // Rethrows a remote exception written into the reply. Without this call, a
                    // failure in the remote setter would pass silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOnlyUseWifi() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int written after the status header; a nonzero value means true.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
