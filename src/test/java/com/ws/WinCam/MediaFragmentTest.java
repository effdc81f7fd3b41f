/*
 * Checks the Media tab. Files written to the app's save folder are listed, and deleting one after
 * confirming removes it from storage and from the list. The static helpers row and media build and
 * search that tab.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job 9: the files saved on the phone, on the Media tab. */
@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
    @After
    public void cleanUp() throws Exception {
        Host.cleanUp();
    }

    /** The row of the file's name on the Media tab. */
    static View row(MainActivity main, String name) {
        // Searches only the rows the RecyclerView currently has laid out as children, and returns
        // null when none of them shows the name.
        RecyclerView list = main.findViewById(R.id.rv_local_file);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Sets up permissions, the camera's Wi-Fi, Bluetooth, location and BTService2, then opens
     * MainActivity on the Media tab. It returns the controller so callers can drive the activity's
     * lifecycle.
     */
    static ActivityController<MainActivity> media() throws Exception {
        Host.grant();
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.location(true);
        Host.service();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("video_click", "fg_media")).setup();
        Host.run(500);
        return main;
    }

    @Test
    public void listsTheSavedFilesAndDeleteAsksThenRemovesOne() throws Exception {
        File saved = new File(FileUtils.getFilePath(Host.app()));
        saved.mkdirs();
        Files.write(new File(saved, "CLIP0001.MOV").toPath(), new byte[1000]);
        Files.write(new File(saved, "CLIP0002.MOV").toPath(), new byte[2000]);
        Files.write(new File(saved, "AB").toPath(), new byte[10]);   // a name shorter than an extension
        MainActivity main = media().get();
        RecyclerView list = main.findViewById(R.id.rv_local_file);
        // All three files are listed, the two-letter one included.
        assertEquals(3, list.getAdapter().getItemCount());

        row(main, "CLIP0002.MOV").findViewById(R.id.iv_delete).performClick();
        // iv_right confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
        Host.run(100);
        assertFalse(new File(saved, "CLIP0002.MOV").exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // No laid out row still shows the deleted name.
        assertEquals(null, row(main, "CLIP0002.MOV"));
    }
}
