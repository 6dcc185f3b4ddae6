/*
 * Client side of a cross-process transfer-task interface. Each method packs its arguments into a
 * Parcel in a fixed order, tags it with the interface descriptor and sends it over the wrapped
 * IBinder under a numbered transaction code. The receiving onTransact reads the same fields in the
 * same order for each code, so argument order, types and codes here must stay in step with that
 * dispatcher. Eleven task methods (codes 1 to 11) are sent one-way and do not wait for the remote
 * method to run. Only the Wi-Fi setting pair (codes 12 and 13) waits for a reply and reads back an
 * exception status or a result.
 */
package cn.sybedor.android.kss;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ITransService$Stub$Proxy implements ITransService {
    /**
     * Remote binder that every call goes through. It is set once by the constructor and returned
     * by asBinder, so the proxy hands out the remote object rather than itself.
     */
    private IBinder mRemote;

    ITransService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Same descriptor string that each call writes as its interface token. It is not an override
     * and nothing in this class calls it.
     */
    public String getInterfaceDescriptor() {
        return "cn.sybedor.android.kss.ITransService";
    }

    @Override
    public void addUploadTask(String dirPath, String rootPath, String[] filepathes, ICallback callBack) throws RemoteException {
        // Parcel.obtain draws from a shared pool, which is why the parcel is recycled in the
        // finally block even when transact throws.
        Parcel _data = Parcel.obtain();
        try {
            // This must be the first value written, because the receiver calls enforceInterface
            // before reading anything else and rejects the call if the token differs.
            _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
            _data.writeString(dirPath);
            _data.writeString(rootPath);
            // A null array is written as a length of -1 and comes back as null from
            // createStringArray, so null and empty stay distinct on the other side.
            _data.writeStringArray(filepathes);
            // A null callback is sent as a null binder instead of failing here, which keeps the
            // slot present for the receiver's readStrongBinder.
            _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
            // With FLAG_ONEWAY and no reply parcel, the call returns without waiting for the
            // remote method. Neither a result nor an exception thrown there reaches the caller; a
            // RemoteException here only reflects a failure to send.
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
            // Booleans travel as ints, with true as 1 and false as 0. The receiver treats any
            // nonzero value as true, so isAuto=true is read back as readInt()=1, 1 != 0, true.
            if (isAuto) {
                i = 1;
            }
            _data.writeInt(i);
            _data.writeString(dirPath);
            // Flag 0 writes each TransInfo plainly. The receiver rebuilds the array with
            // TransInfo.CREATOR, so each element must write exactly what that creator reads.
            _data.writeTypedArray(infos, 0);
            _data.writeString(tag);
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
            // mode is passed through as a plain int, and the transport gives it no meaning.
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
        // Unlike the task calls, this one waits for the remote side, so a reply parcel is needed
        // to carry back the exception status.
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("cn.sybedor.android.kss.ITransService");
            _data.writeInt(onlyWifi ? 1 : 0);
            this.mRemote.transact(12, _data, _reply, 0);
            // Rethrows an exception the remote side recorded in the reply. When there is no error,
            // it just consumes the status header.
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
            // The result follows the status header. Any nonzero int maps to true, matching
            // reply.writeInt(result ? 1 : 0) on the remote side.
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
