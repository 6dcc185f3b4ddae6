package com.sybedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;

import cn.sybedor.android.Host;
import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.kss.EkpKssProvider;
import cn.sybedor.android.kss.FileQuery;
import cn.sybedor.android.kss.FileType;
import cn.sybedor.android.kss.RefreshMode;

import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.GroupInfo;
import com.sybedor.client.model.LinkInfo;
import com.sybedor.client.model.ResultInfo;
import com.sybedor.client.model.SignInfo;
import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API client's jobs against stubs/server.py, built as KssAccountService builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	static final BlockChecker GO_ON = new BlockChecker() {
		public boolean verify(int index, int status) {
			return true;
		}
	};

	Application app = RuntimeEnvironment.getApplication();
	EkpSybedorApi api;
	String root;

	@BeforeClass
	public static void start() throws Exception {
		Host.startServer();
	}

	@AfterClass
	public static void stop() {
		Host.stopServer();
		System.clearProperty("sybedor.server");
	}

	@Before
	public void login() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "cn.sybedor.app.kss";
		Robolectric.buildContentProvider(EkpKssProvider.class).create(info);
		api = signIn("alice@example.com", "alice-pass");
		for (Object g : api.getGroupList()) {
			if (((GroupInfo) g).personal) {
				root = ((GroupInfo) g).folderInfo.fileId;
				index("/", Collections.singletonList(((GroupInfo) g).folderInfo));
			}
		}
	}

	EkpSybedorApi signIn(String user, String password) {
		EkpSybedorApi client = new EkpSybedorApi(app, null, new ClientNetworkHelper(app));
		client.login(user, password);
		return client;
	}

	/** Stores a folder's entries in the file index, as the app's sync does. */
	void index(String folder, List files) {
		ContentValues[] rows = new ContentValues[files.size()];
		for (int i = 0; i < rows.length; i++) {
			FileInfo f = (FileInfo) files.get(i);
			rows[i] = new ContentValues();
			rows[i].put("name", f.name);
			rows[i].put("type", f.isFolder() ? 0 : 1);
			rows[i].put("file_id", f.fileId);
		}
		app.getContentResolver().bulkInsert(FileQuery.buildUriNoFilter(folder, 1, 1, FileType.ALL, 4,
				RefreshMode.NOT_DO), rows);
	}

	FileInfo list(String path, String id) {
		FileInfo folder = api.listFolder(path, id);
		index(path, folder.children);
		return folder;
	}

	static FileInfo find(List files, String path) {
		for (Object f : files) {
			if (path.equals(((FileInfo) f).path)) {
				return (FileInfo) f;
			}
		}
		return null;
	}

	static int code(Runnable call) {
		try {
			call.run();
		} catch (ApiException e) {
			return e.getErrorCode();
		}
		throw new AssertionError("no failure");
	}

	/** Expires the client's token at the stand-in (final: reLogin refuses it too). */
	void expire(String token, String more) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sybedor.server")
				+ "/_admin/expire?token=" + token + more).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	@Test
	public void loginMemberInfoAndQuota() {
		assertEquals(10001, api.login("alice@example.com", "alice-pass"));
		assertEquals("50001", api.getMemberInfo().memberId);
		long[] space = api.getSpaceInfo();
		assertTrue(space[0] >= 1L << 30 && space[1] > 0);
		try {
			signIn("carol@example.com", "carol-pass");
			fail();
		} catch (ApiException e) {
			assertEquals(3, e.getErrorCode());
			assertEquals("membernotverified", e.getMessage());
		}
	}

	@Test
	public void listsTheGroupRootAndAFolder() {
		FileInfo docs = find(list("/Personal", root).children, "/Personal/Documents");
		assertTrue(docs.isFolder());
		FileInfo readme = find(list(docs.path, docs.fileId).children, "/Personal/Documents/readme.txt");
		assertTrue(readme.size > 0);
	}

	@Test
	public void createsRenamesMovesAndDeletes() {
		String id = api.createFolder(root, "made");
		api.moveFile(id, root, "renamed");
		String inner = api.createFolder(root, "inner");
		api.moveFile(inner, id, "inner");
		FileInfo moved = find(list("/Personal/renamed", id).children, "/Personal/renamed/inner");
		assertEquals(inner, moved.fileId);
		api.deleteFile(id);
		assertNull(find(list("/Personal", root).children, "/Personal/renamed"));
	}

	@Test
	public void uploadsAndDownloadsBackAFileOfTwoBlocks() throws Exception {
		byte[] data = new byte[4 * 1024 * 1024 + 1000];
		new Random(1).nextBytes(data);
		File up = File.createTempFile("upload", ".bin"), back = File.createTempFile("back", ".bin");
		up.deleteOnExit();
		back.deleteOnExit();
		FileOutputStream out = new FileOutputStream(up);
		out.write(data);
		out.close();
		assertEquals(ResultCode.OK, api.uploadFile(up, GO_ON, root));
		FileInfo sent = find(list("/Personal", root).children, "/Personal/" + up.getName());
		assertEquals(CodecUtil.sha1(up), sent.sha1);
		assertEquals(ResultCode.OK, api.downloadKssFile(back, sent.fileId, true, GO_ON));
		assertEquals(CodecUtil.sha1(up), CodecUtil.sha1(back));
	}

	@Test
	public void anExpiredTokenIsRefreshedOnceAndReasonsGiveCodes() throws Exception {
		assertEquals(21, code(() -> api.createFolder(root, "photo.png")));
		assertEquals(34, code(() -> api.register("bob@example.com", "x")));
		expire(api.getToken(), "");
		assertEquals(15, code(() -> api.getMemberInfo()));
		api.refreshToken();
		assertNotNull(api.getMemberInfo().memberId);
		expire(api.getToken(), "&final=1");
		assertEquals(15, code(() -> api.refreshToken()));
	}

	@Test
	public void registersAndBinds() {
		api.register("dave@example.com", "dave-pass");
		EkpSybedorApi dave = signIn("dave@example.com", "dave-pass");
		assertEquals(RegisterResult.ok, dave.bindAccount("dave2@example.com", "p"));
		assertEquals(RegisterResult.sameEmailRegisteredBefore, api.bindAccount("bob@example.com", "p"));
		assertEquals(RegisterResult.cannotBind, dave.bindAccount("dave3@example.com", "p"));
	}

	@Test
	public void copiesSharesAndLinks() {
		FileInfo docs = find(list("/Personal", root).children, "/Personal/Documents");
		FileInfo readme = find(list(docs.path, docs.fileId).children, "/Personal/Documents/readme.txt");
		FileInfo copy = api.copyFile(readme.path, "/Personal/copy.txt");
		assertEquals("/Personal/copy.txt", copy.path);
		assertEquals(readme.sha1, copy.sha1);

		assertEquals(0, api.shareTo(docs.path, "bob@example.com"));
		assertEquals(-1, api.shareTo(readme.path, "bob@example.com"));
		EkpSybedorApi bob = signIn("bob@example.com", "bob-pass");
		FileInfo shared = find(bob.getSharedFiles().items, "/alice@example.com/Documents");
		assertEquals("10001", shared.root);
		ResultInfo changes = bob.getSharedFileChanges("0");
		assertNotNull(find(changes.detail.children, "/alice@example.com/Documents/readme.txt"));
		assertTrue(Integer.parseInt(changes.title) > 0);

		LinkInfo link = api.createShareLink(readme.path, "readme", "1234");
		assertTrue(link.url.startsWith("http"));
		assertEquals("1234", link.accessCode);
	}

	@Test
	public void checksInOncePerDay() {
		long quota = api.getSpaceInfo()[0];
		SignInfo first = api.checkIn();
		assertEquals(1, first.status);
		assertEquals(quota + (first.space << 20), api.getSpaceInfo()[0]);
		assertEquals(-102, api.checkIn().status);
	}

	@Test
	public void listsByExtensionAndFollowsChanges() {
		List files = api.listFilesByExtension("png,jpg", 0);
		assertNotNull(find(files, "/Personal/photo.png"));
		assertNull(find(files, "/Personal/Documents/readme.txt"));

		String cursor = api.getFileChanges("", true).url;
		api.createFolder(root, "changed");
		ResultInfo changes = api.getFileChanges(cursor, true);
		assertEquals(1, changes.detail.children.size());
		assertNotNull(find(changes.detail.children, "/Personal/changed"));
		assertTrue(Long.parseLong(changes.url) > Long.parseLong(cursor));
	}
}
