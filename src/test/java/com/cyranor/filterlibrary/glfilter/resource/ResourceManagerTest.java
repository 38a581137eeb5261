/*
 * Robolectric tests for installing downloaded resource zips and for the unzip guards. zip() builds
 * archives in a temporary folder. The first test adds one filter zip twice through
 * ResourceManager, then checks where the files land and that the filter is listed once. The second
 * checks that ZipUtils refuses a path-escaping entry and that ResourceExtractor reports both
 * failure and success.
 */
package com.cyranor.filterlibrary.glfilter.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cyranor.filterlibrary.ZipUtils;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceItem;
import com.cyranor.filterlibrary.glfilter.resource.bean.ResourceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry holds the text data of plus its own name in UTF-8, so every extracted file is
     * non-empty.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("data of " + entry).getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void downloadedFilterIsUnpackedFlattenedAndListedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both entries sit under a top folder warm/ inside the archive.
        File download = zip("warm.zip", "warm/json", "warm/lut.png");
        ResourceItem item = new ResourceItem("Warm", download.getPath(), ResourceType.FILTER, "warm", "thumb.png");

        ResourceManager.addResource(context, item, "modeFilter");
        // Adding the same item a second time must not list it twice.
        ResourceManager.addResource(context, item, "modeFilter");

        String folder = ResourceManager.getResourcePath(context, "modeFilter" + File.separator + "warm");
        assertEquals(ResourceDir.getDir(context, "modeFilter") + File.separator + "warm", folder);
        assertTrue(new File(folder, "json").isFile());
        assertTrue(new File(folder, "lut.png").isFile());
        // The archive's top folder is flattened: the files land directly in modeFilter/warm, with
        // no nested warm folder.
        assertFalse(new File(folder, "warm").exists());
        int listed = 0;
        for (ResourceItem known : ResourceManager.getResourceList()) {
            if (known.unzipFileName.equals("warm")) {
                listed++;
            }
        }
        assertEquals(1, listed);
    }

    @Test
    public void unreadableZipsAndEscapingEntriesAreRefused() throws Exception {
        File dir = tmp.newFolder("out");
        try {
            // An entry named ../escaped.txt would resolve outside the target folder, so unzip must
            // throw instead of writing it.
            ZipUtils.unzip(zip("evil.zip", "../escaped.txt").getPath(), dir.getPath());
            fail("entry outside the folder");
        } catch (IOException expected) {
        }
        assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());

        // A missing zip yields false; a valid one unpacks into a subfolder named by the second
        // argument.
        assertFalse(ResourceExtractor.extract(new File(tmp.getRoot(), "missing.zip").getPath(), "s", dir.getPath()));
        assertTrue(ResourceExtractor.extract(zip("sticker.zip", "json", "a.png").getPath(), "sticker", dir.getPath()));
        assertTrue(new File(dir, "sticker/a.png").isFile());
    }
}
