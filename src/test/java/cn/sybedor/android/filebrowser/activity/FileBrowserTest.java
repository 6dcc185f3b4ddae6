package cn.sybedor.android.filebrowser.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static cn.sybedor.android.Host.nextStarted;
import static cn.sybedor.android.filebrowser.activity.Browse.dialog;
import static cn.sybedor.android.filebrowser.activity.Browse.folder;
import static cn.sybedor.android.filebrowser.activity.Browse.follow;
import static cn.sybedor.android.filebrowser.activity.Browse.fromHome;
import static cn.sybedor.android.filebrowser.activity.Browse.menu;
import static cn.sybedor.android.filebrowser.activity.Browse.names;
import static cn.sybedor.android.filebrowser.activity.Browse.open;
import static cn.sybedor.android.filebrowser.activity.Browse.post;
import static cn.sybedor.android.filebrowser.activity.Browse.press;
import static cn.sybedor.android.filebrowser.activity.Browse.put;
import static cn.sybedor.android.filebrowser.activity.Browse.row;
import static cn.sybedor.android.filebrowser.activity.Browse.signIn;
import static cn.sybedor.android.filebrowser.activity.Browse.started;
import static cn.sybedor.android.filebrowser.activity.Browse.tap;
import static cn.sybedor.android.filebrowser.activity.Browse.toast;
import static cn.sybedor.android.filebrowser.activity.Browse.waitFor;
import static cn.sybedor.android.filebrowser.activity.Browse.waitForName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.format.DateFormat;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.sybedor.android.HostApp;
import cn.sybedor.android.gallery.DescendantNotifyingResolver;
import cn.sybedor.android.storage.CacheManager;
import cn.sybedor.android.utils.AppUtils;
import cn.sybedor.e.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cloud file browser against the stand-in server, signed in as alice, whose private space
 * (/Personal) holds Documents/readme.txt and photo.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, shadows = DescendantNotifyingResolver.class)
public class FileBrowserTest {
    static final String ALICE = "alice@example.com";

    @Rule
    public final ExternalResource server = Browse.server();

    static FileBrowserActivity personal() throws Exception {
        return Browse.privateSpace(signIn());
    }

    @Test
    public void privateSpaceListsItsFiles() throws Exception {
        FileBrowserActivity browser = personal();
        waitForName(browser, "photo.png", true);
        assertTrue(names(browser).contains("Documents"));
        assertEquals("/Personal", browser.getCurrentPath());
    }

    @Test
    public void groupSpaceListsTheGroupsFromItsRoot() throws Exception {
        FileBrowserActivity browser = fromHome(R.id.shared_space_layout, FileBrowserActivity.class);
        waitForName(browser, "Handbook", true);
        assertTrue(names(browser).contains("Team"));
        assertEquals("/", browser.getCurrentPath());
    }

