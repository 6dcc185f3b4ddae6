package cn.sybedor.android.filebrowser.activity;

import static cn.sybedor.android.Host.nextStarted;
import static cn.sybedor.android.filebrowser.activity.Browse.folder;
import static cn.sybedor.android.filebrowser.activity.Browse.follow;
import static cn.sybedor.android.filebrowser.activity.Browse.menu;
import static cn.sybedor.android.filebrowser.activity.Browse.open;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.started;
import static cn.sybedor.android.filebrowser.activity.Browse.tap;
import static cn.sybedor.android.filebrowser.activity.Browse.waitFor;
import static cn.sybedor.android.filebrowser.activity.Browse.waitForName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.document.ViewDocumentActivity;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.e.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowResolveInfo;

/**
 * Uploads from the device, the local folder picker, opening documents (chooser, online preview,
 * WPS save) against the stand-in server, signed in as alice on Wi-Fi with storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class TransferJobsTest {
    File sd;

    /**
     * Starts the stand-in, mounts the storage and puts the device on Wi-Fi (transfers wait on the
     * mobile network).
     */
    public static ConnectivityManager onWifi() throws Exception {
        Host.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        return network;
    }

    @Before
    public void setUp() throws Exception {
        onWifi();
        sd = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    static FileBrowserActivity personal() throws Exception {
        return Browse.privateSpace(signIn());
    }

    /** The stand-in's bytes of alice's path, or "" when it has none. */
    public static String server(String path) {
        try (InputStream in = new URL(System.getProperty("sybedor.server")
                + "/_admin/file?account=alice@example.com&path=" + Uri.encode(path, "/"))
                .openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens the folders names in turn in the cloud folder picker from started; confirms. */
    public static void pickFolder(Activity from, String... names) throws Exception {
        Intent pick = started(from, FileBrowserDialogActivity.class);
        FileBrowserDialogActivity picker = open(FileBrowserDialogActivity.class, pick);
        for (String name : names) {
            waitForName(picker, name, true);
            tap(picker, name);
        }
        picker.findViewById(R.id.button_confirm).performClick();
        if (shadowOf(picker).getResultIntent() != null) {
            shadowOf(from).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
    }

    @Test
    public void uploadsTwoDocumentsFromTheDeviceIntoThePickedFolder() throws Exception {
        Files.write(new File(sd, "a.txt").toPath(), "first".getBytes());
        new File(sd, "notes").mkdir();
        Files.write(new File(sd, "notes/b.txt").toPath(), "second".getBytes());
        FileBrowserActivity browser = personal();
        browser.findViewById(R.id.upload_operation).performClick();
        LocalFileBrowserActivity local = follow(browser, LocalFileBrowserActivity.class);
        local.findViewById(R.id.category_document).performClick();
        ListView list = (ListView) local.findViewById(R.id.file_list);
        waitFor(() -> list.getCount() >= 2 && local.fileList.contains(new File(sd, "a.txt"))
                && local.fileList.contains(new File(sd, "notes/b.txt")));
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
            if (name.getText().toString().matches("[ab]\\.txt")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        local.findViewById(R.id.select_upload_destination).performClick();
        pickFolder(local, "Documents");
        waitFor(() -> server("/Personal/Documents/a.txt").equals("first")
                && server("/Personal/Documents/b.txt").equals("second"));
    }

    /** Opens readme.txt from /Personal/Documents; the chooser's intent. */
    static Intent openReadme(FileBrowserActivity documents) throws Exception {
        tap(documents, "readme.txt");
        return started(documents, FileResolverActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAppChosenForADocumentOpensItsTypeFromThenOn() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        Intent open = openReadme(documents);
        shadowOf(documents.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(open.getData(), open.getType()),
                ShadowResolveInfo.newResolveInfo("Viewer", "com.example.viewer",
                        "com.example.viewer.View"));
        FileResolverActivity chooser = open(FileResolverActivity.class, open);
        GridView apps = (GridView) chooser.findViewById(R.id.menu_grid_content);
        // laid out as shown: the title above the apps, their labels whole
        waitFor(() -> apps.getChildCount() == 1);
        assertTrue(chooser.findViewById(R.id.menu_title).getBottom() <= apps.getTop());
        TextView label = (TextView) apps.getChildAt(0).findViewById(R.id.menu_item_name);
        assertEquals("Viewer", label.getText().toString());
        assertEquals(0, label.getLayout().getEllipsisCount(0));
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.menu_btn_positive).performClick();
        assertEquals("com.example.viewer.View", nextStarted(chooser).getComponent().getClassName());

        tap(documents, "readme.txt");
        Intent again = nextStarted(documents);
        assertEquals("com.example.viewer.View", again.getComponent().getClassName());
        assertEquals(open.getData(), again.getData());
    }

    @Test
    public void openOnlineShowsTheDocumentAsAWebPage() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        menu(documents, "readme.txt", R.string.open_by_sybedor);
        ViewDocumentActivity view = follow(documents, ViewDocumentActivity.class);
        WebView page = (WebView) view.findViewById(R.id.document_web_view);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        File html = new File(Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath());
        assertTrue(new String(Files.readAllBytes(html.toPath())).contains("Read me first."));
    }

    @Test
    public void aDocumentSavedInWpsIsUploadedWhenItChanged() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        File cached = new File(openReadme(documents).getData().getPath());
        Files.write(cached.toPath(), "edited in wps".getBytes());
        documents.sendBroadcast(new Intent("cn.wps.moffice.file.save")
                .putExtra("ThirdPackage", documents.getPackageName())
                .putExtra("OpenFile", cached.getPath()).putExtra("SavePath", cached.getPath()));
        waitFor(() -> server("/Personal/Documents/readme.txt").equals("edited in wps"));
    }

    @Test
    public void sharesALinkAndSendsTheFileToAnotherApp() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        menu(documents, "readme.txt", R.string.share_link);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(documents)) != null);
        Intent link = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("/s/"));

        menu(documents, "readme.txt", R.string.send_to_app);
        waitFor(() -> (next[0] = nextStarted(documents)) != null);
        Uri file = next[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new String(Files.readAllBytes(new File(file.getPath()).toPath()))
                .contains("Read me first."));
    }
}
