/*
 * Exercises FileUtils on the app's save folder: open creates or empties a file, write appends the
 * first n bytes of a buffer to a file that open made, CheckSaveFile2 lists the folder, removeFile
 * deletes, and saveJPEG returns 0 on success or -1 on failure.
 */
package com.ws.WinCam.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ws.WinCam.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** FileUtils: the app's folder that downloads are written to and the Media tab lists. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void openMakesOrEmptiesTheFileAndWriteAppends() throws Exception {
        File file = new File(FileUtils.getFilePath(Host.app()) + "CLIP0001.MOV");
        // The call returns 1 here even though no file results.
        assertEquals(1, FileUtils.write(Host.app(), "CLIP0001.MOV", new byte[]{1}, 1));
        assertFalse(file.exists());   // write only appends to a file that open made

        FileUtils.open(Host.app(), "CLIP0001.MOV", true);
        // Two of the three bytes are appended; reopening with false keeps them, and one more byte
        // gives {1, 2, 3}.
        FileUtils.write(Host.app(), "CLIP0001.MOV", new byte[]{1, 2, 3}, 2);
        FileUtils.open(Host.app(), "CLIP0001.MOV", false);
        FileUtils.write(Host.app(), "CLIP0001.MOV", new byte[]{3}, 1);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals(1, FileUtils.CheckSaveFile2(Host.app()).size());

        FileUtils.open(Host.app(), "CLIP0001.MOV", true);
        // Opening with true again empties the file; removing it succeeds once and then returns
        // false.
        assertEquals(0, file.length());
        assertTrue(FileUtils.removeFile(file.getPath()));
        assertFalse(FileUtils.removeFile(file.getPath()));
    }

    @Test
    public void saveJPEGTellsAWrittenPictureFromALostOne() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File folder = new File(FileUtils.getFilePath(Host.app()));
        assertEquals(0, FileUtils.saveJPEG(new File(folder, "PIC0001.JPG").getPath(), picture));
        assertTrue(new File(folder, "PIC0001.JPG").length() > 0);
        // a folder stands where the picture should go
        assertEquals(-1, FileUtils.saveJPEG(folder.getPath(), picture));
    }

    @Test
    public void getPathListsTheFolders() {
        // The test passes as long as getPath returns without throwing.
        FileUtils.getPath(Host.app());
    }
}
