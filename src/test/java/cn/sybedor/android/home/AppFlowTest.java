package cn.sybedor.android.home;

import static cn.sybedor.android.Host.nextStarted;
import static cn.sybedor.android.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.lock.LockActivity;
import cn.sybedor.android.lock.LockUtil;
import cn.sybedor.android.utils.Md5Util;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
import cn.sybedor.widget.ActionBarTextItem;
import cn.sybedor.widget.ActionMenuEvent;
import cn.sybedor.widget.PagedView;
import cn.sybedor.widget.TipDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: splash, tour, sign-in, registration, home and the new-message notifications,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppFlowTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.stopServer();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the screen to open the next one, which must be of the given class. The update
     * prompt the splash opens when the stand-in offers a newer version is passed over.
     */
    static Intent started(final Activity from, Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null
                && !next[0].getComponent().getClassName().endsWith("UpdateActivity"));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        return open(screen, started(from, screen));
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf((AlertDialog) dialog).getTitle()) : null;
    }

    static void submit(LoginActivity login, String user, String password) {
        login.usernameEdit.setText(user);
        login.passwordEdit.setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    static HomeActivity signIn() throws Exception {
        waitFor(() -> SybedorApplication.getInstance().isAccountServiceBound());
        LoginActivity login = open(LoginActivity.class, null);
        submit(login, "alice@example.com", "alice-pass");
        return follow(login, HomeActivity.class);
    }

    static String toastText() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.message)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunGoesFromSplashThroughTourToSignIn() throws Exception {
        TourActivity tour = follow(open(LogoActivity.class, null), TourActivity.class);
        ((PagedView) tour.findViewById(R.id.paged_view)).snapToPage(TourActivity.pageCount - 1);
        waitFor(() -> tour.enterButton.isShown());
        tour.enterButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(tour).getComponent().getClassName());
    }

    @Test
    public void signInReachesHomeWithTheQuotaOnTheRing() throws Exception {
        final HomeActivity home = signIn();
        waitFor(() -> text(home, R.id.tv_space_info_total).length() > 0);
        assertEquals(AppUtils.formatSize(1073741824L), text(home, R.id.tv_space_info_total));
        assertEquals("alice@example.com", text(home, R.id.account));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        submit(login, "alice@example.com", "wrong");
        final String expected = login.getString(R.string.accountnotmatch);
        waitFor(() -> expected.equals(toastText()));
        assertEquals("", login.passwordEdit.getText().toString());
        assertNull(nextStarted(login));
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        submit(login, "alice@example.com", "  ");
        waitFor(() -> login.getString(R.string.login_password_empty).equals(toastText()));
        assertNull(nextStarted(login));
    }

    @Test
    public void theNextStartGoesStraightHome() throws Exception {
        follow(open(LogoActivity.class, null), TourActivity.class);
        signIn();
        Intent home = started(open(LogoActivity.class, null), HomeActivity.class);
        assertEquals("action_force_lock", home.getAction());
    }

    @Test
    public void aLockedAccountStartsAtTheLockScreen() throws Exception {
        follow(open(LogoActivity.class, null), TourActivity.class);
        signIn();
        LockUtil.saveLockMd5(SybedorApplication.getInstance(), Md5Util.md5("1234"));
        HomeActivity home = follow(open(LogoActivity.class, null), HomeActivity.class);
        assertEquals(1, started(home, LockActivity.class).getIntExtra("mode", -1));
    }

    @Test
    public void registeringSignsTheNewAccountIn() throws Exception {
        LoginActivity register = open(LoginActivity.class,
                new Intent().putExtra("isLogin", false));
        submit(register, "dave@example.com", "dave-pass");
        HomeActivity home = follow(register, HomeActivity.class);
        assertEquals("dave@example.com", text(home, R.id.account));
    }

    @Test
    public void theDropDownOffersSavedAccountsAndMailDomains() throws Exception {
        signIn();
        LoginActivity login = open(LoginActivity.class, null);
        login.usernameEdit.setText("dave");
        List<String> items = new ArrayList<String>();
        for (Object item : login.suggestions) {
            items.add(item.toString());
        }
        assertTrue(items.toString(), items.contains("alice@example.com"));
        assertTrue(items.toString(), items.contains("dave@gmail.com"));
    }

    @Test
    public void checkingInShowsTheSpaceGainedOncePerDay() throws Exception {
        final HomeActivity home = signIn();
        final ActionMenuEvent item = home.getTitleBar().createItem(ActionBarTextItem.class);
        home.addActionBarItem(item, 15);
        waitFor(() -> home.fileService != null);
        item.getItemView().performClick();
        waitFor(() -> home.getString(R.string.signin_success).equals(dialogTitle()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        ShadowDialog.getLatestDialog().dismiss();
        item.getItemView().performClick();
        waitFor(() -> home.getString(R.string.already_signin).equals(dialogTitle()));
    }

    @Test
    public void aNewMessageIsNotifiedAndMarkedReadWhenOpened() throws Exception {
        HomeActivity home = signIn();
        final NotificationManager nm = (NotificationManager) home
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getNotification(1007) != null
                && shadowOf(nm).getNotification(1008) != null);
        Notification system = shadowOf(nm).getNotification(1007);
        assertEquals("Welcome to the cloud drive.",
                system.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MessageActivity message = open(MessageActivity.class,
                shadowOf(system.contentIntent).getSavedIntent());
        assertEquals("Welcome", text(message, R.id.title));
        waitFor(() -> new String(Files.readAllBytes(Host.data.toPath().resolve("state.json")))
                .replaceAll("\\s", "").contains("\"alice@example.com\":[\"1\"]"));
    }
}