    @Test
    public void openingAFolderListsItsFiles() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        waitForName(documents, "readme.txt", true);
        assertEquals("/Personal/Documents", documents.getCurrentPath());
    }

    @Test
    public void sortsByTimeTypeSizeAndName() throws Exception {
        put(ALICE, "/Personal/Sort/a.zz", new byte[2]);
        Thread.sleep(1100);
        put(ALICE, "/Personal/Sort/b.aa", new byte[3]);
        Thread.sleep(1100);
        put(ALICE, "/Personal/Sort/c.mm", new byte[1]);
        FileBrowserActivity sort = folder(personal(), "Sort");
        waitFor(() -> sort.adapter.getCount() == 3);
        sort.findViewById(R.id.sort_operation).performClick();
        sortBy(sort, R.id.btn_sort_by_time, "c.mm", "b.aa", "a.zz");
        sortBy(sort, R.id.btn_sort_by_type, "b.aa", "c.mm", "a.zz");
        sortBy(sort, R.id.btn_sort_by_size, "c.mm", "a.zz", "b.aa");
        sortBy(sort, R.id.btn_sort_by_name, "a.zz", "b.aa", "c.mm");
    }

    static void sortBy(FileBrowserActivity browser, int button, String... order) throws Exception {
        browser.findViewById(button).performClick();
        waitFor(() -> names(browser).equals(Arrays.asList(order)));
    }

    @Test
    public void refreshInASubfolderBringsEachFileAddedElsewhere() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        put(ALICE, "/Personal/Documents/one.txt", "one".getBytes());
        put(ALICE, "/Personal/Documents/two.txt", "two".getBytes());
        documents.refreshItem.getItemView().performClick();
        waitFor(() -> names(documents).containsAll(Arrays.asList("one.txt", "two.txt")));
        put(ALICE, "/Personal/Documents/three.txt", "three".getBytes());
        documents.refreshItem.getItemView().performClick();
        waitForName(documents, "three.txt", true);
    }

    @Test
    public void aFileChangedElsewhereIsSeenAsChangedOnItsNextOpen() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        tap(documents, "readme.txt");
        started(documents, FileResolverActivity.class);
        byte[] changed = "changed there".getBytes();
        put(ALICE, "/Personal/Documents/readme.txt", changed);
        documents.refreshItem.getItemView().performClick();
        String size = AppUtils.formatSize(changed.length);
        waitFor(() -> size.equals(text(documents, "readme.txt", R.id.file_size)));
        tap(documents, "readme.txt");
        assertEquals(documents.getString(R.string.download),
                dialog().getButton(BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void rowsShowTodaysDateAndAFoldersItemCount() throws Exception {
        put(ALICE, "/Personal/today.txt", "today".getBytes());
        FileBrowserActivity browser = personal();
        waitForName(browser, "today.txt", true);
        String today = DateFormat.getDateFormat(browser).format(new Date());
        assertTrue(text(browser, "today.txt", R.id.modified_time).startsWith(today + " "));
        waitFor(() -> "(1)".equals(text(browser, "Documents", R.id.file_count)));
    }

    static String text(FileBrowserBaseActivity browser, String name, int view) {
        return ((TextView) row(browser, name).findViewById(view)).getText().toString();
    }

    @Test
    public void searchFindsAVisitedFileByName() throws Exception {
        FileBrowserActivity browser = personal();
        waitForName(folder(browser, "Documents"), "readme.txt", true);
        browser.searchItem.getItemView().performClick();
        SearchActivity search = Browse.follow(browser, SearchActivity.class);
        EditText query = (EditText) search.findViewById(R.id.activity_search_edittext);
        query.setText("readme");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForName(search, "readme.txt", true);
        assertFalse(names(search).contains("photo.png"));
    }

    @Test
    public void createsAFolderButRefusesEmptyAndForbiddenNames() throws Exception {
        FileBrowserActivity browser = personal();
        browser.findViewById(R.id.create_new_folder_operation).performClick();
        EditText name = (EditText) dialog().findViewById(R.id.new_folder_name);
        name.setText("  ");
        press(BUTTON_POSITIVE);
        waitFor(() -> browser.getString(R.string.unavailable_new_folder_name).equals(toast()));
        browser.findViewById(R.id.create_new_folder_operation).performClick();
        name.setText("Plans/2013");
        assertEquals("Plans2013", name.getText().toString());
        waitFor(() -> browser.getString(R.string.forbidden_character).equals(toast()));
        press(BUTTON_POSITIVE);
        waitForName(browser, "Plans2013", true);
    }

    @Test
    public void renamesAFileFromItsMenu() throws Exception {
        FileBrowserActivity browser = personal();
        waitForName(browser, "photo.png", true);
        menu(browser, "photo.png", R.string.rename);
        EditText name = (EditText) dialog().findViewById(R.id.new_name);
        assertEquals("photo.png", name.getText().toString());
        name.setText("picture.png");
        press(BUTTON_POSITIVE);
        waitForName(browser, "picture.png", true);
        assertFalse(names(browser).contains("photo.png"));
    }

    @Test
    public void deletesOneFileThenSeveral() throws Exception {
        for (String file : new String[] { "one.txt", "two.txt", "three.txt" }) {
            put(ALICE, "/Personal/" + file, file.getBytes());
        }
        FileBrowserActivity browser = personal();
        waitForName(browser, "three.txt", true);
        menu(browser, "one.txt", R.string.delete);
        press(BUTTON_POSITIVE);
        waitForName(browser, "one.txt", false);
        browser.findViewById(R.id.editor).performClick();
        tap(browser, "two.txt");
        tap(browser, "three.txt");
        browser.findViewById(R.id.del_operation).performClick();
        press(BUTTON_POSITIVE);
        waitFor(() -> browser.pendingProgress.getMax() == 2);
        waitFor(() -> !names(browser).contains("two.txt") && !names(browser).contains("three.txt"));
        assertTrue(names(browser).contains("photo.png"));
    }

    @Test
    public void cutMovesAFileIntoTheFolderPickedInTheDialog() throws Exception {
        put(ALICE, "/Personal/move.txt", "move".getBytes());
        FileBrowserActivity browser = personal();
        waitForName(browser, "move.txt", true);
        menu(browser, "move.txt", R.string.cut);
        Intent pick = started(browser, FileBrowserDialogActivity.class);
        FileBrowserDialogActivity picker = open(FileBrowserDialogActivity.class, pick);
        waitForName(picker, "Documents", true);
        tap(picker, "Documents");
        waitForName(picker, "readme.txt", true);
        picker.findViewById(R.id.button_confirm).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("/Personal/Documents", result.getStringExtra("path_move_to"));
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, result);
        waitForName(browser, "move.txt", false);
        waitForName(folder(browser, "Documents"), "move.txt", true);
    }

    @Test
    public void opensADownloadedFileThroughTheChooser() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        tap(documents, "readme.txt");
        Intent open = started(documents, FileResolverActivity.class);
        assertTrue(new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()))
                .startsWith("Read me first."));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "com.example.viewer.View";
        viewer.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        viewer.activityInfo.applicationInfo.packageName = "com.example.viewer";
        shadowOf(documents.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(open.getData(), open.getType()),
                viewer);
        FileResolverActivity chooser = open(FileResolverActivity.class, open);
        GridView apps = (GridView) chooser.findViewById(R.id.menu_grid_content);
        shadowOf(apps).populateItems();
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent viewed = nextStarted(chooser);
        assertEquals("com.example.viewer.View", viewed.getComponent().getClassName());
        assertEquals(open.getData(), viewed.getData());
    }

    @Test
    public void aChangedCachedCopyOffersDownloadUploadOrView() throws Exception {
        FileBrowserActivity documents = folder(personal(), "Documents");
        File cached = CacheManager.getInstance().getFileInDir("/Personal/Documents/readme.txt",
                documents.getCurrentUser());
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "changed here".getBytes());
        tap(documents, "readme.txt");
        assertEquals(documents.getString(R.string.download),
                dialog().getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(documents.getString(R.string.upload),
                dialog().getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(documents.getString(R.string.view),
                dialog().getButton(BUTTON_NEUTRAL).getText().toString());
        press(BUTTON_NEUTRAL);
        assertEquals(cached.getPath(),
                started(documents, FileResolverActivity.class).getData().getPath());
    }

    @Test
    public void sharedWithMeListsEachSharersFolderFromHome() throws Exception {
        share("bob@example.com", "bob-pass", "/Personal/Blueprints", "plan.txt", "site.txt");
        post("/_admin/member",
                "{\"account\":\"dave@x.example\",\"password\":\"pw\"}".getBytes());
        share("dave@x.example", "pw", "/Personal/Minutes", "june.txt");
        SharedInFileBrowserActivity shared = fromHome(R.id.shared_in_layout,
                SharedInFileBrowserActivity.class);
        SharedInFileBrowserActivity blueprints = sharedFolder(shared, "bob@example.com",
                "Blueprints");
        waitForName(blueprints, "site.txt", true);
        tap(blueprints, "plan.txt");
        assertEquals("plan.txt", new String(Files.readAllBytes(new File(started(blueprints,
                FileResolverActivity.class).getData().getPath()).toPath())));
        waitForName(sharedFolder(shared, "dave@x.example", "Minutes"), "june.txt", true);
    }

    /**
     * The sharer's own folder, with the named files in it, shared with alice.
     */
    static void share(String account, String password, String folder, String... files)
            throws Exception {
        for (String file : files) {
            put(account, folder + "/" + file, file.getBytes());
        }
        String id = new JSONObject(post("/_admin/folder?account=" + account + "&path=" + folder,
                new byte[0])).getString("fileId");
        String token = new JSONObject(post("/eapi.example/login", ("{\"user\":\"" + account
                + "\",\"password\":\"" + password + "\"}").getBytes()))
                .getJSONObject("data").getString("token");
        post("/eapi.example/shareTo", ("{\"token\":\"" + token + "\",\"fileId\":\"" + id
                + "\",\"email\":\"" + ALICE + "\"}").getBytes());
    }

    /**
     * From the "shared with me" root, the sharer's space and then the shared folder in it.
     */
    static SharedInFileBrowserActivity sharedFolder(SharedInFileBrowserActivity root,
            String sharer, String folder) throws Exception {
        waitForName(root, sharer, true);
        tap(root, sharer);
        SharedInFileBrowserActivity space = follow(root, SharedInFileBrowserActivity.class);
        waitForName(space, folder, true);
        tap(space, folder);
        return follow(space, SharedInFileBrowserActivity.class);
    }
}
