/*
 * Runs the signed-in home screen. It finds the views, moves the check-in item from the hidden
 * title bar into the account row, and wires the tiles and the progress ring to the file browser,
 * shared-in, favorites and settings screens. refreshUserInfo asks the account service for user
 * info and reports only by posting START, SUCCESS or FAILED messages to handler, which is built
 * with this activity. The error field written by that answer decides whether the ring opens
 * settings, and a settings result of 2000 triggers another refresh. Checking in goes through
 * fileService.checkin, and userInfoCallback passes the SignInfo to a runnable on the UI thread.
 */
package cn.sybedor.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sybedor.android.BaseActivity;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.favorite.FavoriteActivity;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.filebrowser.activity.SharedInFileBrowserActivity;
import cn.sybedor.android.kss.ICallback;
import cn.sybedor.android.kss.Result;
import cn.sybedor.android.kss.UserInfo;
import cn.sybedor.android.lock.LockUtil;
import cn.sybedor.android.setting.SettingActivity;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.android.utils.NetworkUtils;
import cn.sybedor.res.R;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.RoundProgressBar;
import cn.sybedor.widget.TitleBarStyle;

import com.sybedor.client.errors.ErrorMessages;
import com.sybedor.client.model.SignInfo;
import com.sybedor.log.Logger;

