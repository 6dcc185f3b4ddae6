/*
 * Callback contract for a component that follows the service lifecycle, account changes (login,
 * logout, switching, clearing or deleting data), broadcast actions, events from other receivers
 * and network changes.
 */
package cn.sybedor.android.kss;

import android.content.Intent;

import java.util.Set;

public interface EventReceiver {

    void onCreate();
    
    void onDestroy();
    
    void onDataCleared(String account);
    
    void onLogined(String account);
    
    void onLogout(String account);
    
    long computeUserDataSize(String account);
    
    void onClearUserData(String account, boolean bilater);
    
    void onDeleteAccount(String account);
    
    /**
     * The result comes back by adding entries to the caller's set, not through a return value.
     */
    void getNeedHandleAction(Set output);
    
    void onReceiveAction(Intent intent);
    
    void onEventSent(Intent intent);
    
    void onCurrentAccountChanged(String oldOne, String curOne);

    void onReceiveEvent(EventReceiver sender, Intent intent);
    


    long needKeepService();



    void onNetChanged();
    
}
