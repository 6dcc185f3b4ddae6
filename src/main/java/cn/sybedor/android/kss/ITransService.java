package cn.sybedor.android.kss;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder contract for the transfer service. All task calls are one-way and report back only
 * through the ICallback. Only the Wi-Fi setting calls wait for the service, so only they can
 * return a value or rethrow its exception.
 */
public interface ITransService extends IInterface {
    public void addDownloadTask(boolean isAuto, String dirPath, TransInfo[] infos, String tag, ICallback callback) throws RemoteException;

    public void addUploadTask(String dirPath, String rootPath, String[] filepathes, ICallback callBack) throws RemoteException;

    public void checkDownloadTask(String path, String tag, ICallback callback) throws RemoteException;

    public boolean isOnlyUseWifi() throws RemoteException;

    public void pauseAllTask(String token, ICallback callback) throws RemoteException;

    public void pauseTask(String path, int mode, ICallback callback) throws RemoteException;

    public void removeAllFinishedTask(String token, ICallback callback) throws RemoteException;

    public void removeAllNotFinishedTask(String token, ICallback callback) throws RemoteException;

    public void removeAllTask(String token, ICallback callback) throws RemoteException;

    public void removeTask(boolean isAuto, String path, int mode, ICallback callback) throws RemoteException;

    public void resumeAllTask(String token, ICallback callback) throws RemoteException;

    public void resumeTask(String path, int mode, ICallback callback) throws RemoteException;

    public void setOnlyUseWifi(boolean onlyWifi) throws RemoteException;
}
