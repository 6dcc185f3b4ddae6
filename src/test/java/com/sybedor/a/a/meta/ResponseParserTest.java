package com.sybedor.a.a.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadResponse;
import com.sybedor.transfer.UploadStatus;

import org.junit.Test;

public class ResponseParserTest {

    static String xml(String result, String kss) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xLive result=\"" + result + "\"><s>STUB</s><kss>"
                + kss.replace("\"", "&quot;") + "</kss></xLive>";
    }

    @Test
    public void uploadAnswerGivesStubNodeAndBlockMetas() throws Exception {
        QueryResult result = ResponseParser.parseUploadResponse(xml("ok", "{\"stat\":\"NEED_UPLOAD\",\"stoid\":\"1\","
                + "\"node_urls\":[\"http://127.0.0.1:9/kss/block\"],\"secure_key\":\"\",\"file_meta\":\"F\","
                + "\"block_metas\":[{\"is_existed\":1,\"block_meta\":\"F:0\",\"commit_meta\":\"c0\"},"
                + "{\"is_existed\":0,\"block_meta\":\"F:1\",\"commit_meta\":\"c1\"}]}"));
        UploadResponse response = result.response;
        assertEquals("STUB", result.message);
        assertEquals(UploadStatus.NeedUpload, response.getStatus());
        assertEquals("http", response.getScheme());
        assertEquals("127.0.0.1:9/kss/block", response.getNodeUrl(1));
        assertTrue(response.isBlockExisted(0));
        assertEquals("c0", response.getBlockMeta(0));
        assertFalse(response.isBlockExisted(1));
        assertEquals("F:1", response.getBlockMeta(1));
    }

    @Test
    public void resultAttributeDecidesTheOutcome() throws Exception {
        assertEquals(UploadStatus.FileExisted, ResponseParser.parseUploadResponse(xml("autoCommit", "")).response.getStatus());
        assertEquals(ResultCode.SpaceOver, ResponseParser.parseUploadResponse(xml("FILESPACEEXCEDED", "")).resultCode);
        assertEquals(ResultCode.WriteNotPermited, ResponseParser.parseUploadResponse(xml("WriteNotPermited", "")).resultCode);
        assertEquals("{\"stat\":\"OK\"}", ResponseParser.extractOkPayload(xml("ok", "{\"stat\":\"OK\"}")));
        assertNull(ResponseParser.extractOkPayload(xml("error", "{}")));
    }
}
