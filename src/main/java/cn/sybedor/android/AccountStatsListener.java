/*
 * Reports account lifecycle changes to statistics. A login calls Analytics.sendInBackground for
 * the account and also submits a login success event through the application. A logout submits an
 * exit event for the account that left, while deletion and switching of the current account are
 * ignored.
 */
package cn.sybedor.android;

import cn.sybedor.android.collect.Analytics;
import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.kss.IAccountListener;

class AccountStatsListener extends IAccountListener.Stub {
    final SybedorApplication application;
    AccountStatsListener(SybedorApplication application) {
        this.application = application;
    }
    
    @Override
    public void onLogined(String account) {
        Analytics.sendInBackground(application, account);
        application.addStatsListener(new AppInfoEvent(application
                .getApplicationContext(), account, "login",
                "state", "success"));
    }

    @Override
    public void onLogout(String lastAccount) {
        application.addStatsListener(new AppInfoEvent(application
                .getApplicationContext(), lastAccount,
                "exit", "state",
                "success"));
    }

    @Override
    public void onDeleteAccount(String account) {
    }

    @Override
    public void onCurrentAccountChanged(String lastAccount, String curAccount) {
    }
}
