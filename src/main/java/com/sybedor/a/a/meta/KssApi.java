/*
 * Sends the upload, commit and download requests as HTTP POSTs and moves a file through them. An
 * upload runs requestUploadKss with the name, hash, parent and block infos, then uploadFile to
 * stream the blocks, then commitKss with the metadata that came back. A download runs
 * requestDownloadKss to get the block list. Each body is form-encoded, each response is XML read
 * by ResponseParser, and all methods are static with no shared state.
 */
package com.sybedor.a.a.meta;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.http.NetRequest;
import cn.sybedor.android.http.HttpMethod;
import com.sybedor.client.errors.ApiException;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.NetworkType;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadMeta;
import com.sybedor.transfer.UploadResponse;
import com.sybedor.transfer.Uploader;
import com.sybedor.core.transfer.upload.BlockUploader;
import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.core.transfer.util.JsonDecoder;
import com.sybedor.core.transfer.util.ParamUtil;
import com.sybedor.core.transfer.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class KssApi {

    /**
     * Hashes the whole file through CodecUtil and opens it again as a stream for the block infos;
     * any failure is rethrown unchecked, and the stream is closed in every case.
     */
    private static String buildUploadParams(File file,String parent,String token){
        Map<String, String> params = new HashMap<String, String>();
        // Formatted in the JVM default time zone, to the second.
        String modTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
        params.put("modTime", modTime);
        params.put("name",file.getName());
        params.put("overWrite",Boolean.toString(true));
        params.put("sha1",CodecUtil.sha1(file));
        params.put("token",token);
        params.put("parentId", parent);

        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            params.put("blockInfos", BlockInfoBuilder.buildBlockInfos(stream).toString());

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            StreamUtil.closeQuietly(stream);
        }

        String body = ParamUtil.encode(params);
        return body;
    }

private static NetRequest createPostRequest(String host, String url, String body)
        throws URISyntaxException, UnsupportedEncodingException {
    	// Scheme, port (-1), query and fragment are all left out, so the address is built from
    	// host and path alone.
    	URI uri = URIUtils.createURI(null, host, -1, url, null, null);
    	NetRequest post = new NetRequest(HttpMethod.POST,uri.toString());
    	StringEntity postEntity = new StringEntity(body,"UTF-8");
        post.setEntity(postEntity);
        post.getRequest().addHeader("v", "2");
        return  post;
    }

    /**
     * Yields null, a result carrying only a refusal code, or one carrying an UploadResponse;
     * interrupts and all other failures become ApiException code 28.
     */
    public static QueryResult requestUploadKss(String host,
    		ClientNetworkHelper network, File file, String parent,String token) throws ApiException{

        try {
        	NetRequest post = createPostRequest(host,"/requestUploadKssByName",buildUploadParams(file, parent, token));

            String xml = StreamUtil.readString(network.execute(post,0).getContent());
    	QueryResult result =  ResponseParser.parseUploadResponse(xml);
    	if (result != null && result.response != null) {
    		// Progress starts at the full file length, cast to int.
    		result.response.setProgress((int) file.length());
    	}
    	return result;
        } catch (InterruptedException e) {
            throw new ApiException(28, "InterruptedException", e);
        }catch (Exception e){
            throw new ApiException(28, "", e);
        }
    }

    /**
     * Streams the file through a BlockUploader set up from the upload response and the checker. It
     * returns Error on any exception and sets meta only when the result is OK; the uploader and
     * the stream are closed on every path.
     */
    public static UploadResult uploadFile(ClientNetworkHelper network,File file,UploadResponse info,BlockChecker checker){
        Uploader uploader = new BlockUploader(network,null);
        // Configures the uploader before uploadStream reads the file; the network type is always
        // MN3G, and the boolean result is not checked.
        uploader.upload(info, checker,NetworkType.MN3G);

        UploadResult result = new UploadResult();
        BufferedInputStream fileStream = null;
        try {
            fileStream = new BufferedInputStream(new FileInputStream(file));
            result.resultCode = uploader.uploadStream(fileStream);
            if(result.resultCode== ResultCode.OK){
                result.meta = uploader.getMeta();
            }
        }catch (Exception e){
            e.printStackTrace();
            result.resultCode = ResultCode.Error;
        }finally {
            uploader.close();
            StreamUtil.closeQuietly(fileStream);
        }
        return result;
    }

    private static String buildCommitParams(String token,String stub,UploadMeta info)
            throws JSONException{
            JSONObject meta = BlockInfoBuilder.buildMetas(info);
            Map<String, String> params = new HashMap<String, String>();
            params.put("metas", meta.toString());
            params.put("token", token);
            params.put("stub", stub);
            return ParamUtil.encode(params);
    }


    /**
     * Maps the result attribute: "ok" gives OK, "overSpace" gives SpaceError, and any other value
     * or any exception gives Error; it never throws.
     */
    public static CommitResult commitKss(String host, ClientNetworkHelper network, String token ,String stub,UploadMeta info){
        CommitResult result =  CommitResult.Error;
        try {
        	String urlString = "/commitKss";
        	String body = buildCommitParams(token,stub,info);
        	NetRequest post = createPostRequest(host,urlString,body);
            String xml = StreamUtil.readString(network.execute(post,0).getContent());
            String status = ResponseParser.parseStatus(xml);
            if (status.equals("ok")) {
                result =  CommitResult.OK;
            }else if(status.equals("overSpace")) {
            	result =  CommitResult.SpaceError;
            }else {
                result =  CommitResult.Error;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = CommitResult.Error;
        }
        return result;
    }

    /**
     * Download requests always send fileVer "0" with the file id and token.
     */
    private static String buildFileIdParams(String token,String fileId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("fileId", fileId);
        params.put("fileVer", "0");
        params.put("token", token);
        String body = ParamUtil.encode(params);
        return body;
    }

    /**
     * Returns the parsed block list, or null when the request, the XML or the JSON fails; only
     * HttpHostConnectException reaches the caller.
     */
    public static BlockList requestDownloadKss(String host, ClientNetworkHelper network, String token ,String fileId)
            throws HttpHostConnectException {
          DownloadInfo result = null; 
          
        try {
        	NetRequest post = createPostRequest(host,"/requestDownloadKss",buildFileIdParams(token,fileId));
             
            String xml = StreamUtil.readString(network.execute(post,0).getContent());
            // When the result is not "ok" this is null, and the StringReader below throws on it,
            // which ends in the generic catch.
            String parsedResult = ResponseParser.extractOkPayload(xml);
            // Created before parsing but set back to null in the catch, so a partly filled
            // instance is never returned.
            result = new DownloadInfo();
            Map parsedMap = (Map) JsonDecoder.decode(new StringReader(parsedResult));
            result.parseResponse(parsedMap);
        } catch (HttpHostConnectException connectException) {
            // connection failures are reported to the caller without the original cause
            throw new HttpHostConnectException(null, null);
          }catch (Exception e) {
            e.printStackTrace();
            result = null;
          }
        
        return result;
    }

}
