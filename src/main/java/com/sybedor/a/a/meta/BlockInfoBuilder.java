package com.sybedor.a.a.meta;

import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.transfer.TransferConfig;
import com.sybedor.transfer.UploadMeta;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the block lists of the upload protocol: the file cut into TransferConfig.blockSize
 * blocks, each described by its SHA-1 (lower-case hex) and size.
 */
class BlockInfoBuilder {

    /**
     * One {"sha1":..,"size":..} entry per block of the stream, in order; an empty stream gives [].
     */
    static JSONArray buildBlockInfos(InputStream stream) throws IOException, JSONException {
        JSONArray blocks = new JSONArray();
        byte[] block = new byte[TransferConfig.blockSize];
        int size;
        while ((size = StreamUtil.readFully(stream, block)) > 0) {
            JSONObject info = new JSONObject();
            info.put("sha1", CodecUtil.sha1(block, 0, size));
            info.put("size", size);
            blocks.put(info);
        }
        return blocks;
    }

    /**
     * {"file_meta":<meta name>,"block_metas":[<commit meta of each block>...]}
     */
    static JSONObject buildMetas(UploadMeta meta) throws JSONException {
        JSONArray blockMetas = new JSONArray();
        for (int i = 0; i < meta.getBlockTotal(); i++) {
            blockMetas.put(meta.getBlockSha1(i));
        }
        JSONObject metas = new JSONObject();
        metas.put("file_meta", meta.getName());
        metas.put("block_metas", blockMetas);
        return metas;
    }
}
