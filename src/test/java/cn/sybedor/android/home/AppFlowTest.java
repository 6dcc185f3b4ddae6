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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.sybedor.android.DataReceiverActivity;
import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.SybedorApplication;
import cn.sybedor.android.lock.LockActivity;
import cn.sybedor.android.lock.LockUtil;
import cn.sybedor.android.utils.Md5Util;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;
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
import org.robolectric.android.controller.ActivityController;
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
    /**
     * The screen from opened next, read once the splash's update check has ended; the update
     * prompt that check may open late is passed over, as in started().
     */
    static Intent nextScreen(Activity from) throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith(".UpdateCheckThread")));
        Intent next;
        do {
            next = nextStarted(from);
        } while (next != null && next.getComponent().getClassName().endsWith("UpdateActivity"));
        return next;
    }

    static Intent started(final Activity from, Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null
                && !next[0].getComponent().getClassName().endsWith("UpdateActivity"));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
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

    public static HomeActivity signIn() throws Exception {
        waitFor(() -> SybedorApplication.getInstance().isAccountServiceBound());
        LoginActivity login = open(LoginActivity.class, null);
        submit(login, "alice@example.com", "alice-pass");
        return follow(login, HomeActivity.class);
    }

    /**
     * Taps through the tour to its enter button and returns the sign-in or registration choice
     * the app opens there.
     */
    static LoginSelectActivity throughTour(TourActivity tour) throws Exception {
        ((PagedView) tour.findViewById(R.id.paged_view)).snapToPage(TourActivity.pageCount - 1);
        waitFor(() -> tour.enterButton.isShown());
        tour.enterButton.performClick();
        return follow(tour, LoginSelectActivity.class);
    }

    static LoginActivity choose(LoginSelectActivity select, int button) throws Exception {
        select.findViewById(button).performClick();
        return follow(select, LoginActivity.class);
    }

    /**
     * The home screen the submitted sign-in screen opens; once the choice has its result back,
     * as Android hands it, no second home screen opens.
     */
    static HomeActivity oneHome(LoginSelectActivity select, LoginActivity login) throws Exception {
        Intent home = started(login, HomeActivity.class);
        shadowOf(select).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertNull(nextScreen(select));
        return open(HomeActivity.class, home);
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
        LoginSelectActivity select = throughTour(
                follow(open(LogoActivity.class, null), TourActivity.class));
        LoginActivity login = choose(select, R.id.activity_select_login_login);
        submit(login, "alice@example.com", "alice-pass");
        assertEquals("alice@example.com", text(oneHome(select, login), R.id.account));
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
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class, null).setup();
        Intent home = started(logo.get(), HomeActivity.class);
        assertEquals("action_force_lock", home.getAction());
        // Leaving the splash and coming back once it has chosen opens no second home screen.
        logo.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        assertNull(nextScreen(logo.get()));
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
        LoginSelectActivity select = throughTour(open(TourActivity.class, null));
        LoginActivity register = choose(select, R.id.activity_select_login_register);
        submit(register, "dave@example.com", "dave-pass");
        assertEquals("dave@example.com", text(oneHome(select, register), R.id.account));
        assertTrue(new String(Files.readAllBytes(Host.data.toPath().resolve("accounts.json")))
                .contains("\"dave@example.com\""));
    }

    @Test
    public void registrationRefusesABadMailAShortPasswordAndAKnownMail() throws Exception {
        follow(open(LogoActivity.class, null), TourActivity.class);
        LoginActivity register = choose(follow(open(LogoActivity.class, null),
                LoginSelectActivity.class), R.id.activity_select_login_register);
        submit(register, "dave", "dave-pass");
        waitFor(() -> register.getString(R.string.register_userid_not_email).equals(toastText()));
        submit(register, "dave@example.com", "dave");
        waitFor(() -> register.getString(R.string.register_password_length_error).equals(toastText()));
        submit(register, "alice@example.com", "alice-pass");
        waitFor(() -> register.getString(R.string.register_failed_email_exist).equals(toastText()));
        assertNull(nextScreen(register));
    }

    @Test
    public void signingInForASharedFileReturnsToItWithoutAHome() throws Exception {
        waitFor(() -> SybedorApplication.getInstance().isAccountServiceBound());
        LoginActivity login = follow(open(DataReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")), LoginActivity.class);
        submit(login, "alice@example.com", "alice-pass");
        waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(nextStarted(login));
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
        ArrayList<View> shown = new ArrayList<View>();
        home.getWindow().getDecorView().findViewsWithText(shown, home.getString(R.string.signin),
                View.FIND_VIEWS_WITH_TEXT);
        waitFor(() -> home.fileService != null);
        shown.get(0).performClick();
        waitFor(() -> home.getString(R.string.signin_success).equals(dialogTitle()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        ArrayList<View> gained = new ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(gained, "10M",
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, gained.size());
        ShadowDialog.getLatestDialog().dismiss();
        shown.get(0).performClick();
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
