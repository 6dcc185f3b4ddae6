/*
 * Holds the client's fixed service hosts, endpoint paths and session values, and redirects
 * outgoing HTTP and UDP targets when the system property sybedor.server is set. serverUrl and
 * serverUdp both read that property on every call, so setting or clearing it takes effect on the
 * next request. The path constants are host-relative and start with a slash, while the media,
 * package and update constants are full URLs.
 */
package com.sybedor.client;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.UUID;

public class ApiConstants {
	/**
	 * Built once when the class loads, from a fixed prefix and a random UUID, so the id differs on
	 * each process start.
	 */
	static String deviceSessionId = "lsa-kp" + UUID.randomUUID().toString();
	static String appName = "CloudDriveAndroid";
	static String protocolVersion = "2";
	
	public static final String apiHost = "eapi.example";
	public static final String apiHostJp = "eapi-jp.example";
	public static final String convHost = "conv.example";
	public static final String convHostJp = "conv-jp.example";
	static final String convMediaUrl = "http://" + convHost + "/ekp/getmedia/";
	static final String convMediaUrlJp = "http://" + convHostJp + "/getmedia/";
	static final String convHtmlPackageUrl = "http://" + convHost + "/ekp/getmedia/dsAgent/getHtmlPackage/?view=android&compress=zip";
	static final String convHtmlPackageUrlJp = "http://" + convHostJp + "/getmedia/dsAgent/getHtmlPackage/?view=android&compress=zip";
	
	static final String loginPath = "/ekp/xsvr/login";
	static final String dirPath = "/ekp/dir";
	static final String memberInfoPath = "/ekp/getMemberInfo";
	static final String getFileByPathPath = "/ekp/xsvr/getFileByPath";
	static final String movePath = "/ekp/xsvr/move";
	static final String newFolderPath = "/ekp/xsvr/newFolder";
	static final String deletePath = "/ekp/xsvr/delete";

	static final String reLoginPath = "/ekp/xsvr/reLogin";
	static final String dirSharedFilesPath = "/ekp/xsvr/dirSharedFiles";

	static final String deleteGroupFilePath = "/ekp/deleteGroupFile";
	static final String allGroupListPath = "/ekp/getAllGroupList";
	static final String groupListPath = "/ekp/getGroupList";
	static final String ekpRootPath = "/ekp/";

	static final String departmentInfoPath = "/ekp/getDepartmentInfo";
	static final String groupFileListPath = "/ekp/getGroupFileList";
	static final String domainInfoPath = "/ekp/getDomainInfo";
	static final String domainStructurePath = "/ekp/getDomainStructure";
	static final String ownGroupListPath = "/ekp/getOwnGroupList";

	static final String updateUrl = "http://eupdate.example/update/android";
	static final String updateUrlJp = "http://update-jp.example/update/win";
	
	
	static final String commitKssPath = "/ekp/xsvr/commitKss";
	static final String requestDownloadKssPath = "/ekp/xsvr/requestDownloadKss";
	static final String requestUploadKssByNamePath = "/ekp/xsvr/requestUploadKssByName";
	
	static final String unreadMsgCountPath = "/ekp/getUnreadMsgCount";
	static final String setMsgStatusPath = "/ekp/setMsgStatus";
	static final String latestMsgsPath = "/ekp/getLatestMsgs";

	static final String registerPath = "/ekp/xsvr/register";
	static final String bindAccountPath = "/ekp/xsvr/bindAccount";
	static final String copyPath = "/ekp/xsvr/copy";
	static final String shareToPath = "/ekp/xsvr/shareTo";
	static final String shareLinkPath = "/ekp/xsvr/shareLink";
	static final String signInPath = "/ekp/xsvr/signIn";
	static final String filesByExtPath = "/ekp/getFilesByExt";
	static final String fileChangesPath = "/ekp/getFileChanges";

	/**
	 * With the system property sybedor.server set (e.g. http://127.0.0.1:8765), a URL
	 * scheme://HOST[:PORT]/path?query becomes <sybedor.server>/HOST[:PORT]/path?query; unset, the
	 * URL is returned as given.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("sybedor.server");
		// A URL without "://" is returned unchanged, even when the setting is present.
		int start = url.indexOf("://");
		if (server == null || server.length() == 0 || start < 0) {
			return url;
		}
		String rest = url.substring(start + 3);
		int end = 0;
		// Scans past HOST[:PORT] to the first '/' or '?', so end marks where the authority stops.
		while (end < rest.length() && rest.charAt(end) != '/' && rest.charAt(end) != '?') {
			end++;
		}
		if (end == rest.length() || rest.charAt(end) == '?') {
			rest = rest.substring(0, end) + "/" + rest.substring(end);
		}
		// Drops one trailing slash so the join below doesn't produce "//"; only a single slash is
		// removed.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// The original scheme is dropped, and the setting's scheme is the one used.
		return server + "/" + rest;
	}

	/**
	 * The UDP target: host:port, or with sybedor.server set, that setting's host and port.
	 */
	public static InetSocketAddress serverUdp(String host, int port) {
		// Unlike serverUrl, the given host and port are ignored completely once the setting is
		// present.
		String server = System.getProperty("sybedor.server");
		if (server == null || server.length() == 0) {
			return new InetSocketAddress(host, port);
		}
		// URI.create throws IllegalArgumentException for a malformed setting, and the
		// InetSocketAddress constructor rejects a null host, which a setting without a host gives.
		URI uri = URI.create(server);
		// A setting without a port means its scheme's port, as for the URLs.
		return new InetSocketAddress(uri.getHost(), uri.getPort() >= 0 ? uri.getPort()
				: "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
	}
}
