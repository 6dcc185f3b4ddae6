/*
 * Connects the application to the account service and wires up the application's shared state once
 * the binding arrives. On connect it stores the service interface and sets the bound flag on the
 * application. It then records a "start" stats event carrying the current account and wakes a
 * thread waiting on the application's monitor. Next it registers the application's account
 * listener and starts background analytics sending. On disconnect only the stored interface is
 * cleared.
 */
package cn.sybedor.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.collect.Analytics;
import cn.sybedor.android.log.Logger;
import cn.sybedor.android.kss.IAccountService;

/**
 * ServiceConnection to connect to AccountService
 * 
 */
/* package */class AccountServiceConnection implements ServiceConnection {

    final SybedorApplication application;

    /* package */AccountServiceConnection(SybedorApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        application.accountBound = true;
        // The service interface must be assigned before the calls below, because each of them goes
        // through application.accountService.
        application.accountService = IAccountService.Stub.asInterface(service);
        try {
            application
                    .addStatsListener(new AppInfoEvent(application
                            .getApplicationContext(), application.accountService
                            .getCurrentAccount(), "start"));
            // Object.notify must be called while holding the application's monitor, otherwise it
            // throws IllegalMonitorStateException; it wakes at most one waiting thread.
            synchronized (application) {
                application.notify();
            }
        } catch (Exception e) {
            // ignored
        }

        try {
            application.accountService
                    .registAccountListener(application.accountListener);
        } catch (RemoteException e) {
            Logger.warnWithThrowable("KssApp", e);
        }
        // Send data in background
        Analytics.sendInBackground(application, null);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // accountBound is left as it was, so code that reads it still sees true after the service
        // drops.
        application.accountService = null;
    }

}
