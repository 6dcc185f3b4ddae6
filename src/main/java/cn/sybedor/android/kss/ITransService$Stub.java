/*
 * Receiving side of the transfer-task interface. It is an abstract Binder whose onTransact turns
 * each numbered transaction back into a call on the abstract methods a subclass supplies.
 * Arguments are read in exactly the order the proxy wrote them, after enforceInterface checks the
 * token. asInterface hands callers either the local object itself, when it lives in the same
 * process, or a proxy around the remote binder.
 */
package cn.sybedor.android.kss;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ITransService$Stub extends Binder implements ITransService {
    private static final String DESCRIPTOR = "cn.sybedor.android.kss.ITransService";

    /**
     * A null binder yields null. queryLocalInterface finds the object registered through
     * attachInterface in the constructor, so in-process callers skip parceling. Any other result,
     * including an object of the wrong type, gets wrapped in a new proxy.
     */
    public static ITransService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof ITransService)) {
            return new ITransService$Stub$Proxy(obj);
        }
        return (ITransService) iin;
    }

    public ITransService$Stub() {
        // Registers this object under the descriptor. Without this, asInterface would wrap even a
        // local instance in a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only case 12 uses this flag. It starts true and flips to false when the sent int is 0,
        // so any nonzero value means enabled.
        boolean enabled = true;
        switch (code) {
            // Cases 1 to 11 are one-way. They write nothing to reply and return true once the
            // method has run.
            case 1:
                data.enforceInterface(DESCRIPTOR);
                addUploadTask(data.readString(), data.readString(), data.createStringArray(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                addDownloadTask(data.readInt() != 0, data.readString(), (TransInfo[]) data.createTypedArray(TransInfo.CREATOR), data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                removeTask(data.readInt() != 0, data.readString(), data.readInt(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                pauseTask(data.readString(), data.readInt(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                resumeTask(data.readString(), data.readInt(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                removeAllTask(data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                pauseAllTask(data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                resumeAllTask(data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                removeAllFinishedTask(data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                removeAllNotFinishedTask(data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                checkDownloadTask(data.readString(), data.readString(), ICallback$Stub.asInterface(data.readStrongBinder()));
                return true;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() == 0) {
                    enabled = false;
                }
                setOnlyUseWifi(enabled);
                // The status header must come before any result, since the proxy calls
                // readException before reading a value.
                reply.writeNoException();
                return true;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                boolean result = isOnlyUseWifi();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            // INTERFACE_TRANSACTION
            case 1598968902:
                // Answers the descriptor query without calling enforceInterface, since that
                // request carries no token.
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes go to Binder, which handles its own system transactions and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
