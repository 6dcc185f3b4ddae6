package cn.sybedor.android.filebrowser.activity;

import static cn.sybedor.android.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.home.LoginActivity;
import cn.sybedor.e.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the file browser tests share: signing in, opening screens, reading the list, using the
 * row menu and dialogs, and changing the stand-in server's files behind the app's back.
 */
public final class Browse {

    /**
     * The stand-in server for each test, with external storage mounted and Wi-Fi on as on a
     * device (transfers wait on the mobile network).
     */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                TransferJobsTest.onWifi();
            }

            @Override
            protected void after() {
                Host.stopServer();
            }
        };
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        Host.waitFor(done);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The intent of the next screen from, which must be of the given class.
     */
    public static Intent started(Activity from, Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        return open(screen, started(from, screen));
    }

    public static HomeActivity signIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.edittext_username)).setText("alice@example.com");
        ((TextView) login.findViewById(R.id.edittext_password)).setText("alice-pass");
        login.findViewById(R.id.button_login).performClick();
        return follow(login, HomeActivity.class);
    }

    /**
     * Signs in and taps the home entry (private or shared space, favourites), waiting for rows.
     */
    public static <T extends FileBrowserBaseActivity> T fromHome(int entry, Class<T> screen)
            throws Exception {
        HomeActivity home = signIn();
        home.findViewById(entry).performClick();
        T browser = follow(home, screen);
        waitFor(() -> browser.adapter.getCount() > 0);
        return browser;
    }

    /**
     * Opens the private space from home; before its group is known the space's root lists the
     * group's folder, which is then opened.
     */
    public static FileBrowserActivity privateSpace(HomeActivity home) throws Exception {
        home.findViewById(R.id.private_space_layout).performClick();
        FileBrowserActivity root = follow(home, FileBrowserActivity.class);
        waitFor(() -> root.adapter.getCount() > 0);
        return "/".equals(root.getCurrentPath()) ? folder(root, "Personal") : root;
    }

    public static FileBrowserActivity folder(FileBrowserActivity parent, String name)
            throws Exception {
        waitForName(parent, name, true);
        tap(parent, name);
        FileBrowserActivity child = follow(parent, FileBrowserActivity.class);
        waitFor(() -> child.adapter.getCount() > 0);
        return child;
    }

    public static List<String> names(FileBrowserBaseActivity browser) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            Cursor c = (Cursor) browser.adapter.getItem(i);
            names.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    public static void waitForName(FileBrowserBaseActivity browser, String name, boolean listed)
            throws Exception {
        waitFor(() -> names(browser).contains(name) == listed);
    }

    /**
     * The row showing name, laid out.
     */
    public static View row(FileBrowserBaseActivity browser, String name) {
        ListView list = browser.listView;
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    public static void tap(FileBrowserBaseActivity browser, String name) {
        ListView list = browser.listView;
        int position = names(browser).indexOf(name);
        list.performItemClick(row(browser, name), position, list.getItemIdAtPosition(position));
    }

    /**
     * Opens the row's menu and chooses the entry with the given title.
     */
    public static void menu(FileBrowserBaseActivity browser, String name, int title) {
        row(browser, name).findViewById(R.id.file_multi_operation).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().equals(browser.getString(title))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + browser.getString(title));
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message))
                        .getText().toString();
    }

    /**
     * Puts a file into alice's (or another account's) cloud space on the stand-in server.
     */
    public static String put(String account, String path, byte[] body) throws Exception {
        return post("/_admin/file?account=" + account + "&path=" + path, body);
    }

    public static String post(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybedor.server")
                + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
