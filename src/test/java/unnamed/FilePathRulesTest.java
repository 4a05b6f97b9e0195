/*
 * Checks FileUtils2's temp-path, delete and create helpers on files in a TemporaryFolder. It also
 * checks how LocalFileUtils names chat pictures, and how FilePathUtil converts seconds to pixels
 * for a view of a given width showing a given span.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where the audio tool puts its files, and its time-to-pixel scale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilePathRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newTempFilePathsAreUniqueAndCarryTheExtensionOnce() {
        // The extension is accepted with or without a leading dot, and two calls in a row must not
        // give the same path.
        String a = FileUtils2.newTempFilePath("wav");
        String b = FileUtils2.newTempFilePath(".wav");
        assertTrue(a.endsWith(".wav"));
        assertFalse(b.endsWith("..wav"));
        assertNotEquals(a, b);
        assertEquals(new File(FileUtils2.getTempDir()), new File(a).getParentFile());
        // An empty extension gives a name with no dot at all.
        assertFalse(new File(FileUtils2.newTempFilePath("")).getName().contains("."));
    }

    @Test
    public void deleteFileRemovesFilesOnly() throws Exception {
        File file = tmp.newFile("a.mp3");
        File dir = tmp.newFolder("d");
        // The folder, null and an empty path are all passed without error, and only the regular
        // file is removed.
        FileUtils2.deleteFile(file.getPath());
        FileUtils2.deleteFile(dir.getPath());
        FileUtils2.deleteFile(null);
        FileUtils2.deleteFile("");
        assertFalse(file.exists());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void createFileMakesParentsAndKeepsAnExistingFile() throws Exception {
        File nested = new File(tmp.getRoot(), "x/y/frames.data");
        FileUtils2.createFile(nested.getPath());
        assertTrue(nested.isFile());

        FileOutputStream out = new FileOutputStream(nested);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // A second call on an existing file keeps its 3 bytes instead of truncating it.
        FileUtils2.createFile(nested.getPath());
        assertEquals(3, nested.length());
    }

    @Test
    public void chatPictureNamesWithSeparatorsAreHashed() {
        File plain = new File(LocalFileUtils.getFilePath("pic_1.jpg"));
        // A name containing path separators is replaced by its HashUtil hash. The file still lands
        // in the same folder as a plain name.
        File nested = new File(LocalFileUtils.getFilePath("/sdcard/a/pic_1.jpg"));
        assertEquals("pic_1.jpg", plain.getName());
        assertEquals(HashUtil.hash("/sdcard/a/pic_1.jpg"), nested.getName());
        assertEquals(plain.getParentFile(), nested.getParentFile());
    }

    @Test
    public void secondsArePixelsOfAViewShowingAFixedSpan() {
        // 1080 px showing 8 s: 10 s take 1350 px
        assertEquals(1350f, FilePathUtil.secondsToPx(8f, 1080, 10f), 0.001f);
        // 700 px showing 70 s: 60 s take 600 px; 30000 ms take 300 px
        assertEquals(600f, FilePathUtil.secondsToPixels(70f, 700, 60f), 0.001f);
        // calculateMaxPos takes milliseconds: 30000 ms is 30 s, and 700 / 70 × 30 = 300 px.
        assertEquals(300f, FilePathUtil.calculateMaxPos(70, 700, 30000f), 0.001f);
        // no visible span gives 0 rather than infinity
        assertEquals(0f, FilePathUtil.secondsToPixels(0f, 700, 60f), 0f);
    }
}
