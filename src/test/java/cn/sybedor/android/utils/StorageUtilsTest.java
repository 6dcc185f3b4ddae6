package cn.sybedor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class StorageUtilsTest {

    @Test
    public void pathInsideNeedsWholeSegments() {
        assertTrue(StorageUtils.isPathInside("/a", "/a"));
        assertTrue(StorageUtils.isPathInside("/a/", "/a/b/c"));
        assertFalse(StorageUtils.isPathInside("/a", "/ab"));
        assertFalse(StorageUtils.isParentPath("/a/b", "/a"));
    }

    @Test
    public void moveMakesTargetDirAndDeleteTakesTree() throws Exception {
        File root = Files.createTempDirectory("st").toFile();
        File from = new File(root, "x.txt");
        FileWriter w = new FileWriter(from);
        w.write("abc");
        w.close();
        File to = new File(root, "d/e/y.txt");
        assertTrue(StorageUtils.moveFile(from, to));
        assertFalse(from.exists());
        assertEquals(3, FileUtils.getSize(root.getPath()));
        assertTrue(StorageUtils.deleteFile(root));
        assertFalse(root.exists());
    }
}
