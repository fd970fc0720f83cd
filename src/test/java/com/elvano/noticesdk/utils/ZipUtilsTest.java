/*
 * Checks that ZipUtils.unZipFiles throws IOException on an entry whose name leads outside the
 * target folder.
 */
package com.elvano.noticesdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void anEntryEscapingTheFolderStopsTheUnzip() throws Exception {
        File zip = temp.newFile("skin.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("app_game/tab.png"));
            out.write(1);
            // Relative to the md5 folder, this name resolves to the temporary root, outside the
            // target folder.
            out.putNextEntry(new ZipEntry("../escaped.png"));
            out.write(2);
        }
        File folder = temp.newFolder("md5");
        try {
            ZipUtils.unZipFiles(zip, folder.getPath() + "/");
            fail("unzipped an entry outside its folder");
        } catch (IOException expected) {
            // refused
        }
        // The entry before the bad one is still on disk after the IOException, and nothing was
        // written into the temporary root.
        assertTrue(new File(folder, "app_game/tab.png").isFile());
        assertFalse(new File(temp.getRoot(), "escaped.png").exists());
    }
}
