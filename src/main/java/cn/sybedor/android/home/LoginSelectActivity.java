/*
 * Offers a choice between sign-in and registration, both opened as LoginActivity with the isLogin
 * extra and request code 1. A RESULT_OK answer shows a success toast and closes this screen.
 * RESULT_OK is passed on only when this screen was started with the "send_file_login" action. Back
 * exits the app.
 */
package cn.sybedor.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.TitleBarStyle;

public class LoginSelectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the first two items added by the base class, which must add at least two.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setVisible(false);

        menuItem = menu.getItem(1);
        menuItem.setVisible(false);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both buttons use request code 1, so a sign-in and a registration that return RESULT_OK
        // are handled the same way; any other result leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            onLoginSuccess();
        }
    }

    private void onLoginSuccess() {
        // LoginActivity has opened the home screen itself; for "send_file_login" the result goes
        // back to the caller.
        if ("send_file_login".equals(getIntent().getAction())) {
            this.setResult(Activity.RESULT_OK);
        }
        showToast(getString(R.string.login_success));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app instead of returning to an earlier screen.
        exitApplication();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_select_login_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // The extra picks LoginActivity's mode: true opens sign-in and false, below, opens
                // registration.
                loginIntent.putExtra("isLogin", true);
                this.startActivityForResult(loginIntent, 1);
                break;

            case R.id.activity_select_login_register:
                Intent registerIntent = new Intent(this, LoginActivity.class);
                registerIntent.putExtra("isLogin", false);
                this.startActivityForResult(registerIntent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "LoginSelect";
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent action, int which) {
        return false;
    }

    @Override
    public boolean onDialogButtonClick(int which) {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_login;
    }

    @Override
    public int getServiceFlags() {
        return 0;
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Empty;
    }
}