/**
 * Home screen showing the account, storage usage and entry points to private space, shared space,
 * what others share with the user, favorites and settings (through the progress ring).
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account read from the account service on service event 1; it stays null until that event
     * arrives.
     */
    private String accountName;

    private LinearLayout privateSpaceLayout;
    private LinearLayout sharedSpaceLayout;
    private LinearLayout favoriteLayout;
    private RoundProgressBar roundProgress;
    private TextView spaceUsedText;
    private TextView spaceInfoUsedText;
    private TextView spaceInfoTotalText;
    private TextView accountText;

    /**
     * Must run before refreshUserInfo, which writes accountText. It also looks up accountText
     * before addSignInItem adds a view to that row's parent.
     */
    private void initViews() {
        this.privateSpaceLayout = (LinearLayout) findViewById(R.id.private_space_layout);
        this.sharedSpaceLayout = (LinearLayout) findViewById(R.id.shared_space_layout);
        this.favoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
        this.roundProgress = (RoundProgressBar) findViewById(R.id.round_progress);
        this.progressContainer = findViewById(R.id.container_text_progress);
        this.spaceInfoText = (TextView) findViewById(R.id.space_info);
        this.spaceUsedText = (TextView) findViewById(R.id.tv_space_used);
        this.spaceInfoUsedText = (TextView) findViewById(R.id.tv_space_info_used);
        this.spaceInfoTotalText = (TextView) findViewById(R.id.tv_space_info_total);
        this.accountText = (TextView) findViewById(R.id.account);

        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // fillAfter keeps the end alpha once the 500 ms run ends, so a faded-out view stays hidden
        // instead of snapping back to full opacity.
        this.fadeInAnimation.setFillAfter(true);
        this.fadeInAnimation.setDuration(500);

        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        this.fadeOutAnimation.setFillAfter(true);
        this.fadeOutAnimation.setDuration(500);

        this.fadeInAnimation.setAnimationListener(new ShowViewAnimationListener(
                this));
        this.fadeOutAnimation.setAnimationListener(new HideViewAnimationListener(
                this));

        hideHeader();
        addSignInItem();
        bindClickListeners();
    }

    private void hideHeader() {
        View header = getTitleBar();
        header.setVisibility(View.GONE);
    }

    /**
     * The check-in item, id 15 in onActionMenuClick. The title bar is hidden, so the item stands
     * at the end of the account row instead.
     */
    private void addSignInItem() {
        ActionBarTextItem signInItem = (ActionBarTextItem) getTitleBar().createItem(ActionBarTextItem.class);
        signInItem.setText(R.string.signin);
        addActionBarItem(signInItem, 15);
        // A view can have only one parent, so the item view is detached from the title bar before
        // it joins the account row; addView throws for a child that already has a parent.
        View itemView = signInItem.getItemView();
        ((ViewGroup) itemView.getParent()).removeView(itemView);
        ((ViewGroup) accountText.getParent()).addView(itemView);
    }

    private void bindClickListeners() {
        this.privateSpaceLayout.setOnClickListener(this);
        this.sharedSpaceLayout.setOnClickListener(this);
        findViewById(R.id.shared_in_layout).setOnClickListener(this);
        this.favoriteLayout.setOnClickListener(this);
        this.roundProgress.setOnClickListener(this);
    }

    /**
     * The service answers through done, which need not run on the UI thread, so results reach the
     * views only as messages to handler. The account text is set at the end on every path except
     * the offline return, which skips it.
     */
    final void refreshUserInfo() {
        try {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                String message = getResources().getString(R.string.network_unavailable);
                // Offline sends one FAILED message carrying the text, and no START.
                Message.obtain(handler, MSG_REFRESH_USER_INFO_FAILED, message).sendToTarget();
                return;
            } else {
                handler.sendEmptyMessage(MSG_REFRESH_USER_INFO_START);
                // accountName is set only after service event 1, so a refresh before that uses
                // getCurrentAccount instead.
                String accountName = this.accountName;
                if (accountName == null) {
                    accountName = getCurrentAccount();
                }
                SybedorApplication.getInstance().getAccountService()
                        .updateUserInfo(accountName, new ICallback.Stub() {
                            @Override
                            public void done(Result result) {
                                // Each answer overwrites error, so a later success clears an
                                // earlier failure and reopens the settings entry in onClick.
                                error = result.getError();
                                errorCount = 0;
                                if (error == null) {
                                    UserInfo userInfo = (UserInfo) result.getValue();
                                    // No info, or a total of zero or less, posts no message at
                                    // all, so the handler keeps whatever state START put it in.
                                    if (userInfo != null && userInfo.getTotalSpace() > 0) {
                                        Message.obtain(handler, MSG_REFRESH_USER_INFO_SUCCESS, userInfo).sendToTarget();
                                    }
                                } else {
                                    String message = ErrorMessages
                                            .getErrorMessage(getApplicationContext(), error.getMessage());
                                    Message.obtain(handler, MSG_REFRESH_USER_INFO_FAILED, message).sendToTarget();
                                    Logger.warnWithThrowable("HomeActivity", error);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // An exception from the service call is only logged. No FAILED message follows, so the
            // handler is left with the START it may already have received.
            Logger.warnWithThrowable("HomeActivity", e);
        }
        this.accountText.setText(getCurrentAccount());
    }

    /**
     * Shows usage as a whole percentage plus formatted sizes. The percentage is truncated: 999
     * used of 1000 gives 99900 / 1000 = 99. A total of zero or less leaves all three texts
     * unchanged, which also keeps the division off zero.
     */
    void saveSpaceInfo(long usedSpace, long totalSpace) {
        if (totalSpace > 0) {
            int spaceUsed = (int) (usedSpace * 100 / totalSpace);
            this.spaceUsedText.setText(String.valueOf(spaceUsed));
            this.spaceInfoUsedText.setText(AppUtils.formatSize(usedSpace));
            this.spaceInfoTotalText.setText(AppUtils.formatSize(totalSpace));
        }
    }

    /**
     * Runs SignInErrorRunnable. runOnUiThread is needed because userInfoCallback can be called off
     * the UI thread.
     */
    private void showSignInfo(SignInfo signInfo) {
        runOnUiThread(new SignInErrorRunnable(this, signInfo));
    }

    /**
     * Runs SignInSuccessRunnable on the UI thread, for the same reason as showSignInfo.
     */
    private void showSignInPrompt(SignInfo signInfo) {
        runOnUiThread(new SignInSuccessRunnable(this, signInfo));
    }

    @Override
    public boolean onActionMenuClick(ActionMenuEvent action, int which) {
        switch (action.getItemId()) {
            case 15:
                performMenuAction();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Checks in for the day's bonus space; userInfoCallback shows the outcome.
     */
    private void performMenuAction() {
        try {
            showProgressDialog(R.string.signin_progress);
            // The progress dialog is dismissed by userInfoCallback on any answer, or in the catch
            // block if starting the call throws.
            fileService.checkin(getCurrentAccount(), userInfoCallback);
        } catch (Exception e) {
            dismissProgressDialog();
            Logger.warnWithThrowable("HomeActivity", e);
        }
    }

    @Override
    public boolean onDialogButtonClick(int which) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views first, then the refresh, then the service connection. The first refresh therefore
        // runs while accountName is still null.
        initViews();
        this.errorCount = 0;
        refreshUserInfo();
        startServiceConnection();

        onCreateFinished();
    }

    View progressContainer;
    TextView spaceInfoText;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    /**
     * Posted by refreshUserInfo: START before the request, SUCCESS with the UserInfo as obj, and
     * FAILED with a message String as obj.
     */
    private static final int MSG_REFRESH_USER_INFO_START = 1003;
    private static final int MSG_REFRESH_USER_INFO_SUCCESS = 1001;
    private static final int MSG_REFRESH_USER_INFO_FAILED = 1004;
    ProgressState state = ProgressState.IDEL;
    Handler handler = new ProgressHandler(this);

    final void updateProgress(int progress) {
        this.roundProgress.setProgress(progress);
    }


    /**
     * A check-in counts as successful only with no error and status 1; any error or other status
     * goes to showSignInfo. Because && stops at the first false, status is read only when there is
     * no error.
     */
    private ICallback userInfoCallback = new ICallback.Stub() {
        @Override
        public void done(Result result) {
            dismissProgressDialog();
            SignInfo signInfo = (SignInfo) result.getValue();
            if (result.getError() == null && signInfo.status == 1) {
                showSignInPrompt(signInfo);// 用户签到提示
            } else {
                showSignInfo(signInfo);
            }
        }
    };

    /**
     * Error of the last refresh answer; it is null on success and before any answer. onClick opens
     * settings only while it is null.
     */
    Throwable error;
    /**
     * Reset to zero in onCreate and on each refresh answer.
     */
    int errorCount;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.private_space_layout:
                recordEvent(getCurrentAccount(), "click", "tag", "private_space");
                Intent privateSpace = new Intent(this, FileBrowserActivity.class);
                // The same browser activity serves both spaces; only the select_part extra
                // differs, 1 here and 3 for shared space.
                privateSpace.putExtra("select_part", 1);
                this.startActivity(privateSpace);
                break;
            case R.id.shared_space_layout:
                recordEvent(getCurrentAccount(), "click", "tag", "shared_space");
                Intent sharedSpace = new Intent(this, FileBrowserActivity.class);
                sharedSpace.putExtra("select_part", 3);
                this.startActivity(sharedSpace);
                break;
            case R.id.shared_in_layout:
                recordEvent(getCurrentAccount(), "click", "tag", "shared_in");
                this.startActivity(new Intent(this, SharedInFileBrowserActivity.class));
                break;
            case R.id.favorite_layout:
                recordEvent(getCurrentAccount(), "click", "tag", "favorite");
                this.startActivity(new Intent(this, FavoriteActivity.class));
                break;
            case R.id.round_progress:
                recordEvent(getCurrentAccount(), "click", "tag", "round_progress");
                // While the last refresh failed, the tap is recorded but settings does not open.
                if (error == null) {
                    hideSoftInput();
                    // Request code 1000 is matched in onActivityResult.
                    this.startActivityForResult(new Intent(this, SettingActivity.class), 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getPageName() {
        return "Home";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2000 from settings triggers a refresh. Any other result, including a
        // plain back that returns RESULT_CANCELED, does nothing here.
        if (requestCode == 1000 && resultCode == 2000) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onServiceEvent(int message) {
        switch (message) {
            case 1: {
                try {
                    accountName = accountService.getCurrentAccount();
                    // The action is cleared before the lock screen starts, so a later service
                    // event 1 on the same intent does not start it again.
                    if ("action_force_lock".equals(getIntent().getAction())) {
                        getIntent().setAction("");
                        LockUtil.startLockScreen(this);
                    }
                } catch (Exception e) {
                    Logger.error("HomeActivity", "onServiceConnected error ", e);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public TitleBarStyle getTitleBarStyle() {
        return TitleBarStyle.Logo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public int getServiceFlags() {
        return 3;
    }

}
