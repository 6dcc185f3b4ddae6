/*
 * Base for sub-services of EkpKssService: every EventReceiver callback is a no-op or returns 0, so
 * a subclass overrides only the events it needs. The constructor takes the service's
 * ContentResolver, opens private SharedPreferences when a name is given, and can start a
 * HandlerThread whose Looper is passed to generateHandler. onDestroy quits that Looper. A subclass
 * that asks for the thread must override generateHandler, because the base version throws.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Set;

public abstract class AbsKssSubService implements EventReceiver {
    protected final EkpKssService mService;
    protected final ContentResolver mResolver;
    protected final SharedPreferences mPreferences;
    
    protected HandlerThread mHandlerThread;
    protected Handler mHandler;
    
    protected AbsKssSubService(
            EkpKssService service, 
            String preferences,
            boolean needHandleThread) {
        mService = service;
        mResolver = service.getContentResolver();
        
        // A null or empty name leaves mPreferences null, so subclasses must check it before use.
        if (!TextUtils.isEmpty(preferences)) {
            mPreferences = service.getSharedPreferences(
                    preferences, Context.MODE_PRIVATE);
        } else {
            mPreferences = null;
        }
        
        if (needHandleThread) {
            mHandlerThread = new HandlerThread(
                    "Service-" 
                    + getClass().getSimpleName());
            mHandlerThread.start();

            // This runs inside the base constructor, so an override sees its own subclass fields
            // still at their default values.
            mHandler = generateHandler(mHandlerThread.getLooper());
        } 
    }
    
    @Override
    public void onReceiveAction(Intent intent) {
        // no op
    }

    @Override
    public void getNeedHandleAction(Set actions) {
        // no op
    }

    @Override
    public long needKeepService() {
        return 0;
    }

    @Override
    public void onNetChanged() {
        // no op
    }

    @Override
    public void onCreate() {
        // no op
    }

    @Override
    public void onDestroy() {
        if (mHandlerThread != null) {
            // Looper.quit() drops messages still queued, and the thread ends once its current
            // message returns.
            mHandler = null;
            mHandlerThread.getLooper().quit();
            mHandlerThread = null;
        }
    }

    @Override
    public void onLogined(String account) {
        // no op
    }

    @Override
    public void onLogout(String account) {
        // no op
    }
    
    @Override
    public void onCurrentAccountChanged(String oldAccount, String newAccount) {
        // no op
    }

    @Override
    public void onDataCleared(String account) {
        // no op
    }
    
    @Override
    public void onClearUserData(String account, boolean clearUserFiles) {
        // no op
    }
    
    @Override
    public long computeUserDataSize(String account) {
        return 0;
    }
    
    @Override
    public void onDeleteAccount(String account) {
        // no op
    }
    
    /**
     * Throws by default, so a subclass that passes needHandleThread as true without overriding
     * this fails during construction.
     */
    protected Handler generateHandler(Looper looper) {
        throw new UnsupportedOperationException(
                "Not support generate main handle in this sub service");
    }
}
