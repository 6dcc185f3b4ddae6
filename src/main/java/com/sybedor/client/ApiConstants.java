package com.sybedor.client;

import java.util.UUID;

class ApiConstants {
	/**
	 * A new random UUID is made each time the class loads in a process.
	 */
	static String deviceSessionId = "lsa-kp" + UUID.randomUUID().toString();
	static String appName = "CloudDriveAndroid";
	static String protocolVersion = "2";
	
	/**
	 * Each Jp host or URL pairs with the entry just above it.
	 */
	public static final String apiHost = "eapi.example";
	public static final String apiHostJp = "eapi-jp.example";
	public static final String convHost = "conv.example";
	public static final String convHostJp = "conv-jp.example";
	static final String convMediaUrl = "http://" + convHost + "/ekp/getmedia/";
	/**
	 * Unlike convMediaUrl, the Jp URL has no /ekp segment.
	 */
	static final String convMediaUrlJp = "http://" + convHostJp + "/getmedia/";
	static final String convHtmlPackageUrl = "http://" + convHost + "/ekp/getmedia/dsAgent/getHtmlPackage/?view=android&compress=zip";
	/**
	 * The same rule applies here: the Jp URL has no /ekp segment.
	 */
	static final String convHtmlPackageUrlJp = "http://" + convHostJp + "/getmedia/dsAgent/getHtmlPackage/?view=android&compress=zip";
	
	/**
	 * Paths start with "/" and carry no host; the caller has to supply one.
	 */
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
	static final String updateUrlJp = "http://update-jp.example/update/win ";
	
	
	static final String commitKssPath = "/ekp/xsvr/commitKss";
	static final String requestDownloadKssPath = "/ekp/xsvr/requestDownloadKss";
	static final String requestUploadKssByNamePath = "/ekp/xsvr/requestUploadKssByName";
	
	static final String unreadMsgCountPath = "/ekp/getUnreadMsgCount";
	static final String setMsgStatusPath = "/ekp/setMsgStatus";
	static final String latestMsgsPath = "/ekp/getLatestMsgs";
}
