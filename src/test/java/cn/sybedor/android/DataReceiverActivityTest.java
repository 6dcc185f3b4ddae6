package cn.sybedor.android;

import static cn.sybedor.android.filebrowser.activity.Browse.open;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.started;
import static cn.sybedor.android.filebrowser.activity.Browse.waitFor;
import static cn.sybedor.android.filebrowser.activity.TransferJobsTest.pickFolder;
import static cn.sybedor.android.filebrowser.activity.TransferJobsTest.server;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.sybedor.android.filebrowser.activity.Browse;
import cn.sybedor.android.filebrowser.activity.FileBrowserDialogActivity;
import cn.sybedor.android.filebrowser.activity.TransferJobsTest;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.e.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A file or folder another app shares with this one, uploaded by alice to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class DataReceiverActivityTest {

    @Before
    public void setUp() throws Exception {
        TransferJobsTest.onWifi();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    @Test
    public void aSharedFileIsUploadedToTheFolderPicked() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), "shared.txt");
        Files.write(shared.toPath(), "sent from elsewhere".getBytes());
        // Right after sign-in the private space's group is not known: the picker starts at "/".
        signIn();
        DataReceiverActivity receiver = open(DataReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        receiver.findViewById(R.id.private_space_layout).performClick();
        pickFolder(receiver, "Personal", "Documents");
        waitFor(() -> server("/Personal/Documents/shared.txt").equals("sent from elsewhere"));
    }

    @Test
    public void aSharedContentUriThatGivesNoFileOpensThePicker() throws Exception {
        signIn();
        DataReceiverActivity receiver = open(DataReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/images/7")));
        receiver.findViewById(R.id.private_space_layout).performClick();
        assertFalse(open(FileBrowserDialogActivity.class,
                started(receiver, FileBrowserDialogActivity.class)).isFinishing());
    }

    @Test
    public void aSharedFolderIsUploadedWithItsFiles() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "Album");
        album.mkdirs();
        Files.write(new File(album, "one.txt").toPath(), "first".getBytes());
        Files.write(new File(album, "two.txt").toPath(), "second".getBytes());
        Browse.privateSpace(signIn());
        DataReceiverActivity receiver = open(DataReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(album)));
        receiver.findViewById(R.id.private_space_layout).performClick();
        pickFolder(receiver, "Documents");
        waitFor(() -> server("/Personal/Documents/Album/one.txt").equals("first")
                && server("/Personal/Documents/Album/two.txt").equals("second"));
    }
}
