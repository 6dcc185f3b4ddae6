package cn.sybedor.android.kss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file index, favourites, sync bookkeeping and transfer rows, through EkpKssProvider as the
 * app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    private Context context;
    private ContentResolver cr;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "cn.sybedor.app.kss";
        Robolectric.buildContentProvider(EkpKssProvider.class).create(info);
        context = RuntimeEnvironment.getApplication();
        cr = context.getContentResolver();
        // "/grp" holds the folder "docs" and the file "a.jpg"; "/grp/docs" holds "x.txt".
        save("/", entry("grp", 0, "g1", null, 0));
        save("/grp", entry("docs", 0, "d1", null, 0), entry("a.jpg", 1, "f1", "s1", 200000));
        save("/grp/docs", entry("x.txt", 1, "x1", "s2", 10));
    }

    private static ContentValues entry(String name, int type, String fileId, String sha1,
            long size) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("type", type);
        v.put("file_id", fileId);
        v.put("sha1", sha1);
        v.put("size", size);
        return v;
    }

    private int save(String folder, ContentValues... children) {
        Uri uri = FileQuery.buildUriNoFilter(folder, 1, 1, FileType.ALL, 4, RefreshMode.NOT_DO);
        return cr.bulkInsert(uri, children);
    }

    /** Paths listed directly in folder, by name, queried as the file browser does. */
    private ArrayList<String> list(String folder) {
        Uri uri = FileQuery.buildUriWithSync(folder, 1, 1, null, 4, -1, null, RefreshMode.AUTO,
                true);
        ArrayList<String> paths = new ArrayList<String>();
        Cursor c = cr.query(uri, null, null, null, "name");
        while (c.moveToNext()) {
            paths.add(new KssFile(c).getPath());
        }
        c.close();
        return paths;
    }

    private void call(String method, String arg, Bundle extras) {
        EkpKssProvider.callProvider(cr, EkpKssProvider.getCallUri(), method, arg, extras);
    }

    @Test
    public void listingStoresAndResolvesPaths() {
        assertEquals("[/grp/a.jpg, /grp/docs]", list("/grp").toString());
        // The listing asked KssFileInfoService to sync it.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KssFileInfoService.ACTION_REFRESH, sync.getAction());
        assertEquals("/grp", FileQuery.getPathFromUri(sync.getData()));
        assertEquals("f1", FileProvider.getFileID("/grp/a.jpg"));
        assertEquals("x1", FileProvider.getFileID("/grp/docs/x.txt"));

        // The folder's own row counts its photos and keeps their previews.
        Uri self = FileQuery.buildUri("/grp", 0, 0, FileType.ALL, 4, -1, null, -1, 2, null,
                RefreshMode.NOT_DO, false, -1, null);
        Cursor c = cr.query(self, null, null, null, null);
        c.moveToFirst();
        KssFile grp = new KssFile(c);
        c.close();
        assertEquals(1, grp.getInt("type_photo"));
        assertEquals("/grp/a.jpg", KssFile.parserPreviews("/grp", grp.getString("img_pre"))[0].first);

        // A listing without "docs" drops it and what lay below it: two entries.
        assertEquals(2, save("/grp", entry("a.jpg", 1, "f1", "s1", 200000)));
        assertEquals("[/grp/a.jpg]", list("/grp").toString());
        assertNull(FileProvider.getFileID("/grp/docs/x.txt"));
        // The root's listing held only "grp", but the share root stays.
        assertEquals("[/grp, /sharebox]", list("/").toString());
    }

    @Test
    public void callMethodsUpdateTheIndex() {
        call("mkdir", "/grp/new", null);
        Bundle to = new Bundle();
        to.putString("des_dir", "/grp/new");
        to.putString("des_name", "d2");
        call("move", "/grp/docs", to);
        assertEquals("[/grp/a.jpg, /grp/new]", list("/grp").toString());
        assertEquals("d1", FileProvider.getFileID("/grp/new/d2"));
        assertEquals("x1", FileProvider.getFileID("/grp/new/d2/x.txt"));

        call("delete", "/grp/new", null);
        assertEquals("[/grp/a.jpg]", list("/grp").toString());
        assertNull(FileProvider.getFileID("/grp/new/d2/x.txt"));
    }

    @Test
    public void favouritesSurviveARefreshAndCancel() {
        ContentValues fav = new ContentValues();
        fav.put("file_id", "f1");
        fav.put("account", "u");
        cr.insert(KssFavorite.getContentUri(), fav);
        // A refreshed listing updates the file in place, so it stays a favourite.
        save("/grp", entry("docs", 0, "d1", null, 0), entry("a.jpg", 1, "f1", "s9", 300000));

        Cursor c = cr.query(KssFile.getContentUri(), null, "account=? ", new String[] { "u" },
                "_ID DESC");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        KssFile file = new KssFile(c);
        c.close();
        assertEquals("/grp/a.jpg", file.getPath());
        assertTrue(file.isFavorite());

        String[] key = { "f1", "u" };
        assertEquals(1, cr.delete(KssFavorite.getContentUri(), "file_id=? and account =?", key));
        assertEquals(0, cr.delete(KssFavorite.getContentUri(), "file_id=? and account =?", key));
    }

    @Test
    public void syncTaskKeepsOneRowPerPath() {
        DBTask first = new DBTask("/grp", DBTask.TYPE_METADATA, null);
        first.commitStart(context);
        first.commitEnd(context, true);
        DBTask again = new DBTask("/grp", DBTask.TYPE_METADATA, null);
        again.syncWithDB(context);
        assertEquals(false, again.isNeedRefresh());
        again.commitStart(context);

        Cursor c = cr.query(DBTask.getContentUri(), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void transferRowRoundTrip() throws Exception {
        File local = new File(context.getFilesDir(), "x.txt");
        FileOutputStream out = new FileOutputStream(local);
        out.write(1);
        out.close();
        TransItem item = TransItem.generateUploadTransItem(context, local.getPath(), "/grp",
                "u", 100, "sha");
        item.commitChange(cr);

        Cursor c = cr.query(TransItem.getContentUri(), null, null, null, null);
        c.moveToFirst();
        TransItem stored = new TransItem(c);
        c.close();
        assertEquals("/grp/x.txt", stored.getString(TransItem.REMOTE_PATH));
        assertTrue(stored.isReadyToStart());
    }
}
