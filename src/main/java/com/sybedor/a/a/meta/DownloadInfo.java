/*
 * Turns a decoded download response into an indexed list of blocks, sums their sizes and keeps the
 * secure key. Callers then walk the blocks by index through BlockList. Block order follows the
 * order of the response's "blocks" collection.
 */
package com.sybedor.a.a.meta;

import com.sybedor.client.errors.ApiException;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UrlSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadInfo implements BlockList {

    private List blocks = new ArrayList();
    private String secureKey = null;
    private ResultCode result = ResultCode.Error;
    private int totalSize = 0;

    @Override
    public int getBlockCount() {
        return blocks.size();
    }

    @Override
    public UrlSource getBlock(int index) {
        // Out-of-range indices return null instead of throwing.
        if(index >= 0 && index < blocks.size()) {
            return (UrlSource)blocks.get(index);
        }else {
            return null;
        }
    }

    /**
     * Call once per instance: totalSize is reset on each call but blocks are appended, so a second
     * call would hold both responses' blocks.
     */
    public void parseResponse(Map jsonMap) throws ApiException {
        try{
            String state = (String) jsonMap.get(ResponseKeys.statKey);
            // The throw happens inside the try, so the caller receives it wrapped by the outer
            // catch under the parse message.
            if (!"OK".equals(state)) {
                throw new ApiException(33, "request dowanload 'state' is not OK");
            }
            result = ResultCode.OK;

            secureKey = (String)jsonMap.get(ResponseKeys.secureKeyKey);
            totalSize = 0;

            Collection list = (Collection) jsonMap.get("blocks");

            int index = 0;

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                DownloadBlock blockInfo = new DownloadBlock(index);
                blockInfo.parseBlock((Map) iter.next());
                blocks.add(blockInfo);
                // Example: blocks of 4194304 and 1000 bytes give a totalSize of 4195304.
                totalSize += blockInfo.getSize();
                index++;
            }
        }catch (Exception e){
            throw new ApiException(33,
                "parse download  json error ,maybe reponse msg is wrong，", e);
        }

    }

    @Override
    public String getSecureKey() {
        return secureKey;
    }

    @Override
    public int getTotalSize() {
        return totalSize;
    }
}
