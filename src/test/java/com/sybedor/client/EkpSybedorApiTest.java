package com.sybedor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.util.Base64;

import cn.sybedor.android.http.FakeNetwork;

import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.AccountInfo2;
import com.sybedor.client.model.EkpMessage;
import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.ItemListInfo;
import com.sybedor.client.model.ResultInfo;
import com.sybedor.client.model.VersionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EkpSybedorApiTest {

	FakeNetwork net = new FakeNetwork();
	EkpSybedorApi api = new EkpSybedorApi(RuntimeEnvironment.getApplication(), "T", net);

	@After
	public void clearServer() {
		System.clearProperty("sybedor.server");
	}

	@Test
	public void loginReadsTokenAndUserIdAtTheServerSetting() throws Exception {
		System.setProperty("sybedor.server", "http://127.0.0.1:9");
		net.reply("/ekp/xsvr/login", 200, "OK", "{\"result\":\"OK\",\"data\":{\"token\":\"T1\",\"userId\":\"42\"}}");
		assertEquals(42, api.login("u", "p"));
		assertEquals("T1", api.getToken());
		assertEquals("http://127.0.0.1:9/eapi.example/ekp/xsvr/login", net.requests.get(0).getURI().toString());
		assertTrue(net.body(0).contains("user=u"));
		assertEquals("http://127.0.0.1:9/stats.example/", ApiConstants.serverUrl("http://stats.example"));

		net.reply("/ekp/xsvr/login", 200, "OK", "{\"result\":\"accountnotmatch\"}");
		try {
			api.login("u", "p");
			fail();
		} catch (ApiException e) {
			assertEquals(3, e.getErrorCode());
			assertEquals("accountnotmatch", e.getMessage());
		}
	}

	@Test
	public void listFolderParsesWrappedEntries() {
		net.reply("/ekp/getMemberInfo", 200, "OK", "{\"result\":\"OK\",\"data\":{\"id\":\"7\"}}")
				.reply("/ekp/dir", 200, "OK", "{\"result\":\"ok\",\"data\":{\"power\":3,\"files\":["
						+ "{\"name\":\"a.txt\",\"fileId\":\"1\",\"type\":\"file\",\"size\":\"5\",\"fileVer\":\"v2\"},"
						+ "{\"name\":\"_RECYCLER_\",\"type\":\"folder\"}]}}");
		FileInfo folder = api.listFolder("/G", "F1");
		assertEquals(3, folder.power);
		assertEquals(1, folder.children.size());
		FileInfo child = (FileInfo) folder.children.get(0);
		assertEquals("/G/a.txt", child.path);
		assertEquals("v2", child.rev);
		assertEquals(5, child.size);
		assertEquals("7", api.getMemberInfo().memberId);
	}

	@Test
	public void anEmptySizeOrFlagKeepsTheEntry() throws Exception {
		net.reply("/ekp/getMemberInfo", 200, "OK", "{\"result\":\"OK\",\"data\":{\"id\":\"7\"}}")
				.reply("/ekp/dir", 200, "OK", "{\"result\":\"ok\",\"data\":{\"files\":[{\"name\":\"a.txt\",\"type\":\"file\",\"size\":\"\"}]}}")
				.reply("/ekp/getFileChanges", 200, "OK", "{\"result\":\"ok\",\"data\":{\"cursor\":\"c2\",\"files\":[{\"name\":\"a\",\"path\":\"/G/a\",\"deleted\":\"\"}]}}");
		assertEquals(0, ((FileInfo) api.listFolder("/G", "F1").children.get(0)).size);
		assertFalse(((FileInfo) api.getFileChanges("c1", true).detail.children.get(0)).deleted);
	}

	@Test
	public void theReasonPhraseGivesTheErrorCode() {
		assertEquals(15, spaceInfoError(401, "authorization expired"));
		assertEquals(23, spaceInfoError(404, "file not exist"));
		assertEquals(28, spaceInfoError(403, "no such reason"));
		net.reply("/ekp/xsvr/register", 202, "sameEmailRegisteredBefore", "");
		try {
			api.register("u", "p");
			fail();
		} catch (ApiException e) {
			assertEquals(34, e.getErrorCode());
		}
	}

	int spaceInfoError(int status, String reason) {
		net.reply("/ekp/getOwnGroupList", status, reason, "");
		try {
			api.getSpaceInfo();
			return -1;
		} catch (ApiException e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void addedCallsParseTheirReplies() throws Exception {
		net.reply("/ekp/xsvr/signIn", 200, "OK", "{\"result\":\"ok\",\"data\":{\"status\":-102,\"space\":0}}")
				.reply("/ekp/xsvr/bindAccount", 200, "OK", "{\"result\":\"sameEmailRegisteredBefore\"}")
				.reply("/ekp/getFileChanges", 200, "OK", "{\"result\":\"ok\",\"data\":{\"cursor\":\"c2\",\"files\":"
						+ "[{\"name\":\"a\",\"path\":\"/G/a\",\"deleted\":1}]}}")
				.reply("/ekp/xsvr/dirSharedFiles", 200, "OK", "{\"result\":\"ok\",\"data\":{\"files\":"
						+ "[{\"name\":\"s\",\"type\":\"folder\",\"owner_id\":\"8\",\"path\":\"/bob/s\"}]}}");
		assertEquals(-102, api.checkIn().status);
		assertEquals(RegisterResult.sameEmailRegisteredBefore, api.bindAccount("a", "p"));
		ResultInfo changes = api.getFileChanges("c1", true);
		assertEquals("c2", changes.url);
		FileInfo changed = (FileInfo) changes.detail.children.get(0);
		assertEquals("/G/a", changed.path);
		assertTrue(changed.deleted);
		assertTrue(net.body(2).contains("\"cursor\":\"c1\""));
		ItemListInfo shares = api.getSharedFiles();
		assertEquals("8", ((FileInfo) shares.items.get(0)).root);
		net.reply("/ekp/xsvr/bindAccount", 200, "OK", "{\"result\":\"refused\"}");
		assertEquals(RegisterResult.cannotBind, api.bindAccount("a", "p"));
	}

	@Test
	public void updateCheckFillsVersionInfo() throws Exception {
		String info = Base64.encodeToString("new".getBytes(), Base64.NO_WRAP);
		net.reply("/update/android", 200, "OK", "{\"result\":\"ok\",\"upgradeinfo\":\"" + info
				+ "\",\"url\":\"http://u/a.apk\",\"upversion\":\"9\"}");
		AccountInfo2 request = new AccountInfo2();
		request.title = "3";
		VersionInfo version = api.checkVersionUpdate(request);
		assertEquals("kpver=3", net.body(0));
		assertEquals("ok", version.status);
		assertEquals("9", version.version);
		assertEquals("new", version.description);
		assertEquals("http://u/a.apk", version.url);
	}

	@Test
	public void messagesCarryIdSenderAndTypeAcrossAParcel() {
		net.reply("/ekp/getLatestMsgs", 200, "OK", "{\"result\":\"ok\",\"data\":[{\"detail\":{\"id\":\"5\","
				+ "\"title\":\"t\",\"content\":\"c\",\"from_name\":\"f\",\"to_name\":\"u\",\"ctime\":\"2020-01-02\"}}]}");
		EkpMessage message = api.getSystemMessages(0, 1).get(0);
		Parcel parcel = Parcel.obtain();
		message.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		message = (EkpMessage) EkpMessage.CREATOR.createFromParcel(parcel);
		assertEquals("5", message.getSubject());
		assertEquals("f", message.getFrom());
		assertEquals("c", message.getContent());
		assertEquals("2020-01-02", message.getTime());
		assertEquals(1, message.getType());
	}
}
