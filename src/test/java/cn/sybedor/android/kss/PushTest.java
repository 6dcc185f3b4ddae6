package cn.sybedor.android.kss;

import static cn.sybedor.android.filebrowser.activity.Browse.folder;
import static cn.sybedor.android.filebrowser.activity.Browse.privateSpace;
import static cn.sybedor.android.filebrowser.activity.Browse.put;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.waitFor;
import static cn.sybedor.android.filebrowser.activity.Browse.waitForName;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.DialogInterface;

import cn.sybedor.android.HostApp;
import cn.sybedor.android.filebrowser.activity.Browse;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.android.home.HomeActivity;
import cn.sybedor.android.setting.SettingActivity;
import cn.sybedor.e.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Changes made on the server by another client reach the signed-in app through the push thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class PushTest {
    @Rule
    public final ExternalResource server = Browse.server();

    static boolean pushing() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("Kss Push Thread") && t.isAlive());
    }

    @Test
    public void aFileAddedElsewhereAppearsInTheOpenFolderAndLogoutStopsThePush() throws Exception {
        PushThread.INTERVAL = 200;
        HomeActivity home = signIn();
        FileBrowserActivity documents = folder(privateSpace(home), "Documents");
        waitForName(documents, "readme.txt", true);
        put("alice@example.com", "/Personal/Documents/pushed.txt", "pushed".getBytes());
        waitForName(documents, "pushed.txt", true);

        home.findViewById(R.id.round_progress).performClick();
        SettingActivity settings = Browse.follow(home, SettingActivity.class);
        settings.findViewById(R.id.btn_logout).performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> settings.isFinishing() && !pushing());
    }

    /** The app on a device where push was turned off. */
    public static class PushOffApp extends HostApp {
        @Override
        public void onCreate() {
            getSharedPreferences("PushService", Context.MODE_PRIVATE).edit()
                    .putInt(KssPushService.PUSH_TYPE, KssPushService.PUSH_TYPE_OFF).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = PushOffApp.class)
    public void pushTypeOffFetchesNothing() throws Exception {
        signIn();
        assertFalse(pushing());
    }
}
