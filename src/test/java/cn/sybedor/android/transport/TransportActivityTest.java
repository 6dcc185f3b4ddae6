package cn.sybedor.android.transport;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static cn.sybedor.android.filebrowser.activity.Browse.follow;
import static cn.sybedor.android.filebrowser.activity.Browse.press;
import static cn.sybedor.android.filebrowser.activity.Browse.privateSpace;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.filebrowser.activity.FileBrowserActivity;
import cn.sybedor.android.filebrowser.activity.TransferJobsTest;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.e.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The transfer list opened from the file browser, with alice's uploads to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class TransportActivityTest {
    ConnectivityManager network;

    @Before
    public void setUp() throws Exception {
        network = TransferJobsTest.onWifi();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    static String text(TransportActivity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    static void upload(TransportActivity list, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes());
        list.transService.addUploadTask(list.tableDef, "/Personal", new String[] { file.getPath() },
                null);
    }

    @Test
    public void showsRunningAndFinishedTasksRemovesOneAndClearsAll() throws Exception {
        FileBrowserActivity browser = privateSpace(signIn());
        browser.findViewById(R.id.transmit_operation).performClick();
        TransportActivity list = follow(browser, TransportActivity.class);
        waitFor(() -> list.transService != null);
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());

        upload(list, "done.txt");
        waitFor(() -> text(list, R.id.transport_tab_finished).equals("Finished (1)"));
        shadowOf(network).setActiveNetworkInfo(null);
        upload(list, "held.txt");
        waitFor(() -> text(list, R.id.transport_tab_running).equals("Transferring (1)"));
        assertEquals(View.GONE, list.findViewById(android.R.id.empty).getVisibility());

        ListView running = (ListView) list.tabHost.getChildAt(0);
        shadowOf(running).populateItems();
        View row = running.getChildAt(0);
        assertEquals("held.txt", ((TextView) row.findViewById(R.id.item_transport_name)).getText());
        assertEquals(list.getString(R.string.waitting),
                ((TextView) row.findViewById(R.id.item_transport_description)).getText());
        row.findViewById(R.id.item_transport_close).performClick();
        waitFor(() -> text(list, R.id.transport_tab_running).equals("Transferring (0)"));

        list.findViewById(R.id.transport_tab_finished).performClick();
        ArrayList<View> clear = new ArrayList<View>();
        list.getTitleBar().findViewsWithText(clear, list.getString(R.string.clear_all),
                View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        press(BUTTON_POSITIVE);
        waitFor(() -> text(list, R.id.transport_tab_finished).equals("Finished (0)"));
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void aFailedRowCanBeRemovedFromItsCloseIcon() throws Exception {
        FileBrowserActivity browser = privateSpace(signIn());
        browser.findViewById(R.id.transmit_operation).performClick();
        TransportActivity list = follow(browser, TransportActivity.class);
        waitFor(() -> list.transService != null);
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.txt");
        Files.write(empty.toPath(), new byte[0]);
        list.transService.addUploadTask(list.tableDef, "/Personal", new String[] { empty.getPath() },
                null);
        waitFor(() -> text(list, R.id.transport_tab_running).equals("Transferring (1)"));
        ListView running = (ListView) list.tabHost.getChildAt(0);
        shadowOf(running).populateItems();
        View row = running.getChildAt(0);
        assertEquals(list.getString(R.string.file_size_is_zero),
                ((TextView) row.findViewById(R.id.item_transport_description)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_transport_close).getVisibility());
        row.findViewById(R.id.item_transport_close).performClick();
        waitFor(() -> text(list, R.id.transport_tab_running).equals("Transferring (0)"));
    }
}
