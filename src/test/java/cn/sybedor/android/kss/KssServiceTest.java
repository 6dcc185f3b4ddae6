package cn.sybedor.android.kss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import cn.sybedor.android.Host;

import com.sybedor.client.RegisterResult;
import com.sybedor.client.errors.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * EkpKssService's jobs through its own binders, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KssServiceTest {
    static final String A = "alice@example.com";

    Application app;
    EkpKssService svc;
    final List<Intent> broadcasts = new ArrayList<Intent>();

    static class Cb extends ICallback.Stub {
        final BlockingQueue<Result> results = new LinkedBlockingQueue<Result>();

        @Override
        public void done(Result r) {
            results.add(r == null ? new Result() : r);
        }

        Result get() throws Exception {
            Result r = results.poll(20, TimeUnit.SECONDS);
            assertNotNull("no callback", r);
            return r;
        }

        Result ok() throws Exception {
            Result r = get();
            assertNull(r.getError());
            return r;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        ProviderInfo info = new ProviderInfo();
        info.authority = "cn.sybedor.app.kss";
        Robolectric.buildContentProvider(EkpKssProvider.class).create(info);
        app = RuntimeEnvironment.getApplication();
        svc = Robolectric.buildService(EkpKssService.class).create().get();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i);
            }
        };
        app.registerReceiver(r, new IntentFilter(ServiceActions.TRANS));
        app.registerReceiver(r, FileProvider.getSyncBroadcastFilter());
    }

    @After
    public void tearDown() {
        if (svc != null)
            svc.onDestroy();
        Host.stopServer();
    }

    IAccountService account() {
        return IAccountService.Stub.asInterface(svc.onBind(new Intent(ServiceActions.BIND_ACCOUNT)));
    }

    IActionService action() {
        return IActionService.Stub.asInterface(svc.onBind(new Intent(ServiceActions.BIND_ACTION)));
    }

    ITransService trans() throws Exception {
        ITransService t = ITransService.Stub.asInterface(svc.onBind(new Intent(ServiceActions.BIND_TRANS)));
        t.setOnlyUseWifi(false);
        return t;
    }

    void login() throws Exception {
        Cb cb = new Cb();
        account().login(A, "alice-pass", true, cb);
        cb.ok();
    }

    /** Lists "/" as the file browser does, which syncs it and one level below. */
    void sync() throws Exception {
        Uri uri = FileQuery.buildUriWithSync("/", 1, 1, null, 4, -1, null, RefreshMode.FORCE, true);
        app.getContentResolver().query(uri, null, null, null, null).close();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            svc.onStartCommand(started, 0, 1);
        Host.waitFor(() -> state(uri) == 1);
    }

    int state(Uri uri) {
        int state = -1;
        for (Intent i : broadcasts) {
            if (ServiceActions.ACTION_SYNC.equals(i.getAction()) && uri.equals(i.getData()))
                state = i.getIntExtra("state", -1);
        }
        return state;
    }

    List<String> names(String folder) {
        Uri uri = FileQuery.buildUriNoFilter(folder, 1, 1, FileType.ALL, 4, RefreshMode.NOT_DO);
        List<String> names = new ArrayList<String>();
        Cursor c = app.getContentResolver().query(uri, null, null, null, "name");
        while (c.moveToNext())
            names.add(c.getString(c.getColumnIndexOrThrow("name")) + (new KssFile(c).isFavorite() ? "*" : ""));
        c.close();
        return names;
    }

    boolean transferred(String name) {
        for (Intent i : broadcasts) {
            if (ServiceActions.TRANS.equals(i.getAction()) && name.equals(i.getStringExtra("file_name"))
                    && i.getIntExtra("status", 0) == 1406)
                return true;
        }
        return false;
    }

    /** The stand-in's stored bytes of path, or null when it has nothing there. */
    static byte[] server(String path) throws Exception {
        return admin("GET", "file?account=" + A + "&path=" + Uri.encode(path, "/"));
    }

    static byte[] admin(String method, String op) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybedor.server")
                + "/_admin/" + op).openConnection();
        c.setRequestMethod(method);
        if (c.getResponseCode() != 200)
            return null;
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void loginListsTheAccountWithItsQuotaAndLogoutEndsIt() throws Exception {
        login();
        IAccountService acc = account();
        assertEquals(A, acc.getCurrentAccount());
        assertEquals(10001, acc.getUserId(A));
        assertTrue(acc.getAccountList().getStringArrayList("extra_account_list").contains(A));
        // the login fetched the quota for getUserInfo
        Host.waitFor(() -> acc.getUserInfo(A).getTotalSpace() == 1L << 30);
        Cb cb = new Cb();
        acc.updateUserInfo(A, cb);
        UserInfo info = (UserInfo) cb.ok().getValue();
        assertEquals(1L << 30, info.getTotalSpace());
        assertTrue(info.getUsedSpace() > 0);
        assertEquals(info.getUsedSpace(), acc.getUserInfo(A).getUsedSpace());

        cb = new Cb();
        acc.logout(A, cb);
        cb.get();
        assertFalse(acc.isLogined(A));
    }

    @Test
    public void aFolderQueryFetchesTheGroupsAndTheirEntries() throws Exception {
        login();
        sync();
        assertEquals("[Handbook, Personal, Team, sharebox]", names("/").toString());
        assertEquals("[Documents, photo.png]", names("/Personal").toString());
        assertEquals("[plan.txt]", names("/Team").toString());
    }

    @Test
    public void foldersAreMadeAndDeletedOnTheServer() throws Exception {
        login();
        sync();
        Cb cb = new Cb();
        action().mkdirs(A, "/Team/new", cb);
        cb.ok();
        assertNotNull(server("/Team/new"));
        assertTrue(names("/Team").contains("new"));

        cb = new Cb();
        action().delete(A, "/Team/plan.txt", cb);
        cb.ok();
        assertNull(server("/Team/plan.txt"));
        assertEquals("[new]", names("/Team").toString());
    }

    @Test
    public void aFileIsMovedAndRenamedOnTheServer() throws Exception {
        login();
        sync();
        byte[] plan = server("/Team/plan.txt");
        Cb cb = new Cb();
        action().move(A, "/Team/plan.txt", "/Personal/Documents/plan2.txt", cb);
        cb.ok();
        assertNull(server("/Team/plan.txt"));
        assertArrayEquals(plan, server("/Personal/Documents/plan2.txt"));
        assertEquals("[]", names("/Team").toString());
    }

    @Test
    public void aFavouriteIsSetAndCancelled() throws Exception {
        login();
        sync();
        String id = FileProvider.getFileID("/Team/plan.txt");
        Cb cb = new Cb();
        action().setFavorite(A, id, cb);
        cb.ok();
        assertEquals("[plan.txt*]", names("/Team").toString());
        action().cancelFavorite(A, id, cb);
        cb.ok();
        assertEquals("[plan.txt]", names("/Team").toString());
        action().cancelFavorite(A, id, cb);
        assertEquals(28, ((ApiException) cb.get().getError()).getErrorCode());
    }

    @Test
    public void aFileIsUploadedAndDownloadedAndItsLocalCopyKnown() throws Exception {
        login();
        sync();
        File up = new File(app.getCacheDir(), "up.txt");
        Files.write(up.toPath(), "uploaded text".getBytes());
        Cb cb = new Cb();
        trans().addUploadTask(A, "/Team", new String[] { up.getPath() }, cb);
        cb.ok();
        Host.waitFor(() -> transferred("up.txt"));
        assertEquals("uploaded text", new String(server("/Team/up.txt")));

        ILocalFileService local = ILocalFileService.Stub.asInterface(
                svc.onBind(new Intent(ServiceActions.BIND_LOCAL_FILE)));
        String dir = local.getSavePath(A, "/Team");
        Cursor c = app.getContentResolver().query(FileQuery.buildUriNoFilter("/Team/plan.txt", 0, 0,
                FileType.ALL, 4, RefreshMode.NOT_DO), null, null, null, null);
        assertTrue(c.moveToFirst());
        KssFile file = new KssFile(c);
        c.close();
        TransInfo plan = new TransInfo(file.getString("file_id"), file.getString("sha1"),
                file.getPath(), false);
        trans().addDownloadTask(false, A, new TransInfo[] { plan }, dir, cb);
        assertTrue(cb.ok().getData().getInt("_id") > 0);
        Host.waitFor(() -> transferred("plan.txt"));
        File got = new File(dir, "plan.txt");
        assertArrayEquals(server("/Team/plan.txt"), Files.readAllBytes(got.toPath()));

        FileStoreInfo info = local.getInfo(A, "/Team/plan.txt");
        assertEquals(got.getPath(), info.getLocalPath());
        assertNotNull(info.getSha1());
    }

    @Test
    public void anUploadStartIntentQueuesOneTransfer() throws Exception {
        login();
        sync();
        trans();
        File up = new File(app.getCacheDir(), "note.txt");
        Files.write(up.toPath(), "note".getBytes());
        svc.onStartCommand(new Intent(ServiceActions.UPLOAD_FILES).putExtra("remote_path", "/Team")
                .putExtra("files", new String[] { up.getPath() }), 0, 1);
        Host.waitFor(() -> transferred("note.txt"));
        Cursor c = app.getContentResolver().query(TransItem.getContentUri(), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    /** The named transfer row's column, or -1 when there is no such row. */
    int row(String name, String column) {
        Cursor c = app.getContentResolver().query(TransItem.getContentUri(), null, "file_name=?",
                new String[] { name }, null);
        int v = c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(column)) : -1;
        c.close();
        return v;
    }

    @Test
    public void aTaskIsPausedAndResumedAndAnotherRemoved() throws Exception {
        login();
        sync();
        ITransService t = trans();
        t.setOnlyUseWifi(true); // on the mobile network both wait until the pause is done
        File a = new File(app.getCacheDir(), "a.txt"), b = new File(app.getCacheDir(), "b.txt");
        Files.write(a.toPath(), "paused".getBytes());
        Files.write(b.toPath(), "removed".getBytes());
        Cb cb = new Cb();
        t.addUploadTask(A, "/Team", new String[] { a.getPath(), b.getPath() }, cb);
        cb.ok();
        t.pauseTask(A, row("a.txt", "_id"), cb);
        cb.ok();
        assertEquals(TransItem.STATUS_PAUSED, row("a.txt", "status"));

        KssTransService ts = (KssTransService) svc.getSubService(KssTransService.class);
        // the pause's update pass reads the Wi-Fi setting on its own thread
        Host.waitFor(() -> ts.needKeepService() == 0);
        t.setOnlyUseWifi(false);
        t.removeTask(false, A, row("b.txt", "_id"), cb);
        cb.ok();
        assertEquals(-1, row("b.txt", "_id"));
        Host.waitFor(() -> ts.needKeepService() == 0 && ts.mTransTasks.isEmpty());
        assertEquals(TransItem.STATUS_PAUSED, row("a.txt", "status"));
        assertNull(server("/Team/a.txt"));

        t.resumeTask(A, row("a.txt", "_id"), cb);
        cb.ok();
        Host.waitFor(() -> transferred("a.txt"));
        assertEquals("paused", new String(server("/Team/a.txt")));
        assertNull(server("/Team/b.txt"));
    }

    @Test
    public void aThumbnailIsFetchedIntoTheCache() throws Exception {
        login();
        sync();
        IThumbService thumb = IThumbService.Stub.asInterface(svc.onBind(new Intent(ServiceActions.BIND_THUMB)));
        assertNull(thumb.getThumb("/Personal/photo.png", 100, 100));
        Host.waitFor(() -> thumb.getThumb("/Personal/photo.png", 100, 100) != null);
        String path = thumb.getThumb("/Personal/photo.png", 100, 100);
        assertArrayEquals(server("/Personal/photo.png"), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheListenerHearsWhenRefreshFails() throws Exception {
        login();
        sync();
        List<String> expired = new ArrayList<String>();
        account().registAuthExpiredListener(new IAuthExpiredListener.Stub() {
            @Override
            public void onAuthExpired(String account) {
                expired.add(account);
            }
        });
        admin("POST", "expire?account=" + A);
        Cb cb = new Cb();
        action().mkdirs(A, "/Team/a", cb);
        cb.ok();
        assertTrue(expired.isEmpty());

        admin("POST", "expire?final=1&account=" + A);
        action().mkdirs(A, "/Team/b", cb);
        assertEquals(15, ((ApiException) cb.get().getError()).getErrorCode());
        Host.waitFor(() -> expired.contains(A));
        assertNull(server("/Team/b"));
    }

    @Test
    public void aDocumentIsShownAsAnHtmlPage() throws Exception {
        login();
        sync();
        Cb cb = new Cb();
        action().documentView(A, "txt", "android", "/Team/plan.txt", cb, null);
        String page = cb.ok().getData().getString("path");
        String html = new String(Files.readAllBytes(new File(page).toPath()));
        assertTrue(html, html.contains(new String(server("/Team/plan.txt")).trim()));
    }

    @Test
    public void bindAccountAndCheckFavoriteAreAnsweredAndTheQueueGoesOn() throws Exception {
        login();
        Cb cb = new Cb();
        action().bindAccount(A, "x@example.com", "pw", cb);
        action().checkFavorite(A, cb);
        action().checkin(A, cb);
        // The address given is bound, not the signed-in account.
        assertEquals(RegisterResult.ok, cb.ok().getData().getSerializable("result"));
        cb.get();
        cb.ok();
    }
}
