/*
 * Holds process-wide state: a static instance, the account and thumbnail service bindings, the
 * statistics store, a toast helper and wpsReceiver for file close and save actions.
 * attachBaseContext records the instance and detects whether this is a secondary process. onCreate
 * then starts and binds EkpKssService only in the main process, while every process builds the
 * helpers and registers the receiver. onTerminate undoes the bindings, the service start and the
 * receiver registration.
 */
package cn.sybedor.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.sybedor.android.app.AccountEvent;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.EkpKssService;
import cn.sybedor.android.kss.IAccountListener;
import cn.sybedor.android.kss.IAccountService;
import cn.sybedor.android.kss.IThumbService;
import cn.sybedor.android.kss.ServiceActions;
import cn.sybedor.android.log.AbsReport;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.log.ReportStore;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.storage.ImageLoader;
import cn.sybedor.android.utils.ContextHolder;
import cn.sybedor.android.wps.WPSReceiver;
import cn.sybedor.android.wps.WpsHelper;

import java.util.List;

public class SybedorApplication extends AccountEvent {
    private static SybedorApplication instance;
    private ToastHelper dataManager;

    private ReportStore statsManager;
    private WPSReceiver wpsReceiver;
    private boolean isRemoteProcess = false;
    
    ImageLoader thumbCache;
    IThumbService thumbService;
    
    boolean accountBound = false;
    IAccountService accountService;
    
    private ServiceConnection thumbConnection = new ThumbServiceConnection(this);
    private ServiceConnection accountConnection = new AccountServiceConnection(this);
    
    IAccountListener accountListener = new AccountStatsListener(this);

    /**
     * Throws while instance is still null, that is, before attachBaseContext has run.
     */
    public static SybedorApplication getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"Not support calling this, before create app or after terminate app.");
		else
			return instance;
	}
	
    private void registerWpsReceiver() {
        wpsReceiver = new WPSReceiver();
        IntentFilter mFilter04 = new IntentFilter();
        mFilter04.addAction("cn.wps.moffice.file.close");
        mFilter04.addAction("cn.wps.moffice.file.save");
        registerReceiver(wpsReceiver, mFilter04);
    }

    /**
     * Finds this pid among the running processes; a process name other than the package name marks
     * a secondary process. If no entry matches, isRemoteProcess stays false.
     */
    private void detectProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        ActivityManager.RunningAppProcessInfo myProcess = null;
        for (ActivityManager.RunningAppProcessInfo pi : pis) {
            if (pid == pi.pid) {
                myProcess = pi;
                break;
            }
        }
        
        if (null != myProcess) {
            isRemoteProcess = 
                    !TextUtils.equals(myProcess.processName, getPackageName());
            Logger.logVerbose("KssApp",
                    "Process: " + myProcess.processName + " started");
        }
    }

    
    /**
     * Returns an empty string when the thumbnail service is not bound yet or the remote call
     * throws; otherwise it returns whatever getThumb gives for the path.
     */
    public String getThumbUrl(String path){
        String url = "";
        IThumbService service = thumbService;
        if (service == null) {
            return url;
        }
        try {
            url = service.getThumb(path, -1 ,-1);
        } catch (RemoteException e) {
            Logger.logWarn("KssApp", e);
        }
        return url;
    }
    
	/**
	 * Relies on onCreate having set statsManager; a call made before that fails with a
	 * NullPointerException.
	 */
	public void addStatsListener(AbsReport event) {
        statsManager.submit(event);
	}

    public void addWpsListener(WpsHelper wpsListener) {
        wpsReceiver.addListener(wpsListener);
    }

    /**
     * Builds the loader once, on the first call after thumbService is available; before that it
     * returns null.
     */
    public ImageLoader getThumbCache() {
        if (thumbCache == null && thumbService != null) {
            thumbCache = new ImageLoader(
                    getApplicationContext(), thumbService);
        }
        return thumbCache;
    }
    
    /**
     * Returns the cached service at once. Otherwise, if accountBound is true, it binds again and
     * polls every 50 ms until accountService is set; if accountBound is false, it throws
     * IllegalStateException.
     */
    public synchronized IAccountService getAccountService() {
        if (null != accountService) {
            return accountService;
        }
        
        if (accountBound) {
            bindService(new Intent(ServiceActions.ACTION_ACCOUNT).setClass(this, EkpKssService.class), accountConnection, 
                    Context.BIND_AUTO_CREATE);
            
            while(null == accountService) {
                try {
                    // wait releases this object's lock, so isAccountServiceBound and other
                    // synchronized calls can run while this thread loops. The loop ends only when
                    // the field is non-null, so it blocks for as long as no connection sets it.
                    wait(50);
                } catch (InterruptedException e) {
                }
            }
        } else {
            throw new IllegalStateException("account service is null");
        }
        
        return accountService;
    }
    
    public synchronized boolean isAccountServiceBound() {
        return null != accountService;
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // Runs before onCreate, so isRemoteProcess is known when onCreate decides whether to start
        // services.
        detectProcess();
    }

    public ToastHelper getDataManager() {
        return dataManager;
    }

    @Override
    public void onCreate() {
        Logger.logVerbose("KssApp", "Application Created.");
        super.onCreate();
        ContextHolder.setContext(this);

        EkpKssProvider.initAuthority(this, EkpKssProvider.class);
        // Only the main process starts EkpKssService, binds to it for the account and thumbnail
        // actions, and sets up CacheManager.
        if (!isRemoteProcess) {
            startService(new Intent(this, EkpKssService.class)
                    .setAction(EkpKssService.ACTION_MAIN));

            bindService(new Intent(ServiceActions.ACTION_ACCOUNT).setClass(this, EkpKssService.class),
                    accountConnection,
                    Context.BIND_AUTO_CREATE);
            bindService(new Intent(ServiceActions.ACTION_THUMB).setClass(this, EkpKssService.class),
                    thumbConnection, Context.BIND_AUTO_CREATE);

            CacheManager.setContext(this);
        }
        
        dataManager = new ToastHelper(this);
        statsManager = ReportStore.getInstance(this);
        registerWpsReceiver();
    }
    
    @Override
    public void onTerminate() {
        unbindService(thumbConnection);
        unbindService(accountConnection);
        Intent service = new Intent(this, EkpKssService.class)
                .setAction(EkpKssService.ACTION_MAIN);
        stopService(service);

        unregisterReceiver(wpsReceiver);

        super.onTerminate();
    }
}
