/*
 * Holds the server's answer to an upload request. Either the file already exists, or it lists node
 * URLs, a scheme, a secure key, the file meta, and a meta string plus an existed flag for each
 * block. parseResponse decodes the JSON text, clears the fields of any earlier parse, then fills
 * them in. The uploader then reads them by block index through UploadResponse. Until a parse
 * succeeds the status is NeedUpload and the block count is 0.
 */
package com.sybedor.a.a.meta;

import com.sybedor.transfer.UploadResponse;
import com.sybedor.transfer.UploadStatus;
import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.core.transfer.util.JsonDecoder;
import com.sybedor.client.errors.ApiException;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class UploadResponseImpl implements UploadResponse {

    /**
     * Not cleared by reset; parseUploadInfo sets status and storageId on every call.
     */
    private UploadStatus status = UploadStatus.NeedUpload;
    private String storageId = null;
    private String[] nodeUrls = null;
    private String scheme = null;
    private byte[] secureKeyBytes = null;
    private String fileMeta = null;
    private String[] blockMetas = null;
    private boolean[] blockExisted = null;
    private int progress = 0;

    public UploadResponseImpl() {

    }

    public static UploadResponse getDefault(){
        return EmptyInfo.getInstance();
    }

    /**
     * Clears the per-upload fields so that a reused instance keeps nothing from an earlier parse.
     */
    private void reset() {
        nodeUrls = null;
        scheme = null;
        secureKeyBytes = null;
        fileMeta = null;
        blockMetas = null;
        blockExisted = null;
        progress = 0;
    }

    /**
     * Returns true whenever it completes; a missing "stat" key or a wrong value type throws an
     * unchecked exception that is not wrapped here.
     */
    private boolean parseUploadInfo(Map jsonMap){
        String state = (String) jsonMap.get(ResponseKeys.statKey);
        boolean isFileExisted = state.equals(ResponseKeys.fileExistedValue);
        if(isFileExisted){
            // For an existing file only the storage id is kept; the block fields stay cleared, so
            // getBlockCount returns 0.
            status = UploadStatus.FileExisted;
            storageId = (String) jsonMap.get(ResponseKeys.storageIdKey);
        }else {
            status = UploadStatus.NeedUpload;
            storageId = "";

            Collection urls = (Collection)jsonMap.get(ResponseKeys.nodeUrlsKey);
            nodeUrls = new String[urls.size()];
            if(urls != null) {
                int index = 0;
                for (Iterator iter = urls.iterator(); iter.hasNext();) {
                    String url = (String) iter.next();
                    // the scheme is taken from the first URL; each stored URL is kept without it
                    int pos = url.indexOf("://");
                    if(scheme == null && pos > 0) {
                        scheme = url.substring(0, pos);
                    }
                    nodeUrls[index++] = url.substring(pos+3, url.length());
                }
            }

                secureKeyBytes = CodecUtil.toBytes((String) jsonMap.get(ResponseKeys.secureKeyKey));
                fileMeta = (String) jsonMap.get(ResponseKeys.fileMetaKey);

                Collection metas = (Collection)jsonMap.get(ResponseKeys.blockMetasKey);
                blockMetas = new String[metas.size()];
                blockExisted = new boolean[metas.size()];
                if(metas != null) {
                    int index = 0;
                    for (Iterator iter = metas.iterator(); iter.hasNext();) {
                        Map meta = (Map) iter.next();
                        // Must decode as an Integer; any non-zero value marks the block as already
                        // on the server.
                        int isExisted = (Integer)meta.get(ResponseKeys.isExistedKey);
                        blockExisted[index] = (isExisted == 0) ? false : true;
                        // Existing blocks keep commit_meta and the others keep block_meta, so
                        // getBlockMeta returns whichever suits the block's state.
                        if(blockExisted[index]) {
                            blockMetas[index] = (String) meta.get("commit_meta");
                        }else {
                            blockMetas[index] = (String) meta.get(ResponseKeys.blockMetaKey);
                        }
                        index++;
                    }
                }
        }
        return true;
    }

    @Override
    public UploadStatus getStatus() {
        return status;
    }

    @Override
    public String getNodeUrl(int index) {
        return nodeUrls[0];
    }

    @Override
    public String getScheme(){
        return scheme;
    }

    /**
     * reset runs first, so a decode failure leaves the cleared fields and is thrown as
     * ApiException code 31; the JSON text must be an object.
     */
    public boolean parseResponse(String jsonText) throws ApiException {
        reset();
        Map jsonMap;
        try {
            jsonMap = (Map) JsonDecoder.decode(new StringReader(jsonText));
        } catch (Exception e) {
            throw new ApiException(
                    31,
                    "parse request upload data to json error", e);
        }
        return parseUploadInfo(jsonMap);
    }

    @Override
    public int getBlockCount() {
        return blockMetas == null ? 0 : blockMetas.length;
    }

    @Override
    public boolean isBlockExisted(int index) {
        // Bounds are checked against blockMetas, which is filled alongside blockExisted and has
        // the same length.
        if (blockMetas != null && index >= 0 && index < blockMetas.length) {
            return blockExisted[index];
        }
        return false;

    }

    @Override
    public byte[] getSecureKey() {
        return secureKeyBytes;
    }

    @Override
    public String getBlockMeta(int index) {
        // Returns null for an index out of range or before any block metas were parsed.
        if (blockMetas != null && index >= 0 && index < blockMetas.length) {
            return blockMetas[index];
        }
        return null;
    }

    @Override
    public String getFileMeta() {
        return fileMeta;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int value) {
        progress = value;
    }


}
