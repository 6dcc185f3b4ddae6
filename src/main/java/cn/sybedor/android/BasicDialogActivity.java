/*
 * Base for dialog-styled activities that share one layout with a title, three optional buttons, a
 * text area and a custom view container. onCreate inflates that layout, caches the views and
 * widens the window to 94% of the display width. Subclasses then fill the dialog through the
 * protected setters. Those setters rely on the cached views, so they work only after onCreate has
 * run.
 */
package cn.sybedor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sybedor.e.R;

import com.sybedor.log.Logger;

/**
 * Basic dialog activity
 * 
 */
public abstract class BasicDialogActivity extends BaseActivity {

    private TextView titleView;
    private Button leftButton;
    private Button centerButton;
    private Button rightButton;
    private FrameLayout customContainer;
    private TextView contentView;

    // /////////////////////////////////
    // ui utils

    private void setupButton(Button btn, String text, View.OnClickListener l) {
        // Null or empty text hides the button with GONE, so it takes no space in the row.
        // Otherwise the button is shown and its text and listener are replaced.
        if (!TextUtils.isEmpty(text)) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
            btn.setOnClickListener(l);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception from the lookup is logged, and the empty string is returned in its place. That
     * includes a service that has not been obtained yet.
     */
    public String getCurrentAccount() {
        String account = "";
        try {
            account = SybedorApplication.getInstance().getAccountService()
                    .getCurrentAccount();
        } catch (Exception e) {
            Logger.errorWithThrowable("BasicDialogActivity", "getCurrentAccount exception", e);
        }
        return account;
    }

    // ////////////////////////////////
    // public utils

    protected void setCustomView(View v, ViewGroup.LayoutParams lp) {
        // A null view, or a call made before onCreate has found the container, is silently
        // ignored.
        if (v == null || customContainer == null) {
            return;
        }
        // Existing children are removed first, so each call replaces the custom view instead of
        // adding to it.
        customContainer.removeAllViews();
        customContainer.addView(v, lp);
    }

    protected void setTitleText(String text) {
        // titleView is assigned only in onCreate, so calling this earlier fails with a
        // NullPointerException.
        titleView.setText(text);
    }

    protected void setLeftButton(String text, View.OnClickListener l) {
        setupButton(leftButton, text, l);
    }

    protected void setRightButton(String text, View.OnClickListener l) {
        setupButton(rightButton, text, l);
    }

    protected void setCenterButton(String text, View.OnClickListener l) {
        setupButton(centerButton, text, l);
    }

    // ////////////////////////////////
    // override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or each of them returns
        // null.
        setContentView(R.layout.activity_dialog);

        // Setup view
        titleView = (TextView) findViewById(R.id.title);
        leftButton = (Button) findViewById(R.id.button_left);
        centerButton = (Button) findViewById(R.id.button_center);
        rightButton = (Button) findViewById(R.id.button_right);
        customContainer = (FrameLayout) findViewById(R.id.custom);
        contentView = (TextView) findViewById(R.id.content);

        // resize dialog
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is truncated to an int; a 1080 px wide display gives 1015.2, so the window is
        // 1015 px wide.
        lp.width = (int) (display.getWidth() * 0.94);

        getWindow().setAttributes(lp);

    }

    @Override
    public void setTitle(int resid) {
        // The title is sent to the dialog's own title view rather than to the window title.
        setTitleText(getString(resid));
    }

}
