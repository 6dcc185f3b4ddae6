package cn.sybedor.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.sybedor.android.collect.CustomEvent;
import cn.sybedor.android.collect.PageEvent;
import cn.sybedor.android.home.MessageActivity;
import cn.sybedor.android.kss.EkpKssService;
import cn.sybedor.android.kss.IAccountService;
import cn.sybedor.android.kss.IActionService;
import cn.sybedor.android.kss.ILocalFileService;
import cn.sybedor.android.kss.ITransService;
import cn.sybedor.android.kss.ServiceActions;
import cn.sybedor.android.loader.LoaderHelper;
import cn.sybedor.android.lock.LockUtil;
import cn.sybedor.android.log.AbsReport;
import cn.sybedor.android.utils.PreferenceUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBar;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.log.Logger;

/**
 * Base of the app's screens: a title bar above the layout of getLayoutId(), the kss services the
 * bits of getServiceFlags() name (1 account, 2 action, 8 transfer, 16 local file; each bound
 * service is announced through onServiceEvent with its bit), toasts and a progress dialog that
 * may be called from any thread, the new-message notifications, and a page report each time the
 * screen is shown.
 */
public class BaseActivity extends Activity implements ActionBar.OnActionBarListener {

    private static final int[] SERVICE_FLAGS = { 1, 2, 8, 16 };
    private static final String[] SERVICE_ACTIONS = { ServiceActions.BIND_ACCOUNT,
            ServiceActions.BIND_ACTION, ServiceActions.BIND_TRANS, ServiceActions.BIND_LOCAL_FILE };

    /**
     * Options menu entries; LoginActivity hides the first three, LoginSelectActivity the first
     * two and SettingActivity the second.
     */
    private static final int[] MENU_TITLES = { R.string.menu_home, R.string.menu_settings,
            R.string.menu_feedback, R.string.menu_exit };
    private static final String[] MENU_TARGETS = { "cn.sybedor.android.home.HomeActivity",
            "cn.sybedor.android.setting.SettingActivity",
            "cn.sybedor.android.collect.FeedbackActivity", null };

    public String logTag = getClass().getSimpleName();

    public IAccountService accountService;
    public IActionService fileService;
    public ITransService transService;
    public ILocalFileService storeService;

    /**
     * Cleared while a message query runs; its callback sets it again.
     */
    boolean needSystemMsgCheck = true;
    boolean needCommonMsgCheck = true;

    private ActionBar titleBar;
    private ProgressDialog waitDialog;
    private LoaderHelper loaderHelper;
    private final ServiceLink[] serviceLinks = new ServiceLink[SERVICE_FLAGS.length];

    // ////////////////////////////////
    // hooks

