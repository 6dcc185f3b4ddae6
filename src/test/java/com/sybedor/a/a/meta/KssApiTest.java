package com.sybedor.a.a.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sybedor.android.http.FakeNetwork;

import com.sybedor.a.a.download.BlockDownloader;
import com.sybedor.a.a.download.FileSink;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.NetworkType;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.TransferConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;

public class KssApiTest {

    static final BlockChecker GO_ON = new BlockChecker() {
        public boolean verify(int done, int total) {
            return true;
        }
    };

    static final String ANSWER = ResponseParserTest.xml("ok", "{\"stat\":\"NEED_UPLOAD\",\"node_urls\":[\"http://127.0.0.1:9/kss/block\"],"
            + "\"secure_key\":\"\",\"file_meta\":\"F\",\"block_metas\":[{\"is_existed\":1,\"block_meta\":\"F:0\",\"commit_meta\":\"c0\"},"
            + "{\"is_existed\":0,\"block_meta\":\"F:1\",\"commit_meta\":\"\"}]}");

    @After
    public void restoreBlockSize() {
        TransferConfig.blockSize = 4 * 1024 * 1024;
    }

    File file() throws Exception {
        TransferConfig.blockSize = 3;
        File file = File.createTempFile("upload", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abcab".getBytes());
        out.close();
        return file;
    }

    @Test
    public void uploadSendsMissingBlocksAndCommitsTheirMetas() throws Exception {
        File file = file();
        FakeNetwork net = new FakeNetwork().reply("/requestUploadKssByName", 200, "OK", ANSWER)
                .reply("/kss/block", 200, "OK", BlockInfoBuilderTest.SHA1_AB + "\n")
                .reply("/commitKss", 200, "OK", "<xLive result=\"ok\"></xLive>");
        QueryResult query = KssApi.requestUploadKss("https://h/ekp/xsvr", net, file, "P", "T");
        UploadResult upload = KssApi.uploadFile(net, file, query.response, GO_ON);
        assertEquals(ResultCode.OK, upload.resultCode);
        assertEquals(CommitResult.OK, KssApi.commitKss("https://h/ekp/xsvr", net, "T", query.message, upload.meta));

        assertTrue(URLDecoder.decode(net.body(0), "UTF-8").contains("blockInfos=[{\"sha1\":\""
                + BlockInfoBuilderTest.SHA1_ABC + "\",\"size\":3},{\"sha1\":\"" + BlockInfoBuilderTest.SHA1_AB + "\",\"size\":2}]"));
        assertEquals("http://127.0.0.1:9/kss/block?block_meta=F%3A1", net.requests.get(1).getURI().toString());
        assertEquals("ab", net.body(1));
        String commit = URLDecoder.decode(net.body(2), "UTF-8");
        assertTrue(commit, commit.contains("metas={\"file_meta\":\"F\",\"block_metas\":[\"c0\",\"" + BlockInfoBuilderTest.SHA1_AB + "\"]}"));
        assertTrue(commit.contains("stub=STUB"));
    }

    @Test
    public void aRefusedBlockFailsTheUpload() throws Exception {
        File file = file();
        FakeNetwork net = new FakeNetwork().reply("/requestUploadKssByName", 200, "OK", ANSWER)
                .reply("/kss/block", 500, "server error", "");
        QueryResult query = KssApi.requestUploadKss("https://h/ekp/xsvr", net, file, "P", "T");
        assertEquals(ResultCode.Error, KssApi.uploadFile(net, file, query.response, GO_ON).resultCode);
    }

    @Test
    public void aShortBlockDoesNotCompleteTheDownload() throws Exception {
        TransferConfig.blockSize = 5;
        FakeNetwork net = new FakeNetwork().reply("/requestDownloadKss", 200, "OK", ResponseParserTest.xml("ok",
                "{\"stat\":\"OK\",\"secure_key\":\"\",\"blocks\":[{\"sha1\":\"" + BlockInfoBuilderTest.SHA1_ABC
                + "\",\"size\":5,\"urls\":[\"http://127.0.0.1:9/kss/block/x\"]}]}"))
                .reply("/kss/block/x", 200, "OK", "abc");
        BlockList list = KssApi.requestDownloadKss("https://h/ekp/xsvr", net, "T", "1");
        BlockDownloader downloader = new BlockDownloader(net, null);
        downloader.configure(list, GO_ON, NetworkType.Wifi);
        FileSink sink = new FileSink();
        sink.open(File.createTempFile("download", ".bin"), false);
        assertEquals(ResultCode.Error, downloader.download(sink));
        sink.close();
    }
}
