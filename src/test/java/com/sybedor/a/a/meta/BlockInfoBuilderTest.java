package com.sybedor.a.a.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybedor.core.transfer.util.CodecUtil;
import com.sybedor.transfer.TransferConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;

public class BlockInfoBuilderTest {

    static final String SHA1_ABC = "a9993e364706816aba3e25717850c26c9cd0d89d";
    static final String SHA1_AB = "da23614e02469a0d7c7bd1bdab5c9c474b1904dc";

    @After
    public void restoreBlockSize() {
        TransferConfig.blockSize = 4 * 1024 * 1024;
    }

    @Test
    public void splitsIntoBlocksWithLowerHexSha1() throws Exception {
        TransferConfig.blockSize = 3;
        String infos = BlockInfoBuilder.buildBlockInfos(new ByteArrayInputStream("abcabcab".getBytes())).toString();
        assertEquals("[{\"sha1\":\"" + SHA1_ABC + "\",\"size\":3},{\"sha1\":\"" + SHA1_ABC
                + "\",\"size\":3},{\"sha1\":\"" + SHA1_AB + "\",\"size\":2}]", infos);
        assertEquals("[]", BlockInfoBuilder.buildBlockInfos(new ByteArrayInputStream(new byte[0])).toString());
    }

    @Test
    public void fileSha1IsLowerHexAndNullWhenUnreadable() throws Exception {
        File file = File.createTempFile("sha1", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes());
        out.close();
        assertEquals(SHA1_ABC, CodecUtil.sha1(file));
        file.delete();
        assertNull(CodecUtil.sha1(file));
        assertEquals((byte) 0xa9, CodecUtil.toBytes("A999")[0]);
    }
}
