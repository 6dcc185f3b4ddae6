/*
 * Attaches the thumbnail service to the application when the binding arrives. It configures the
 * service's cache and network settings and wraps it in an ImageLoader stored as the application's
 * thumbCache. On disconnect the loader is released before both references are cleared.
 */
package cn.sybedor.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.sybedor.android.log.Logger;
import cn.sybedor.android.kss.IThumbService;
import cn.sybedor.android.storage.ImageLoader;

/**
 * ServiceConnection to connect to KssService
 * 
 */
/* package */class ThumbServiceConnection implements ServiceConnection {

    final SybedorApplication application;

    /* package */ThumbServiceConnection(SybedorApplication application) {
        this.application = application;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // The binder is used only when its interface descriptor matches IThumbService's class
            // name; any other binder leaves the application untouched.
            if (service.getInterfaceDescriptor().equals(
                    IThumbService.class.getName())) {
                application.thumbService = IThumbService.Stub
                        .asInterface(service);

                // The first argument is computed in long arithmetic: 30 × 1024 × 1024 =
                // 31,457,280. The last two arguments are 240 and 240.
                application.thumbService.config(/* 30M */
                30L * 1024L * 1024L,
                300, null, false,
                /* 240*240 */
                240,
                240);

                // Config network:
                application.thumbService.configNetwork(
                        2, true, false
                        );
                application.thumbService.configNetwork(
                        0, true, true
                        );

                // tworzenie ImageLoader
                application.thumbCache = new ImageLoader(
                        application.getApplicationContext(),
                        application.thumbService
                        );
            }
        } catch (RemoteException e) {
            // A RemoteException partway through can leave thumbService assigned while thumbCache
            // stays unset.
            Logger.logWarn("KssApp", "Connect to KssService failed.", e);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The cache is released and cleared before thumbService is dropped, so it is not left
        // holding a dead service.
        if (application.thumbCache != null) {
            application.thumbCache.release();
            application.thumbCache = null;
        }
        application.thumbService = null;
    }

}