    /**
     * The content layout under the title bar; 0 for none.
     */
    public int getLayoutId() {
        return 0;
    }

    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Back;
    }

    /**
     * The services to bind, as a sum of the bits in SERVICE_FLAGS.
     */
    public int getServiceFlags() {
        return 0;
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * A title bar item was clicked; position is its index among the items.
     */
    public boolean onActionMenuClick(ActionMenuEvent item, int position) {
        return false;
    }

    /**
     * The title bar's home (back) button was clicked. Returning false finishes the screen.
     */
    public boolean onHomeSelected(int id) {
        return false;
    }

    public boolean onDialogButtonClick(int which) {
        return false;
    }

    /**
     * The service of that bit is bound and its field set.
     */
    protected void onServiceEvent(int service) {
    }

    /**
     * Screens that return false never show the lock screen on their own.
     */
    protected boolean isLockEnabled() {
        return true;
    }

    /**
     * Screens that need a signed-in account check its session and its messages.
     */
    protected boolean isAccountRequired() {
        return true;
    }

    // ////////////////////////////////
    // title bar

    public ActionBar getTitleBar() {
        return titleBar;
    }

    /**
     * Shows item on the title bar under id; its clicks reach onActionMenuClick.
     */
    public void addActionBarItem(ActionMenuEvent item, int id) {
        titleBar.addItem(item, id);
    }

    public void removeActionBarItem(ActionMenuEvent item) {
        titleBar.removeItem(item);
    }

    public void setHomeIcon(int drawableRes) {
        titleBar.getLeftActionItem().setImageResource(drawableRes);
    }

    @Override
    public void onActionBarItemClicked(ActionMenuEvent item, int position) {
        if (position == ActionBar.HOME_ITEM) {
            if (!onHomeSelected(position)) {
                finish();
            }
        } else {
            onActionMenuClick(item, position);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    // ////////////////////////////////
    // account

    /**
     * The signed-in account's name, or "" when the account service cannot tell.
     */
    public String getCurrentAccount() {
        try {
            return SybedorApplication.getInstance().getAccountService().getCurrentAccount();
        } catch (Exception e) {
            Logger.warnWithThrowable(logTag, e);
            return "";
        }
    }

    public boolean isAccountLogined(String account) {
        try {
            return SybedorApplication.getInstance().getAccountService().isLogined(account);
        } catch (Exception e) {
            Logger.warnWithThrowable(logTag, e);
            return false;
        }
    }

    /**
     * Opens the sign-in screen over the others, finishing this one if asked.
     */
    void redirectToLogin(boolean finish) {
        Intent intent = new Intent();
        intent.setClassName(this, "cn.sybedor.android.home.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    public void exitApplication() {
        finishAffinity();
    }

    // ////////////////////////////////
    // services

    /**
     * Binds each service getServiceFlags() names that is not bound yet.
     */
    public void startServiceConnection() {
        int flags = getServiceFlags();
        for (int i = 0; i < SERVICE_FLAGS.length; i++) {
            if ((flags & SERVICE_FLAGS[i]) != 0 && serviceLinks[i] == null) {
                serviceLinks[i] = new ServiceLink(SERVICE_FLAGS[i]);
                bindService(new Intent(SERVICE_ACTIONS[i]).setClass(this, EkpKssService.class),
                        serviceLinks[i], Context.BIND_AUTO_CREATE);
            }
        }
    }

    private class ServiceLink implements ServiceConnection {
        final int flag;

        ServiceLink(int flag) {
            this.flag = flag;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            switch (flag) {
                case 1:
                    accountService = IAccountService.Stub.asInterface(service);
                    break;
                case 2:
                    fileService = IActionService.Stub.asInterface(service);
                    break;
                case 8:
                    transService = ITransService.Stub.asInterface(service);
                    break;
                default:
                    storeService = ILocalFileService.Stub.asInterface(service);
                    break;
            }
            onServiceEvent(flag);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Checks the signed-in account's session, sending the user to sign in when it has expired,
     * and posts a notification for a system or common message newer than the one last read.
     */
    public void onCreateFinished() {
        SybedorApplication app = SybedorApplication.getInstance();
        if (!isAccountRequired() || !app.isAccountServiceBound()) {
            return;
        }
        try {
            IAccountService service = app.getAccountService();
            String account = service.getCurrentAccount();
            if (!service.isLogined(account)) {
                return;
            }
            service.updateUserInfo(account, new SessionErrorCallback(this));
            // The id of the message last read; the query asks for the first one after it.
            PreferenceUtils prefs = PreferenceUtils.forAccount(this, account);
            Intent intent = new Intent(this, MessageActivity.class);
            if (needSystemMsgCheck) {
                needSystemMsgCheck = false;
                int msgId = prefs.getInt("system_message", 0);
                service.getLastSystemMsg(account, msgId,
                        new SystemMessageCallback(this, msgId, new Intent(intent)));
            }
            if (needCommonMsgCheck) {
                needCommonMsgCheck = false;
                int msgId = prefs.getInt("common_message", 0);
                service.getLastCommonMsg(account, msgId,
                        new CommonMessageCallback(this, msgId, intent));
            }
        } catch (Exception e) {
            Logger.warnWithThrowable(logTag, e);
        }
    }

    public SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public LoaderHelper getLoaderHelper() {
        if (loaderHelper == null) {
            loaderHelper = new LoaderHelper(this);
        }
        return loaderHelper;
    }

    // ////////////////////////////////
    // messages, callable from any thread

    public void showToast(String text) {
        showToast(text, android.widget.Toast.LENGTH_SHORT);
    }

    public void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SybedorApplication.getInstance().getDataManager().showToast(text, duration);
            }
        });
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showTip(int messageRes) {
        showToast(getString(messageRes));
    }

    public void showNetworkUnavailable() {
        showToast(getString(R.string.network_unavailable));
    }

    public void showNetworkError() {
        showToast(getString(R.string.networkerror));
    }

    public void showStorageUnavailable() {
        showToast(getString(R.string.sdcard_invalid));
    }

    public void showProgressDialog(final int messageRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog(BaseActivity.this);
                    waitDialog.setCancelable(false);
                }
                waitDialog.setMessage(getString(messageRes));
                waitDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void reportEvent(AbsReport event) {
        SybedorApplication.getInstance().addStatsListener(event);
    }

    /**
     * Reports a user action of the account to the stats store.
     */
    public void recordEvent(String account, String event, String... params) {
        SybedorApplication.getInstance().addStatsListener(
                new CustomEvent(this, account, event, params));
    }

    // ////////////////////////////////
    // override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActionBar(this, getTitleBarStyle());
        titleBar.setOnActionBarListener(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (getLayoutId() != 0) {
            getLayoutInflater().inflate(getLayoutId(), root, true);
        }
        setContentView(root);
        startServiceConnection();
    }

    /**
     * Reports the screen's page to the stats store, then: coming back to a screen after 5 s or more
     * away from the app shows the lock screen, when the account has a lock and the screen does not
     * opt out.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SybedorApplication.getInstance().addStatsListener(
                new PageEvent(getCurrentAccount(), getPageName(), getPageName()));
        if (isLockEnabled()) {
            LockUtil.checkAndLock(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isLockEnabled()) {
            LockUtil.scheduleLock(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        for (ServiceLink link : serviceLinks) {
            if (link != null) {
                unbindService(link);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String target = MENU_TARGETS[item.getItemId()];
        if (target == null) {
            exitApplication();
        } else {
            startActivity(new Intent().setClassName(this, target));
        }
        return true;
    }
}
