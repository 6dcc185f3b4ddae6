/*
 * Serves as both the sign-in and the registration screen, chosen by the isLogin extra read in
 * onCreate. onCreate reads the extras before initViews, which prefills the username, builds the
 * suggestion list and sets the texts for the mode. The button checks input locally, then login or
 * doRegister starts the service call on a new thread. Their overridden done methods dismiss the
 * progress dialog and hand UI work to runnables through runOnUiThread. A successful login finishes
 * with RESULT_OK and opens HomeActivity unless the intent action is "send_file_login"; back and
 * the action menu leave the app through exitApplication.
 */
package cn.sybedor.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.collect.Analytics;
import cn.sybedor.android.collect.AppInfoEvent;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.android.utils.StringUtils;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.client.errors.ApiException;
import com.sybedor.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    AutoCompleteTextView usernameEdit;
    EditText passwordEdit;
    private Button loginButton;
    /**
     * true for sign-in, false for registration. onCreate sets it from the intent before initViews
     * reads it, so the field default only matters when the extra is absent.
     */
    private boolean isLogin = true;
    /**
     * Intent action, possibly null; login compares it with "send_file_login" to decide whether to
     * open the home screen.
     */
    String action;

    private void initViews() {
        this.usernameEdit = (AutoCompleteTextView) this.findViewById(R.id.edittext_username);
        this.passwordEdit = (EditText) this.findViewById(R.id.edittext_password);
        this.loginButton = (Button) this.findViewById(R.id.button_login);
        this.loginButton.setOnClickListener(this);
        String userId = getCurrentAccount();
        // Only sign-in mode prefills the last account; registration starts with an empty field.
        if (isLogin && StringUtils.isNotEmpty(userId)) {
            this.usernameEdit.setText(userId);
            // Puts the cursor after the prefilled name so typing appends to it.
            this.usernameEdit.setSelection(userId.length());
        }
        initAccountInput();
        updateModeViews();
        getTitleBar().setVisibility(View.GONE);
    }

    /**
     * The password is trimmed too, so leading or trailing spaces never reach the service. The
     * checks stop at the first failure, each with its own toast, and the network is checked last.
     */
    private void submitLogin() {
        String userId = this.usernameEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();
        if (userId.trim().length() <= 0) {
            showToast(this.getString(R.string.login_username_empty));
        } else if (password.trim().length() <= 0) {
            showToast(this.getString(R.string.login_password_empty));
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            login(userId, password);
        } else {
            showToast(this.getString(R.string.network_unavailable));
        }
    }

    /**
     * Checks run in this order: empty name, empty password, email format, password length, then
     * network. Only the first failure is shown.
     */
    private void submitRegister() {
        String userId = this.usernameEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();

        if (userId.trim().length() <= 0) {
            showToast(this.getString(R.string.login_username_empty));
        } else if (password.trim().length() <= 0) {
            showToast(this.getString(R.string.login_password_empty));
        } else if (!isEmailValid(userId)) {
            showToast(this.getString(R.string.register_userid_not_email));
        } else if (password.length() < 6 || password.length() > 32) {
            showToast(this.getString(R.string.register_password_length_error));
        } else if (password.length() == 0) {
            showToast(this.getString(R.string.login_password_empty));
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            doRegister(userId, password);
        } else {
            showToast(this.getString(R.string.network_unavailable), Toast.LENGTH_SHORT);
        }
    }

    private void updateModeViews() {
        final TextView registerIdTitle = (TextView) findViewById(R.id.activity_login_register_id_title);
        final TextView registerIdLegal = (TextView) findViewById(R.id.activity_login_register_id_legal);
        if (isLogin) {
            registerIdLegal.setVisibility(View.GONE);
            registerIdTitle.setVisibility(View.GONE);
            loginButton.setText(R.string.login);
            setTitle(getString(R.string.login_sybedor));
            usernameEdit.setHint(R.string.textview_username);
            passwordEdit.setHint(R.string.textview_password);
        } else {
            registerIdLegal.setVisibility(View.VISIBLE);
            registerIdTitle.setVisibility(View.VISIBLE);
            // Without LinkMovementMethod the links in the legal HTML text would show but not
            // respond to taps.
            registerIdLegal.setMovementMethod(LinkMovementMethod.getInstance());
            registerIdLegal.setText(Html.fromHtml(getString(R.string.press_register_agree_legal)));
            loginButton.setText(R.string.register);
            setTitle(getString(R.string.register_sybedor));
            usernameEdit.setHint(R.string.textview_username_register);
            passwordEdit.setHint(R.string.textview_password_register);
        }
    }

    private void initAccountInput() {
        // Must fill suggestions before the adapter is built over that list.
        loadAccountSuggestions();

        final ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, R.layout.ui_dropdown_item_1line, suggestions);
        usernameEdit.setAdapter(autoAdapter);

        autoAdapter.notifyDataSetChanged();
        usernameEdit.addTextChangedListener(usernameWatcher);
        usernameEdit.setDropDownBackgroundResource(R.drawable.image_background_autocomplete);
        usernameEdit.setOnClickListener(new AccountDropDownClickListener(this));
        usernameEdit.setOnItemClickListener(new AccountItemClickListener(this));
    }

    /**
     * Both lists hold StringBuilder entries in raw lists; the dropdown shows their text.
     */
    List suggestions = new ArrayList();
    List savedAccounts = new ArrayList();
    private TextWatcher usernameWatcher = new AccountTextWatcher(this);

    private void loadAccountSuggestions() {
        // Saved accounts are offered only in sign-in mode. Mail suffixes are added in both modes,
        // after any saved accounts.
        if (isLogin) {
            try {
                Bundle getMailList = SybedorApplication.getInstance()
                        .getAccountService().getAccountList();
                List mailList = getMailList.getStringArrayList("extra_account_list");
                if (mailList != null) {
                    Iterator it = mailList.iterator();
                    while (it.hasNext()) {
                        String emaillId = (String) it.next();
                        // Null or empty entries from the stored list are skipped.
                        if (StringUtils.isNotEmpty(emaillId)) {
                            savedAccounts.add(new StringBuilder(emaillId));
                        }
                    }
                }
            } catch (Exception e) {
                // A failed lookup is only logged. Accounts read so far are kept, and the suffix
                // entries are still added below.
                Logger.warnWithThrowable("LoginActivity", e);
            }
            suggestions.addAll(savedAccounts);
        }

        final String[] mailSuffixs = getResources().getStringArray(R.array.array_suppotedmail);

        for (int i = 0; i < mailSuffixs.length; i++) {
            // Each supported suffix becomes an entry prefixed with @; for example, example.com
            // becomes "@example.com".
            suggestions.add(new StringBuilder("@").append(mailSuffixs[i]));
        }
    }

    void login(String userId, String password) {
        try {
            Analytics.recordEvent(this, "login_sybedor");
            showProgressDialog(R.string.login_description);
            // The callback runs on a new thread. Inside done, this is the callback object, not the
            // activity, which is why the Intent names LoginActivity.this.
            new Thread(new LoginCallback(this, userId, password) {

                public void done(Result result) {
                    dismissProgressDialog();
                    Throwable ex = result.getError();
                    if (ex == null) {

                        // The result is set before finish, so a caller such as LoginSelectActivity
                        // with request code 1 receives RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                        // TextUtils.equals treats a null action as different, so a launch with no
                        // action still opens the home screen.
                        if (!TextUtils.equals(action, "send_file_login")) {
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            LoginActivity.this.startActivity(intent);
                        }
                    } else {
                        reportEvent(new AppInfoEvent(getApplicationContext(), getCurrentAccount(), "login", "state", "fail", "detail", ex.getLocalizedMessage()));
                        // Here this is the LoginCallback instance passed to the runnable, not the
                        // activity.
                        runOnUiThread(new LoginFailureRunnable(this, result));
                    }
                }
            }).start();
        } catch (Exception e) {
            // Catches only failures to start the call; errors from the call itself arrive in done.
            dismissProgressDialog();
            Logger.warnWithThrowable("LoginActivity", e);
        }
    }

    private void doRegister(String userId, String password) {

        try {
            Analytics.recordEvent(this, "register");
            showProgressDialog(R.string.register_description);
            new Thread(new RegisterCallback(this, userId, password) {
                @Override
                public void done(Result result) {
                    dismissProgressDialog();
                    Throwable throwable = result.getError();
                    if (throwable == null) {
                        // As in login, this is the RegisterCallback instance, not the activity.
                        runOnUiThread(new LoginAfterRegisterRunnable(this));
                    } else if (throwable instanceof ApiException) {
                        int errCode = ((ApiException) throwable).getErrorCode();
                        // Code 34 is the one mapped to the email-exists message. Every other
                        // ApiException code, and every other error type, gets the generic failure
                        // text.
                        if (errCode == 34) {
                            showMessage(getString(R.string.register_failed_email_exist));
                        } else {
                            showMessage(getString(R.string.register_failed));
                        }
                    } else {
                        showMessage(getString(R.string.register_failed));
                    }
                }
            }).start();
        } catch (Exception e) {
            dismissProgressDialog();
            Logger.warnWithThrowable("LoginActivity", e);
        }
    }


    /**
     * Callable from the worker thread that runs done in login and doRegister, since runOnUiThread
     * moves the display onto the UI thread.
     */
    public void showMessage(String msg) {
        runOnUiThread(new LoginErrorRunnable(this, msg));
    }

    void showLoginError(String msg) {
        showToast(msg);
    }

    /**
     * 验证email格式是否正确
     *
     * @param userId 注册时候的email
     * @return 是否正确，true是合法的格式，false格式不合法
     */
    private static boolean isEmailValid(String userId) {
        String emailPattern =
                "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return userId.matches(emailPattern);
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent action, int which) {
        // Any action menu item acts as back, which here exits the application.
        this.onBackPressed();
        return false;
    }

    @Override
    public boolean onDialogButtonClick(int which) {
        switch (which) {
            // Only the positive button acts, by leaving through onBackPressed.
            case DialogInterface.BUTTON_POSITIVE:
                this.onBackPressed();
                break;
            default:
                break;
        }

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both values are read before initViews, which depends on isLogin for prefilling,
        // suggestions and texts.
        isLogin = this.getIntent().getBooleanExtra("isLogin", true);
        action = this.getIntent().getAction();
        this.initViews();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app through exitApplication instead of returning to an earlier screen.
        exitApplication();
    }

    @Override
    protected String getPageName() {
        return "Login";
    }

    @Override
    public void onClick(View view) {
        InputMethodManager methodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = this.getCurrentFocus();
        // The keyboard is hidden before any button work, and only when some view has focus to
        // supply a window token.
        if (focusView != null) {
            methodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        switch (view.getId()) {
            case R.id.button_login:
                if (isLogin) {
                    submitLogin();
                } else {
                    submitRegister();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on the base class having added at least three items; getItem throws for an index
        // that does not exist.
        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Empty;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public int getServiceFlags() {
        return 1;
    }
}
