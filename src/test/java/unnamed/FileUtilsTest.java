/*
 * Robolectric checks of FileUtils: a bitmap saved to a path whose parent folders are not there
 * yet, a file recreated empty, recycled or null bitmaps refused, UTF-8 text read back with null
 * for missing input, and audio extensions recognised.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wallpaperIsSavedUnderNewFoldersAndReplacesTheOldFile() throws Exception {
        // The cm_wallpaper folder does not exist under the temporary root, so a true result with a
        // non-empty file shows that saveBitmap makes the missing folders.
        String path = folder.getRoot() + "/cm_wallpaper/default_wallpaper";
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(FileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG));
        long first = new File(path).length();
        assertTrue(first > 0);

        // After createFile with false on the existing path, the file has length 0, so the PNG
        // written above is gone.
        File stale = FileUtils.createFile(path, false);
        assertEquals(0, stale.length());
        bitmap.recycle();
        // A recycled bitmap is refused with false, and so is null on the next line, even though
        // the folder and file now exist.
        assertFalse(FileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG));
        assertFalse(FileUtils.saveBitmap(null, path, Bitmap.CompressFormat.PNG));
    }

    @Test
    public void readTextFileAnswersNullForMissingInput() throws Exception {
        assertNull(FileUtils.readTextFile(null));
        assertNull(FileUtils.readTextFile(""));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        // Before anything is written, the file is absent and the read gives null, the same as for
        // a null or empty path.
        assertNull(FileUtils.readTextFile(file.getPath()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is written as explicit UTF-8 bytes, so the accented letters check that
            // readTextFile decodes UTF-8.
            out.write("été".getBytes("UTF-8"));
        }
        assertEquals("été", FileUtils.readTextFile(file.getPath()));
        // isAudioFile takes a bare extension: ".mp3" with its dot fails, while the upper-case
        // "MP3" passes.
        assertFalse(FileUtils.isAudioFile(".mp3"));
        assertTrue(FileUtils.isAudioFile("MP3"));
    }
}
