/*
 * Holds one block of a download response, filled from a decoded JSON map with its hash, its first
 * URL and its byte size.
 */
package com.sybedor.a.a.meta;

import com.sybedor.client.errors.ApiException;
import com.sybedor.transfer.UrlSource;
import com.sybedor.core.transfer.util.CodecUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

class DownloadBlock implements UrlSource {
    private int index = -1;
    private int size = 0;
    private String url = null;
    private byte[] sha1 = null;

    public DownloadBlock(int blockIndex) {
        this.index = blockIndex;
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public String getUrl(int index) {
        return url;
    }

    /**
     * Returns false only for a null map; a missing key, a wrong value type or a bad hash string is
     * rethrown as an ApiException wrapping the cause.
     */
    public boolean parseBlock(Map blockMap) throws ApiException {
        if(blockMap == null) {
            return false;
        }
        try {

        sha1 = CodecUtil.toBytes((String)blockMap.get("sha1"));

        // only the first URL of the block is used
        Collection list = (Collection) blockMap.get("urls");
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            url = (String) iter.next();
            break;
        }
        // The size must arrive boxed as an Integer; an absent or non-Integer value throws here and
        // is wrapped by the catch below.
        size = (Integer) blockMap.get("size");
        }catch (Exception e){
            throw new ApiException(33,
                "parse download block json error ,maybe reponse msg is wrong，", e);
        }
        return true;
    }
}
