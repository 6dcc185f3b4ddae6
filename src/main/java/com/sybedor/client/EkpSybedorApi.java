/*
 * Android client for the EKP file service's HTTP API: it signs in, lists and changes files and
 * folders, reads messages, shares files, and moves file content in and out. Most JSON calls post a
 * body through sendRequest and unwrap the reply with parseResponse, which demands status 200 and a
 * result of ok and returns the "data" value. Form-encoded calls go through postForm, postFormOk or
 * ResponseParser instead. The session token is shared state: it is set by the constructor or by
 * login and read by nearly every call. The host is picked from the language captured at
 * construction. Failures surface as ApiException, which the undeclared throws show is unchecked:
 * 27 for a failed transport, 26 for a result other than ok, 31 for IO, 32 for JSON and 28 for most
 * other faults. Uploads and block downloads retry once on 27.
 */
package com.sybedor.client;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.http.HttpMethod;
import cn.sybedor.android.http.NetRequest;
import cn.sybedor.android.http.NetResult;
import cn.sybedor.android.kss.FileProvider;
import cn.sybedor.android.utils.Base64Utils;

import com.sybedor.client.errors.ApiException;
import com.sybedor.client.model.AccountInfo2;
import com.sybedor.client.model.CredentialInfo;
import com.sybedor.client.model.DepartmentInfo;
import com.sybedor.client.model.DepartmentInfo2;
import com.sybedor.client.model.EkpMessage;
import com.sybedor.client.model.FileInfo;
import com.sybedor.client.model.GroupInfo;
import com.sybedor.client.model.ItemListInfo;
import com.sybedor.client.model.LinkInfo;
import com.sybedor.client.model.ResultInfo;
import com.sybedor.client.model.SignInfo;
import com.sybedor.client.model.VersionInfo;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.NetworkType;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadStatus;
import com.sybedor.a.a.download.BlockDownloader;
import com.sybedor.a.a.download.FileSink;
import com.sybedor.a.a.meta.CommitResult;
import com.sybedor.a.a.meta.KssApi;
import com.sybedor.a.a.meta.QueryResult;
import com.sybedor.a.a.meta.UploadResult;
import com.sybedor.core.transfer.util.JsonDecoder;
import com.sybedor.core.transfer.util.ParamUtil;
import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.sdk.transfer.util.KpResponse;
import com.sybedor.sdk.transfer.util.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EkpSybedorApi extends ApiConstants {

	/**
	 * Shared by every request here and handed to the block uploader and downloader, so all traffic
	 * uses one client configuration.
	 */
	private final ClientNetworkHelper httpClient;
	/**
	 * Read through getToken by almost every call. login replaces it with the token the server
	 * returns; refreshToken does not change it.
	 */
	protected  String token;
	private Context context;
	private static String JAPANESE_LANGUAGE = "ja";
	/**
	 * Captured once from the resource configuration, so a locale change after construction does
	 * not switch hosts for this instance.
	 */
	private String language;
	
	public EkpSybedorApi(Context context, String token, ClientNetworkHelper client) {

		this.token = token;
		this.httpClient = client;
		this.context = context;
		this.language = this.context.getResources().getConfiguration().locale
				.getLanguage();
	}
	
	/**
	 * Unwraps a JSON reply of the form {"result":..., "data":...}. Any status other than 200
	 * becomes an ApiException whose code is the HTTP status itself, for example 500 with its
	 * reason phrase. A null body gives 28, a result other than ok (case ignored) gives 26 with the
	 * result text, and decode and read errors give 32 and 31. The returned data may be a Map, a
	 * List or null, so callers cast it to the shape they expect.
	 */
	private Object parseResponse(HttpResponse response) {
		try {
			int respCode = response.getStatusLine().getStatusCode();
			if (respCode == 200) {

				InputStream inputStream = response.getEntity().getContent();
				if (null == inputStream) {
					throw new ApiException(28, "response is empty");
				}
				try {
					Map<String, Object> jsonResult = (Map<String, Object>) JsonDecoder
							.decode(new InputStreamReader(inputStream, "UTF-8"));
					if (!jsonResult.get("result").toString()
							.equalsIgnoreCase("OK")) {
						throw new ApiException(26, jsonResult
										.get("result").toString());
					}
					return jsonResult.get("data");
				} catch (IOException e) {
					throw new ApiException(31,
							e.getMessage(), e);
				} catch (JSONException e) {
					throw new ApiException(32, e
							.getMessage(), e);
				}

			} else {

				throw new ApiException(respCode, response.getStatusLine()
						.getReasonPhrase(), "http request error");
			}
		} catch (IOException e) {
			throw new ApiException(31, e
					.getMessage(), e);
		}

	}

	/**
	 * Fetches one page of messages starting at start with up to num entries; msgType 0 is used for
	 * user messages and 1 for system ones. is_read is always sent as 1.
	 */
	private ArrayList<EkpMessage> fetchMessages(int start, int num,
			int msgType) throws ApiException {
		ArrayList<EkpMessage> ret = new ArrayList<EkpMessage>();
		String url = buildUrl(latestMsgsPath);

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			jsonData.put("start", start);
			jsonData.put("num", num);
			jsonData.put("is_read", 1);
			jsonData.put("msg_type", msgType);
			Object response = parseResponse(sendRequest(url,
					jsonData.toString(), null));

			// A reply whose data is not a list yields an empty result rather than an error.
			if (response instanceof List) {
				for (Object msg : (List) response) {

					EkpMessage message = new EkpMessage();

					Object obj = ((Map) msg).get("detail");
					// An entry without a "detail" map is still added, as an EkpMessage with every
					// field unset. This keeps the result the same length as the server's list.
					if (obj instanceof Map) {
						Map detail = (Map) obj;
						String from = (String) (detail.get("from_name"));

						String time = (String) detail.get("ctime");
						String title = (String) detail.get("title");
						String content = (String) detail.get("content");

						String name = (String) detail.get("to_name");
						String msgId = (String) detail.get("id");

						message.setContent(content);
						message.setTitle(title);
						message.setTime(time);
						message.setId(msgId);
						message.setFromName(from);
						message.setToName(name);
						message.setMsgType(msgType);
					}
					ret.add(message);
				}
			}

		} catch (JSONException e) {
			throw new ApiException(32, url, e);
		}
		return ret;
	}

	

	/**
	 * Writes the stream to savePath, truncating any existing file, and reports to the listener.
	 * onStart runs before any IO, and onFinish runs in the finally block, so it fires after
	 * success, failure and cancellation alike. Both streams are closed there as well.
	 */
	private static void  downloadToFile(InputStream inputStream, int totalSize, String savePath,TransferListener listener) throws ApiException{
		
		if (listener != null) {
			listener.onStart();
		}

		File outputFile = null;
		OutputStream os = null;
		try {
			outputFile = new File(savePath);
			if (outputFile.exists() && outputFile.isFile()) {
				os = new FileOutputStream(outputFile);
			} else {
				outputFile.createNewFile();
				os = new FileOutputStream(outputFile);
			}
			copyStream(os, inputStream, totalSize, listener);
		} catch (Exception e) {
			if (outputFile != null) {
				outputFile.delete();
			}
			throw new ApiException(31,
					"File swap outputStream ioexception", e);
		} finally {
			if (listener != null) {
				listener.onFinish();
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks and reports the running byte count against fileSize. When every
	 * read fills the buffer, a 10000-byte stream reports 4096, 8192 and then 10000. fileSize is
	 * passed through unchanged, so an entity of unknown length reports -1 as the total.
	 */
	private static void copyStream(OutputStream output, InputStream input,
			long fileSize, TransferListener listener ) throws ApiException {
		byte[] b = new byte[4096];
         int has = 0;
         int len;
         try {
             while ((len=input.read(b)) != -1) {
                 output.write(b,0,len);
                 has+=len;
                 if (listener != null) {
                     listener.onProgress(has, fileSize);
                     // Cancellation is checked only after a chunk has been written and reported,
                     // so up to one more buffer lands on disk after the request to stop.
                     if (listener.isCancelled()) {
                         break;
                     }
                 }
             }
         } catch( IOException ex) {
             throw new ApiException(31, "read write IO error",ex);
         }
    }
	
	/**
	 * Runs one upload in three phases: ask the server at /ekp/xsvr for an upload slot, send the
	 * blocks, then commit the metadata. Quota, permission and lock refusals are returned as they
	 * are, without sending any data.
	 */
	private ResultCode uploadFileOnce(File f,
			BlockChecker blockChecker, String remotePath) throws ApiException {
		QueryResult queryRet = KssApi
				.requestUploadKss(buildUrl("/ekp/xsvr"), httpClient, f,
						remotePath, this.getToken());
		if (queryRet == null) {
			return ResultCode.Error;
		} else if (queryRet.resultCode == ResultCode.SpaceOver
				|| queryRet.resultCode == ResultCode.WriteNotPermited
				|| queryRet.resultCode == ResultCode.FileBeenlocked) {
			return queryRet.resultCode;
		} else if (queryRet.response == null) {
			return ResultCode.Error;
		} else if (queryRet.response.getStatus() == UploadStatus.FileExisted) {
			return ResultCode.OK;
		}

		UploadResult uploadResult = KssApi.uploadFile(this.httpClient, f,
				queryRet.response, blockChecker);
		if (uploadResult.resultCode == null) {
			return ResultCode.Error;
		} else if (uploadResult.resultCode == ResultCode.OK) {
			CommitResult ret = KssApi.commitKss(buildUrl("/ekp/xsvr"),
					this.httpClient, this.getToken(), queryRet.message,
					uploadResult.meta);
			return ret == CommitResult.OK ? ResultCode.OK : ResultCode.Error;
		} else {
			return uploadResult.resultCode;
		}
	}

	/**
	 * The sink is opened before the block list is requested, so a failed request still goes
	 * through sink.close in the finally block. deleteForErr is passed to the sink when it is
	 * opened.
	 */
	private ResultCode downloadKssOnce( File savePath, String fileKey, boolean deleteForErr, BlockChecker blockChecker){
		FileSink sink = new FileSink();
		try{
			sink.open(savePath, deleteForErr);
			BlockList list = KssApi
					.requestDownloadKss(buildUrl("/ekp/xsvr"), this.httpClient, this.getToken(), fileKey);
			BlockDownloader downloader = new BlockDownloader(this.httpClient, null);
			downloader.configure(list, blockChecker, NetworkType.MN3G);
			return downloader.download(sink);
		}catch(ApiException e){
			throw e;
		}catch(Exception e){
			throw new ApiException(28, "_downloadKSS", e);
		}finally{
			sink.close();
		}		
	}
	
	/**
	 * Joins the https scheme, the host (apiHostJp for a Japanese locale, otherwise apiHost) and
	 * the path, logs the result, then passes it through serverUrl.
	 */
	private  String buildUrl(String path){
		String url = "https://" + apiHost + path;
		if(isJapaneseLocale()){
			url = "https://" + apiHostJp + path;
		}
		Log.d("EkpSybedorAPI", this.language+" "+url);
		return serverUrl(url);
	}
	
	/**
	 * Signs in with form-encoded credentials and stores the returned token for later calls. It
	 * returns the server's userId as a long, or -1 when that value is empty or absent. A result
	 * other than ok throws code 3 and a status other than 200 throws the status code.
	 */
	public long login(String user, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", user);
		params.put("password", password);
		params.put("deviceId", deviceSessionId);
		params.put("clientName", appName);
		params.put("clientVersion", "1");
		String data = ParamUtil.encode(params);

		HttpResponse response = sendRequest(buildUrl(loginPath), data, null);
		int respCode = response.getStatusLine().getStatusCode();
		if (respCode == 200) {
			try {
				KpResponse kpResp = ResponseParser.parse(response.getEntity().getContent());
				if (!"ok".equalsIgnoreCase(kpResp.getResult())) {
					throw new ApiException(3, kpResp.getResult());
				}

				Map<String, Object> jData = kpResp.getData();
				this.token = String.valueOf(jData.get("token"));
				String userID = (String) (jData.get("userId"));
				if (!TextUtils.isEmpty(userID) ) {
					return Long.valueOf(userID);
				}
				return -1;

			} catch (IOException e) {
				throw new ApiException(31, e
						.getMessage(), e);
			}
		} else {
			throw new ApiException(respCode, response.getStatusLine()
					.getReasonPhrase(), "login error.");
		}

	}
	
	public ResultCode uploadFile(File f, BlockChecker blockChecker,
			String remotePath) throws ApiException {

		// The loop runs at most twice. A first failure with code 27 raises retryCount from 1 to 2
		// and tries again; a second failure with 27 finds 2 < 2 false and is rethrown. Any other
		// error code is rethrown at once.
		ResultCode rst =  ResultCode.Error;
		int retryCount = 1;
		int maxTry = 2;
		// a failure with error code 27 is retried once
		while(retryCount <= maxTry){
			try{
				return this.uploadFileOnce(f, blockChecker, remotePath);	
			}catch(ApiException e){
				if(e.getErrorCode() == 27
						&& retryCount < maxTry){
					++ retryCount;					
				}else{
					throw e;
				}
			}
		}
		return rst;
	}
	
	public ResultCode downloadKssFile( File savePath, String fileKey, boolean deleteForErr, BlockChecker blockChecker){
		ResultCode ret = ResultCode.Error;
		int retryCount = 1;
		int maxTry = 2;
		// a failure with error code 27 is retried once
		while(retryCount <= maxTry){
			try {
				return this.downloadKssOnce( savePath, fileKey, deleteForErr, blockChecker);
			} catch ( ApiException e ) {
				// Same two-attempt rule as uploadFile: only code 27, which sendRequest raises for
				// transport failures, earns the second try.
				if(e.getErrorCode() == 27
						&& retryCount < maxTry){
					++ retryCount;
					continue;
				}else{
					throw e;
				}
			}
		}
		return ret;
	}
		
	/**
	 * The file changes after the file cursor (an empty cursor gives the current cursor);
	 * the next cursor comes back as url.
	 */
	public ResultInfo getFileChanges(String cursor, boolean isPartFile)
			throws ApiException {
		return fetchChanges(cursor, false);
	}

	/**
	 * Always throws code 28; no request is made.
	 */
	public CredentialInfo getDirectoryByIndex(String filePath, int pageSize)
			throws ApiException {
		throw new ApiException(28,
				"method not implement");
	}

	/**
	 * Posts the update query to the plain update URL (the Japanese one for a ja locale) rather
	 * than through buildUrl. The AccountInfo2 fields map to the parameters channel, imei,
	 * resolution, kpver, osver and userid, and null fields are left out. Every exception is only
	 * printed, so the result is null when the reply never arrives, and has only status set when
	 * the result is not ok.
	 */
	public VersionInfo checkVersionUpdate(AccountInfo2 ai) {

		String urlstring = updateUrl;
		if(isJapaneseLocale()){
			urlstring = updateUrlJp;
		}
		Uri.Builder builder = Uri.parse(urlstring).buildUpon();
		if (ai.summary != null) {
			builder.appendQueryParameter("channel", ai.summary);
		}
		if (ai.url != null) {
			builder.appendQueryParameter("imei", ai.url);
		}
		if (ai.path != null) {
			builder.appendQueryParameter("resolution", ai.path);
		}
		if (ai.title != null) {
			builder.appendQueryParameter("kpver", ai.title);
		}
		if (ai.id != null) {
			builder.appendQueryParameter("osver", ai.id);
		}
		if (ai.author != null) {
			builder.appendQueryParameter("userid", ai.author);
		}	
		
		// getQuery returns the encoded parameters without the leading question mark, and this
		// string becomes the POST body.
		String data = builder.build().getQuery();
		VersionInfo ret = null;
		try{
			HttpResponse response = sendRequest(serverUrl(urlstring), data, null);
			InputStream is = response.getEntity().getContent();
			ret = new VersionInfo();
			String str = StreamUtil.readString(is);
			Log.i("UpdateInfo", str);
			JSONObject jStr = new JSONObject(str);
			ret.status = (String) jStr.get("result");
			if ("ok".equals(ret.status.toLowerCase())) {
				String info = jStr.getString("upgradeinfo");
				// upgradeinfo is Base64 with flags 0 and is decoded into a String with the
				// platform default charset; an empty value is stored as it is.
				if (info != null && info.length() > 0) {
					byte[] infoByte = Base64Utils.decode(
							info, 0);
					info = new String(infoByte);
					Log.i("UpdateInfo", info);
				}
				ret.description = info;
				ret.url = jStr.getString("url");
				ret.version = jStr.getString("upversion");				
			}
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
		return ret;
	}
	
	public String getToken() {

		return token;
	}

	public ArrayList<EkpMessage> getMessages(int start, int num)
			throws ApiException {
		return this.fetchMessages(start, num, 0);
	}
	
	/**
	 * Every file whose extension is in extensions (a comma-separated list, e.g. "jpg,png"), each with
	 * its path; originVersion is sent as "ver".
	 */
	public List listFilesByExtension(String extensions, long originVersion)
			throws ApiException {
		// The reply's data must be a map holding "files"; each entry is built by parseFiles.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			jsonData.put("ext", extensions);
			jsonData.put("ver", originVersion);
			Object response = this.parseResponse(sendRequest(buildUrl(filesByExtPath),
					jsonData.toString(), null));
			return parseFiles(((Map) response).get("files"));
		} catch (JSONException e) {
			throw new ApiException(32, "listFiles", e);
		}
	}
	
	/**
	 * Posts data as a UTF-8 body with the headers User-Agent "ekp" and "v". Every failure,
	 * including an error reported in NetResult, is turned into code 27, which is the code the
	 * retry loops look for. The response is returned whatever its status, so callers check the
	 * status themselves.
	 */
	public HttpResponse sendRequest(String uri, String data, Map headers) {

		NetRequest request = new NetRequest(HttpMethod.POST, uri);
		try {
			StringEntity se = new StringEntity(data, "UTF-8");
			request.setEntity(se);

			HttpUriRequest requestmethod = request.getRequest();
			requestmethod.addHeader("User-Agent", "ekp");
			// The default "v" header carries protocolVersion; getGroupList and deleteFile pass
			// "v" = "0" to replace it.
			requestmethod.addHeader("v", protocolVersion);
			// extra headers replace any header of the same name
			if (headers != null) {
				for (String key : (Set<String>) headers.keySet()) {
					// removeHeaders drops every header with this name before the single new value
					// is added, so a caller's "v" replaces protocolVersion rather than adding a
					// second "v".
					if (requestmethod.containsHeader(key)) {
						requestmethod.removeHeaders(key);
					}
					requestmethod.addHeader(key, (String) headers.get(key));
				}
			}

			NetResult response = httpClient.execute(request, 0);

			if (response.getError() != null) {
				throw new Exception(response.getError());
			}
			return response.getResponse();

		} catch (Exception e) {
			throw new ApiException(27,
					"httpurlconnection request  ioexception", e);
		}

	}
	
	/**
	 * Fetches a converted thumbnail of the file behind cloudPath into savePath. For a width of 200
	 * and a height of 100 the query carries copts=pw:200,h:100 with v=1. A status other than 200
	 * writes nothing and raises no error, and any exception, including one from downloadToFile,
	 * becomes code 28 carrying only its message.
	 */
	public void downloadThumbnail(int width, int height, String cloudPath,
			String savePath,TransferListener listener) {
		String fid = FileProvider.getFileID(cloudPath);
		String url = convMediaUrl;
		if(isJapaneseLocale()){
			url = convMediaUrlJp;
		}
		url = String.format(url
						+ "?f=%s&v=%s&copts=pw:%d,h:%d&token=%s",
								new Object[] { fid, "1", width, height, getToken() });
		try {
			NetRequest request = new NetRequest(HttpMethod.GET, serverUrl(url));
			NetResult response = httpClient.execute(request, 0);
			HttpResponse httpResponse = response.getResponse();
			int respCode = httpResponse.getStatusLine().getStatusCode();
			if (respCode == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				// getContentLength is -1 when the length is unknown, and that value is passed on
				// as the progress total.
				int length = (int) httpResponse.getEntity().getContentLength();
				downloadToFile(in, length, savePath, listener);
			}
		} catch (Exception e) {
			throw new ApiException(28,
					e.getMessage());
		}
	}
	
	/**
	 * Deletes by file id with the "v" header set to "0". The reply's data is ignored once
	 * parseResponse has confirmed the result is ok.
	 */
	public void deleteFile(String fileId) throws ApiException {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			jsonData.put("file_id", fileId);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("v", "0");
			String url = buildUrl(deleteGroupFilePath);
			this.parseResponse(sendRequest(url,
					jsonData.toString(), headers));
		} catch (JSONException e) {
			throw new ApiException(32, "getAllGroupList",
					e);
		}
	}

	/**
	 * Moves and renames in one form post: fileId goes under parentId with the name newName. A
	 * result other than ok throws 26, and an IllegalStateException while reading the body becomes
	 * 27. That 27 is not retried here, since this method has no retry loop.
	 */
	public void moveFile(String fileId, String parentId, String newName) {
		Map<String, Object> data = new HashMap<String, Object>();

		data.put("token", getToken());
		data.put("fileId", fileId);
		data.put("parentId", parentId);
		data.put("name", newName);

		String parameters = ParamUtil.encode(data);
		HttpResponse response = sendRequest(buildUrl(this.movePath), parameters, null);
		int respCode = response.getStatusLine().getStatusCode();
		if (respCode == 200) {

			try {
				KpResponse kpResp = ResponseParser.parse(response.getEntity().getContent());
				if (!"ok".equalsIgnoreCase(kpResp.getResult())) {
					throw new ApiException(26, kpResp.getResult());
				}

			} catch (final IllegalStateException e) {
				throw new ApiException(27,
						"IllegalStateException", e);
			} catch (final IOException e) {
				throw new ApiException(31,
						"IOException", e);
			}

		} else {
			throw new ApiException(respCode, response.getStatusLine()
					.getReasonPhrase(), "move error.");
		}
	}

	/**
	 * Downloads a converted HTML package of the file as convType into savePath. The parameters are
	 * appended with a leading "&", so they follow whatever query the base URL already holds.
	 * Non-200 replies and errors behave as in downloadThumbnail.
	 */
	public void downloadHtmlPackage(String cloudPath, String convType, String savePath,
			TransferListener listener) {
		String fid = FileProvider.getFileID(cloudPath);
		String url = String.format(
				(isJapaneseLocale() ? convHtmlPackageUrlJp : convHtmlPackageUrl)
				+ "&token=%s&fileId=%s&suff=%s"
				, new Object[] { getToken(), fid, convType });
		
		try {
			NetRequest request = new NetRequest(HttpMethod.GET, serverUrl(url));
			NetResult response = httpClient.execute(request, 0);
			HttpResponse httpResponse = response.getResponse();
			int respCode = httpResponse.getStatusLine().getStatusCode();
			if (respCode == 200) {
				InputStream in = httpResponse.getEntity().getContent();
				int length = (int) httpResponse.getEntity().getContentLength();
				downloadToFile(in, length, savePath, listener);
			}
		} catch (Exception e) {
			throw new ApiException(28,
					e.getMessage());
		}
	}

	/**
	 * Marks one message as read by sending a single-element id_list. It returns true whenever
	 * parseResponse does not throw.
	 */
	public boolean setMessageRead(int messageID) throws ApiException {
		ArrayList<EkpMessage> messageList = new ArrayList<EkpMessage>();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			JSONArray idList = new JSONArray();
			idList.put(messageID);
			jsonData.put("id_list", idList);
			this.parseResponse(sendRequest(buildUrl(setMsgStatusPath),
					jsonData.toString(), null));
			return true;
		} catch (JSONException e) {
			throw new ApiException(32, "setMsgRead "
					+ messageID, e);
		}
	}

	public FileInfo getFolderInfo(String path, String folderId) {
		return this.listFolder(path, folderId);
	}

	/**
	 * Makes a share link for the file at filePath, with the name name and the access code
	 * accessCode (either may be null).
	 */
	public LinkInfo createShareLink(String filePath, String name, String accessCode)
			throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("fileId", FileProvider.getFileID(filePath));
		params.put("name", name);
		params.put("accessCode", accessCode);
		Map<String, Object> data = postFormOk(shareLinkPath, params, "shareLink error.");
		LinkInfo info = new LinkInfo();
		info.url = (String) data.get("url");
		info.accessCode = (String) data.get("access_code");
		return info;
	}

	/**
	 * The shared-file changes after the share cursor; the next cursor comes back as title.
	 */
	public ResultInfo getSharedFileChanges(String cursor) throws ApiException {
		return fetchChanges(cursor, true);
	}

	/**
	 * Shared body of getFileChanges and getSharedFileChanges: share is sent as 1 or 0. The changed
	 * files are wrapped as the children of a synthetic folder, and the next cursor is stored in
	 * title for shares and in url otherwise.
	 */
	private ResultInfo fetchChanges(String cursor, boolean share) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			jsonData.put("cursor", cursor);
			jsonData.put("share", share ? 1 : 0);
			Map response = (Map) this.parseResponse(sendRequest(buildUrl(fileChangesPath),
					jsonData.toString(), null));
			ResultInfo ret = new ResultInfo();
			ret.detail = new FileInfo();
			ret.detail.type = "folder";
			ret.detail.children = parseFiles(response.get("files"));
			if (share) {
				ret.title = (String) response.get("cursor");
			} else {
				ret.url = (String) response.get("cursor");
			}
			return ret;
		} catch (JSONException e) {
			throw new ApiException(32, "getFileChanges", e);
		}
	}

	/**
	 * The entries of a file list, each with the path the server gives under "path", the change
	 * flag "deleted" and, for a share, the sharer's id "owner_id" as root.
	 */
	private static List<FileInfo> parseFiles(Object files) {
		List<FileInfo> ret = new ArrayList<FileInfo>();
		if (files instanceof List) {
			for (Map f : (List<Map>) files) {
				FileInfo finfo = FileMetaParser.parseFileItem(f);
				finfo.path = (String) f.get("path");
				finfo.deleted = GroupInfo.parseBoolean(f.get("deleted"));
				finfo.root = (String) f.get("owner_id");
				ret.add(finfo);
			}
		}
		return ret;
	}

	public ArrayList<EkpMessage> getSystemMessages(int start, int num)
			throws ApiException {
		return this.fetchMessages(start, num, 1);
	}

	/**
	 * Posts the current token with an empty deviceId and only checks that the result is ok. A
	 * result other than ok throws 26, an IllegalStateException throws 27, IO throws 31, and a
	 * status other than 200 throws that status.
	 */
	public void refreshToken() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("deviceId", "");
		String data = ParamUtil.encode(params);

		HttpResponse response = sendRequest(buildUrl(reLoginPath), data, null);
		int respCode = response.getStatusLine().getStatusCode();
		if (respCode == 200) {

			try {

				KpResponse kpResp = ResponseParser.parse(response.getEntity().getContent());
				if (!"ok".equalsIgnoreCase(kpResp.getResult())) {
					throw new ApiException(26, kpResp.getResult());
				}

			} catch (final IllegalStateException e) {
				throw new ApiException(27,
						"IllegalStateException", e);
			} catch (final IOException e) {
				throw new ApiException(31,
						"IOException", e);
			}

		} else {
			throw new ApiException(respCode, response.getStatusLine()
					.getReasonPhrase(), "refreshToken error.");
		}
	}
	
	/**
	 * folderId is sent as the folder id "fid" and kept as folder.fileId; the folder name is the
	 * last segment of path.
	 */
	public FileInfo listFolder(String path, String folderId) {

		// The folder record is built from the arguments before the request, so its name, path and
		// id do not depend on the reply.
		FileInfo folder = new FileInfo();
		folder.fileId = folderId;
		folder.path = path;
		folder.type = "folder";
		File fPath = new File(path);
		folder.name = fPath.getName();
		JSONObject jo = new JSONObject();
		try {
			jo.put("token", getToken());
			jo.put("fid", folder.fileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getMemberInfo();
		HttpResponse response = sendRequest(buildUrl(dirPath), jo.toString(), null);
		Log.d("EkpSybedorAPI", buildUrl(dirPath));
		Log.d("EkpSybedorAPI", "response " + response.getStatusLine().getStatusCode());
		int respCode = response.getStatusLine().getStatusCode();
		// The status is checked here before parseResponse checks it again, so a non-200 reply
		// reports "dir error." followed by the status code.
		if (respCode == 200) {

			try {
			    response.getEntity().getContent();
				Map<String, Object> jsonResult = (Map<String, Object>) parseResponse(response);
				// A missing "power" counts as 0; a present one must be an Integer.
				folder.power = jsonResult.get("power") == null ? 0
						: (Integer) jsonResult.get("power");
				Object objFiles = jsonResult.get("files");
				if (objFiles != null) {
					// children is created only when the reply has "files". A folder whose reply
					// lacks that key keeps children null and gets extraFlags 0.
					if (folder.children == null) {
						folder.children = new ArrayList<FileInfo>();
					} else {
						folder.children.clear();
					}
					if (objFiles instanceof List) {
						for (Map f : (List<Map>) objFiles) {
							FileInfo finfo = FileMetaParser
									.parseFileItem(f);
							// Entries named _RECYCLER_ are dropped. Each kept child's path joins
							// the folder path and its name, so the folder "/docs" and the name
							// "a.txt" give "/docs/a.txt".
							if(!finfo.name.equals("_RECYCLER_")){
								File child = new File(path, finfo.name);
								finfo.path = child.getPath();
								folder.children.add(finfo);
							}
						}
					} else if (objFiles instanceof Map) {
						FileInfo finfo = FileMetaParser
								.parseFileItem((Map) objFiles);
						File child = new File(path, finfo.name);
						finfo.path = child.getPath();
						if(!finfo.name.equals("_RECYCLER_")){
							folder.children.add(finfo);
						}
					} else {
						throw new ApiException(28,
								"parser result error");
					}
				}
				// extraFlags counts the children kept after filtering, not the raw number the
				// server returned.
				folder.extraFlags = (null != folder.children) ? folder.children
						.size() : 0;
			} catch (IOException e) {
				throw new ApiException(31,
						"httpurlconnection request  ioexception", e);
			}

		} else {

			throw new ApiException(respCode, response.getStatusLine()
					.getReasonPhrase(), "dir error."+response.getStatusLine().getStatusCode());
		}

		return folder;
	}	
	
	/**
	 * The reply's data must be a map, which DepartmentInfo2 reads directly.
	 */
	public DepartmentInfo2 getMemberInfo() throws ApiException {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			
			Object response = this.parseResponse(sendRequest(buildUrl(memberInfoPath),
					jsonData.toString(), null));
			return new DepartmentInfo2((Map) response);
		} catch (JSONException e) {
			throw new ApiException(32, "getMemberInfo", e);
		}
	}
	
	/**
	 * Copies the file or folder at filePath to the path targetPath (parent folder and new name)
	 * and returns the copy as the server describes it.
	 */
	public FileInfo copyFile(String filePath, String targetPath)
			throws ApiException {
		// The target path is split into parent and name: "/docs/report.txt" gives the parentId of
		// "/docs" and the name "report.txt". The returned item's path is then set to targetPath,
		// whatever the server reported.
		File target = new File(targetPath);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("fileId", FileProvider.getFileID(filePath));
		params.put("parentId", FileProvider.getFileID(target.getParent()));
		params.put("name", target.getName());
		FileInfo copy = FileMetaParser.parseFileItem(postFormOk(copyPath, params, "copy error."));
		copy.path = targetPath;
		return copy;
	}

	/**
	 * Requests the group list with the "v" header set to "0" and hands the data, which must be a
	 * Collection, to GroupInfo.parseList.
	 */
	public List getGroupList() throws ApiException {
		JSONObject jsonData = new JSONObject();
		try {
			Log.d("dir", "-----------------"+"getGroupList");	
			jsonData.put("token", getToken());
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("v", "0");
			String url = buildUrl(groupListPath);
			Object response = this.parseResponse(sendRequest(url,
					jsonData.toString(), headers));
			List<GroupInfo> groupInfo = GroupInfo
					.parseList((Collection) response);
			Log.d("dir", "------------end-----"+"getGroupList");	

			return groupInfo;
		} catch (JSONException e) {
			throw new ApiException(32, "getGroupList", e);
		}
	}

	/**
	 * Creates folderName under parentId and returns the new folder's fileId as a string. Failures
	 * map as in moveFile: 26 for a result other than ok, 27 and 31 while reading, and the status
	 * code otherwise.
	 */
	public String createFolder(String parentId, String folderName) {
		
		 Map<String, Object> params = new HashMap<String, Object>();
		 params.put("token", getToken());
		 params.put("parentId", parentId);
		 params.put("name", folderName);
		 String data = ParamUtil.encode(params);
		 
		 HttpResponse response = sendRequest(buildUrl(newFolderPath), data, null);
		 int respCode = response.getStatusLine().getStatusCode();
		 
		 if(respCode == 200){
			  
			  try{

			    KpResponse kpResp = ResponseParser.parse(response.getEntity()
					.getContent());
			    if (!"ok".equalsIgnoreCase(kpResp.getResult())) {
				    throw new ApiException(26,
					    kpResp.getResult());
			    }
			    return kpResp.getData().get("fileId").toString();
				 
				 
			 }catch(final IllegalStateException e){
				 throw new ApiException(27,"IllegalStateException",e);
			 }catch(final IOException e){
				 throw new ApiException(31, "IOException",e);
			 }
			  
		 }else{
			 throw new ApiException(respCode,response.getStatusLine().getReasonPhrase(),"createFolder error.");
		 }
		
	}

	/**
	 * Asks for the domain tree with account information included. Each entry of "subs" becomes a
	 * DepartmentInfo, and a missing or non-list "subs" gives an empty list.
	 */
	public List getDomainStructure() throws ApiException {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			jsonData.put("with_account_info", "1");
			Object response = this.parseResponse(sendRequest(buildUrl(domainStructurePath),
					jsonData.toString(), null));
			
			List<DepartmentInfo> members = new ArrayList<DepartmentInfo>();
			Object objFiles = ((Map)response).get("subs");
			
			if (objFiles instanceof List) {
				for (Object m : (List) objFiles) {
					members.add(new DepartmentInfo((Map) m));
				}
			}
			return members;
		} catch (JSONException e) {
			throw new ApiException(32, "getGroupFileList", e);
		}
	}

	/**
	 * Registers the account with its password. A refusal comes as a status whose
	 * reason phrase gives the code, e.g. 202 "sameEmailRegisteredBefore" for 34.
	 */
	public void register(String account, String password) throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user", account);
		params.put("password", password);
		params.put("deviceId", deviceSessionId);
		params.put("clientName", appName);
		params.put("clientVersion", "1");
		postFormOk(registerPath, params, "register error.");
	}

	/**
	 * Posts the form to the call at path and parses the {"result","data"} reply. A status other
	 * than 200 throws the code its reason phrase gives.
	 */
	private KpResponse postForm(String path, Map<String, Object> params, String error) {
		HttpResponse response = sendRequest(buildUrl(path), ParamUtil.encode(params), null);
		int respCode = response.getStatusLine().getStatusCode();
		if (respCode != 200) {
			throw new ApiException(respCode, response.getStatusLine()
					.getReasonPhrase(), error);
		}
		try {
			return ResponseParser.parse(response.getEntity().getContent());
		} catch (IOException e) {
			throw new ApiException(31, "IOException", e);
		}
	}

	/**
	 * As postForm, returning the data; a result other than ok throws code 26.
	 */
	private Map<String, Object> postFormOk(String path, Map<String, Object> params, String error) {
		KpResponse kpResp = postForm(path, params, error);
		if (!"ok".equalsIgnoreCase(kpResp.getResult())) {
			throw new ApiException(26, kpResp.getResult());
		}
		return kpResp.getData();
	}

	/**
	 * Returns a two-element array: [0] is space_give plus space_take and [1] is space_present. The
	 * values "1024", "512" and "300" give {1536, 300}. The array stays {0, 0} when
	 * "personal_group" is absent or not a map.
	 */
	public long[] getSpaceInfo() throws ApiException {
		long[] spaceSize = new long[2];
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("token", getToken());
			Object response = this.parseResponse(sendRequest(buildUrl(ownGroupListPath),
					jsonData.toString(), null));
			Object objFiles = ((Map)response).get("personal_group");
			
			if (objFiles instanceof Map) {
				Map personSpace = (Map)objFiles;
				String space_give = (String)personSpace.get("space_give");
				String space_take = (String)personSpace.get("space_take");
				String space_present = (String)personSpace.get("space_present");
				
				spaceSize[0] = Long.parseLong(space_give) + Long.parseLong(space_take);
				spaceSize[1] = Long.parseLong(space_present);
			}
			
			

			return spaceSize;
		} catch (JSONException e) {
			throw new ApiException(32, "getSpaceInfo ", e);
		}
	}

	/**
	 * Binds the account (with its password) to the signed-in user. The reply's result
	 * names the outcome: "ok", "sameEmailRegisteredBefore", or anything else for cannotBind.
	 */
	public RegisterResult bindAccount(String account, String password)
			throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("user", account);
		params.put("password", password);
		// The form is parsed without the ok check, so each result string is matched by name, case
		// ignored, against the RegisterResult constants.
		String result = postForm(bindAccountPath, params, "bind error.").getResult();
		for (RegisterResult r : RegisterResult.values()) {
			if (r.name().equalsIgnoreCase(result)) {
				return r;
			}
		}
		return RegisterResult.cannotBind;
	}

	/**
	 * Checks in: status 1 for done, -102 for already checked in today; space is the MB it added.
	 */
	public SignInfo checkIn() throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		Map<String, Object> data = postFormOk(signInPath, params, "signIn error.");
		SignInfo info = new SignInfo();
		// Both values are cast straight to Integer, so the reply must carry them as JSON integers.
		info.status = (Integer) data.get("status");
		info.space = (Integer) data.get("space");
		return info;
	}

	/**
	 * Shares the file at filePath with the address email; -1 means it is already shared
	 * through a parent folder.
	 */
	public int shareTo(String filePath, String email)
			throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("fileId", FileProvider.getFileID(filePath));
		params.put("email", email);
		return (Integer) postFormOk(shareToPath, params, "shareTo error.").get("status");
	}

	/**
	 * The share root: what others share with this user, as FileInfo items whose path is
	 * "/<sharer>/<name>" below the share root and whose root is the sharer's id.
	 */
	public ItemListInfo getSharedFiles() throws ApiException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		Map<String, Object> data = postFormOk(dirSharedFilesPath, params, "dirSharedFiles error.");
		ItemListInfo info = new ItemListInfo();
		info.title = (String) data.get("title");
		info.items = parseFiles(data.get("files"));
		return info;
	}

	/**
	 * Always throws code 28; no request is made.
	 */
	public ResultInfo getRecycleInfo() throws ApiException {
		throw new ApiException(28,
				"method not implement");
	}
	
	/**
	 * Decides between the Japanese and default hosts for buildUrl, checkVersionUpdate and the
	 * conversion downloads, using the language captured in the constructor.
	 */
	public boolean isJapaneseLocale(){
		return EkpSybedorApi.JAPANESE_LANGUAGE.equalsIgnoreCase(this.language);
	}
}
