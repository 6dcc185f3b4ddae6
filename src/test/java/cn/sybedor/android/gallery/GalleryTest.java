package cn.sybedor.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sybedor.android.Host;
import cn.sybedor.android.HostApp;
import cn.sybedor.android.filebrowser.activity.LocalFileBrowserActivity;
import cn.sybedor.android.filebrowser.activity.TransferJobsTest;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.e.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo folders, one folder's grid with its multi-delete, and the viewer with its bar
 * buttons, against the stand-in server. Images count as photos from 100 KiB up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GalleryTest {
    private static final String ALICE = "alice@example.com";
    private static final String PHOTOS = "/Personal/Photos";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TransferJobsTest.onWifi();
        seed(PHOTOS + "/a.png", 1);
        seed(PHOTOS + "/b.png", 2);
        seed(PHOTOS + "/c.png", 3);
        seed("/Personal/Trip/t.png", 4);
        Host.logIn();
    }

    @After
    public void tearDown() {
        Host.stopServer();
    }

    /** A noise PNG, too big to compress below the 100 KiB photo threshold. */
    private static byte[] png(int seed) throws Exception {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The stand-in's admin hook on alice's file at path: POST stores body, GET reads it. */
    private static HttpURLConnection admin(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybedor.server")
                + "/_admin/file?account=" + ALICE + "&path=" + URLEncoder.encode(path, "UTF-8"))
                .openConnection();
        c.setRequestMethod(method);
        return c;
    }

    private static void seed(String path, int seed) throws Exception {
        HttpURLConnection c = admin("POST", path);
        c.setDoOutput(true);
        c.getOutputStream().write(png(seed));
        assertEquals(200, c.getResponseCode());
    }

    private static boolean onServer(String path) throws Exception {
        return admin("GET", path).getResponseCode() == 200;
    }

    private static String sha1(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            md.update(buf, 0, n);
        }
        in.close();
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        Host.waitFor(done);
    }

    /** The latest toast's text, from ToastHelper's view or a plain text toast. */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.message) != null) {
            return ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the title bar item labelled with the string label. */
    private static void clickItem(cn.sybedor.android.BaseActivity activity, int label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        activity.getTitleBar().findViewsWithText(found, activity.getString(label),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    private static boolean hasImage(View cell) {
        return ((ImageView) cell.findViewById(R.id.imageView_thumbnail))
                .getDrawable() instanceof BitmapDrawable;
    }

    /** The grid's cell whose name text is name, or null. */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.textView_name)).getText()
                    .toString())) {
                return v;
            }
        }
        return null;
    }

    private static void tap(GridView grid, View cell) {
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private GalleryItemActivity openPhotos() throws Exception {
        final GalleryItemActivity folder = open(GalleryItemActivity.class,
                new Intent(app, GalleryItemActivity.class).putExtra("path", PHOTOS)
                        .putExtra("name", "Photos"));
        final GridView grid = (GridView) folder.findViewById(R.id.gridview_gallery);
        waitFor(() -> grid.getChildCount() == 3 && hasImage(cell(grid, "a.png"))
                && folder.fileService != null);
        return folder;
    }

    private ImageViewActivity openViewer(String path) throws Exception {
        final ImageViewActivity viewer = open(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).setAction("ACTION_GALLERY_BROWSER")
                        .putExtra("path", path));
        waitFor(() -> viewer.currentFile != null && viewer.fileService != null
                && viewer.transService != null);
        return viewer;
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
    }

    @Test
    public void galleryListsPhotoFoldersWithCountsAndThumbnailsAndRefreshes() throws Exception {
        final GalleryActivity gallery = open(GalleryActivity.class, null);
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview_gallery);
        waitFor(() -> cell(grid, PHOTOS) != null && cell(grid, "/Personal/Trip") != null
                && hasImage(cell(grid, PHOTOS)) && hasImage(cell(grid, "/Personal/Trip")));
        assertEquals("(3)", ((TextView) cell(grid, PHOTOS).findViewById(R.id.textView_number))
                .getText().toString());

        seed(PHOTOS + "/d.png", 5);
        gallery.actionBar.getItemView().performClick();
        waitFor(() -> cell(grid, PHOTOS) != null && "(4)".equals(((TextView) cell(grid, PHOTOS)
                .findViewById(R.id.textView_number)).getText().toString()));

        tap(grid, cell(grid, PHOTOS));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTOS, next.getStringExtra("path"));
        assertEquals("Photos", next.getStringExtra("name"));
    }

    @Test
    public void aFolderShowsItsImagesAndOpensTheViewerAtTheTappedOne() throws Exception {
        GalleryItemActivity folder = openPhotos();
        GridView grid = (GridView) folder.findViewById(R.id.gridview_gallery);
        assertEquals(3, grid.getAdapter().getCount());
        waitFor(() -> hasImage(cell(grid, "c.png")));
        assertTrue(hasImage(cell(grid, "c.png")));

        tap(grid, cell(grid, "b.png"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACTION_GALLERY_BROWSER", next.getAction());
        assertEquals(PHOTOS + "/b.png", next.getStringExtra("path"));
    }

    @Test
    public void selectedImagesAreDeletedAndAnEmptySelectionIsRefused() throws Exception {
        final GalleryItemActivity folder = openPhotos();
        GridView grid = (GridView) folder.findViewById(R.id.gridview_gallery);
        clickItem(folder, R.string.edit);
        assertTrue(folder.isSelectionMode());
        clickItem(folder, R.string.delete);
        assertEquals(folder.getString(R.string.message_nofile_select_delete), toast());

        tap(grid, cell(grid, "a.png"));
        tap(grid, cell(grid, "b.png"));
        assertEquals(folder.getString(R.string.gallery_title_selectednumber, 2),
                folder.getTitle().toString());
        clickItem(folder, R.string.delete);
        clickPositive();
        final String deleted = folder.getString(R.string.message_image_deleted, 2);
        waitFor(() -> deleted.equals(toast()));
        assertTrue(!folder.isSelectionMode());
        assertTrue(!onServer(PHOTOS + "/a.png"));
        assertTrue(!onServer(PHOTOS + "/b.png"));
        assertTrue(onServer(PHOTOS + "/c.png"));
    }

    @Test
    public void theViewerOpensAtTheImagePagesAndZoomsByDoubleTap() throws Exception {
        final ImageViewActivity viewer = openViewer(PHOTOS + "/b.png");
        final FlipGallery gallery = (FlipGallery) viewer.findViewById(
                R.id.activity_imageview_gallery);
        final TextView index = (TextView) viewer.findViewById(R.id.activity_imageview_index);
        waitFor(() -> "2/3".equals(index.getText().toString()));
        assertEquals(1, gallery.getSelectedItemPosition());

        swipeLeft(gallery);
        waitFor(() -> "3/3".equals(index.getText().toString()));
        assertEquals(PHOTOS + "/c.png", viewer.currentFile.getPath());
        swipeLeft(gallery);
        assertEquals(viewer.getString(R.string.message_last_image), toast());
        assertEquals(2, gallery.getSelectedItemPosition());

        waitFor(() -> image(gallery).getDrawable() instanceof BitmapDrawable);
        final ScaleImageView image = image(gallery);
        float fit = image.getScale();
        assertEquals(image.getScaleRate(), fit, 0.01f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i,
                    MotionEvent.ACTION_DOWN, 150, 150, 0));
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50,
                    MotionEvent.ACTION_UP, 150, 150, 0));
        }
        waitFor(() -> Math.abs(image.getScale() - 1f) < 0.01f);
        assertNotEquals(fit, 1f, 0.01f);
    }

    /** The drag brings the next page in, the fling settles on it. */
    private static void swipeLeft(FlipGallery gallery) {
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 260; x >= 60; x -= 40) {
            t += 10;
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 60, 200, 0));
        // Gallery's scroll reposts itself until the clock passes its end, so step the clock.
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static ScaleImageView image(FlipGallery gallery) {
        return (ScaleImageView) gallery.getSelectedView().findViewById(
                R.id.adapter_slidegallery_scaleimageview);
    }

    @Test
    public void theViewerDeletesTheImage() throws Exception {
        final ImageViewActivity viewer = openViewer(PHOTOS + "/a.png");
        viewer.findViewById(R.id.imageview_delete).performClick();
        clickPositive();
        waitFor(() -> viewer.isFinishing());
        assertEquals(viewer.getString(R.string.message_delete_success), toast());
        assertTrue(!onServer(PHOTOS + "/a.png"));
        assertTrue(onServer(PHOTOS + "/b.png"));
    }

    @Test
    public void theViewerSharesALinkAndTheImageFile() throws Exception {
        final ImageViewActivity viewer = openViewer(PHOTOS + "/a.png");
        viewer.findViewById(R.id.imageview_share_link).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent send = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(viewer.getString(R.string.download_link_completed,
                "a.png")) && text.contains("http"));

        // The shared file is the cached thumbnail, there once the grid has shown it.
        openPhotos();
        viewer.findViewById(R.id.imageview_share_image).performClick();
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "a.png"), shared);
        assertTrue(shared.length() > 0);
    }

    @Test
    public void theViewerDownloadsTheImageIntoAFolderPickedOnTheDevice() throws Exception {
        final ImageViewActivity viewer = openViewer(PHOTOS + "/a.png");
        viewer.findViewById(R.id.imageview_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        File cache = new File(CacheManager.getInstance().getDirPath(ALICE + PHOTOS));
        TextView path = (TextView) download.findViewById(R.id.textview_download_path);
        assertEquals(cache.getPath(), path.getText().toString());
        // light text on the dialog's dark panel
        assertTrue(Color.luminance(path.getCurrentTextColor()) > 0.7f);
        download.findViewById(R.id.button_download_path_select).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        LocalFileBrowserActivity picker = open(LocalFileBrowserActivity.class, pick);
        ((ViewGroup) picker.getTitleBar().getChildAt(2)).getChildAt(0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_folder_name))
                .setText("Saved");
        clickPositive();
        final File saved = new File(cache, "Saved");
        waitFor(() -> saved.getPath().equals(((TextView) picker.findViewById(
                R.id.textview_download_path)).getText().toString()));
        ((CheckBox) picker.findViewById(R.id.checkbox_default)).setChecked(true);
        picker.findViewById(R.id.button_select_confirm).performClick();
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(viewer.getString(R.string.message_add_task_success), toast());
        assertEquals(saved.getPath(), viewer.getSettings().getString("default_download_path", null));
        final String stored = sha1(admin("GET", PHOTOS + "/a.png").getInputStream());
        final File local = new File(saved, "a.png");
        waitFor(() -> local.isFile() && stored.equals(sha1(Files.newInputStream(local.toPath()))));
    }
}
