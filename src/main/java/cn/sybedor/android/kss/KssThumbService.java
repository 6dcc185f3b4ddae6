package cn.sybedor.android.kss;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.sybedor.client.EkpSybedorApi;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thumbnails of remote pictures, cached as files under {cache}/thumb/{account}. getThumb answers
 * from the cache at once; a missing thumbnail is fetched in the background, and
 * ACTION_THUMB_LOADED tells where it was saved.
 */
public class KssThumbService extends IThumbService.Stub implements EventReceiver {
    private static final String LOG_TAG = "KssThumbService";

    private final EkpKssService mService;
    private long mMaxSize = 30L * 1024L * 1024L;
    private int mMaxCount = 300;
    private String mCacheDir;
    private boolean mExternal;
    private int mWidth = 240;
    private int mHeight = 240;
    /** Network type to whether thumbnails may be fetched on it; an unset type may. */
    private final SparseBooleanArray mNetworks = new SparseBooleanArray();
    private final HashSet mLoading = new HashSet();
    private Handler mHandler;

    KssThumbService(EkpKssService service) {
        mService = service;
    }

    @Override
    public synchronized void config(long maxSize, int maxCount, String cacheDir,
            boolean external, int width, int height) {
        mMaxSize = maxSize;
        mMaxCount = maxCount;
        mCacheDir = cacheDir;
        mExternal = external;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public synchronized void configNetwork(int type, boolean enable, boolean extra) {
        mNetworks.put(type, enable);
    }

    @Override
    public String getThumb(String path, int width, int height) {
        final int w = width > 0 ? width : mWidth;
        final int h = height > 0 ? height : mHeight;
        final String account = getAccount();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(account))
            return null;

        final File file = new File(getRoot(account), Uri.encode(path) + "_" + w + "x" + h);
        if (file.isFile() && file.length() > 0)
            return file.getAbsolutePath();

        final String key = file.getAbsolutePath();
        synchronized (mLoading) {
            if (!mLoading.add(key))
                return null;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    load(account, path, w, h, file);
                } finally {
                    synchronized (mLoading) {
                        mLoading.remove(key);
                    }
                }
            }
        });
        return null;
    }

    private void load(String account, String path, int w, int h, File file) {
        KssAccountService accounts = (KssAccountService) mService
                .getSubService(KssAccountService.class);
        EkpSybedorApi api = accounts == null ? null : accounts.getAccountClient(account);
        if (api == null || !isNetworkAllowed())
            return;

        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            api.downloadThumbnail(w, h, path, tmp.getPath(), null);
        } catch (Exception e) {
            Logger.logWarn(LOG_TAG, "Failed load thumb of " + path, e);
            tmp.delete();
            return;
        }
        if (tmp.length() > 0 && tmp.renameTo(file)) {
            trim();
            Intent intent = new Intent(EkpKssService.ACTION_THUMB_LOADED);
            intent.putExtra(EkpKssService.EXTRA_ACCOUNT, account);
            intent.putExtra(EkpKssService.EXTRA_PATH, path);
            intent.putExtra(EkpKssService.EXTRA_WIDTH, w);
            intent.putExtra(EkpKssService.EXTRA_HEIGHT, h);
            intent.putExtra(EkpKssService.EXTRA_DEST, file.getAbsolutePath());
            mService.sendBroadcast(intent);
        } else {
            tmp.delete();
        }
    }

    private synchronized boolean isNetworkAllowed() {
        ConnectivityManager cm = (ConnectivityManager) mService
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && mNetworks.get(info.getType(), true);
    }

    /**
     * Drops the least recently written thumbnails while the cache holds too many or too much.
     */
    private void trim() {
        List files = new ArrayList();
        File[] accounts = getCacheRoot().listFiles();
        long total = 0;
        if (accounts != null) {
            for (File dir : accounts) {
                File[] subs = dir.listFiles();
                if (subs != null) {
                    files.addAll(Arrays.asList(subs));
                }
            }
        }
        for (Object f : files)
            total += ((File) f).length();
        File[] sorted = (File[]) files.toArray(new File[files.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = sorted.length;
        for (int i = 0; i < sorted.length && (count > mMaxCount || total > mMaxSize); i++) {
            total -= sorted[i].length();
            count--;
            sorted[i].delete();
        }
    }

    private synchronized File getCacheRoot() {
        File base;
        if (!TextUtils.isEmpty(mCacheDir))
            base = new File(mCacheDir);
        else if (mExternal && mService.getExternalCacheDir() != null)
            base = mService.getExternalCacheDir();
        else
            base = mService.getCacheDir();
        return new File(base, "thumb");
    }

    private File getRoot(String account) {
        return new File(getCacheRoot(), account);
    }

    private String getAccount() {
        KssAccountService accounts = (KssAccountService) mService
                .getSubService(KssAccountService.class);
        return accounts == null ? null : accounts.getCurrentAccount();
    }

    private synchronized Handler getHandler() {
        if (mHandler == null) {
            HandlerThread t = new HandlerThread("Service-KssThumbService");
            t.start();
            mHandler = new Handler(t.getLooper());
        }
        return mHandler;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public synchronized void onDestroy() {
        if (mHandler != null) {
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public void onDataCleared(String account) {
    }

    @Override
    public void onLogined(String account) {
    }

    @Override
    public void onLogout(String account) {
    }

    @Override
    public long computeUserDataSize(String account) {
        return TextUtils.isEmpty(account) ? 0 : FileUtils.getSize(getRoot(account).getAbsolutePath());
    }

    @Override
    public void onClearUserData(String account, boolean bilater) {
        if (!TextUtils.isEmpty(account))
            FileUtils.deleteFile(getRoot(account).getAbsolutePath());
    }

    @Override
    public void onDeleteAccount(String account) {
        onClearUserData(account, true);
    }

    @Override
    public void getNeedHandleAction(Set output) {
    }

    @Override
    public void onReceiveAction(Intent intent) {
    }

    @Override
    public void onEventSent(Intent intent) {
    }

    @Override
    public void onCurrentAccountChanged(String oldOne, String curOne) {
    }

    @Override
    public void onReceiveEvent(EventReceiver sender, Intent intent) {
    }

    @Override
    public long needKeepService() {
        synchronized (mLoading) {
            return mLoading.isEmpty() ? 0 : -1;
        }
    }

    @Override
    public void onNetChanged() {
    }
}
