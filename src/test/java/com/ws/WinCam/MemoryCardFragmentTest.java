/*
 * Checks the Memory card tab against a local CameraServer whose card holds a 300000-byte random
 * clip and a 5000-byte clip, with the camera put into recording before the app starts. Each test
 * opens MainActivity, switches to the tab and waits for the listing. The tests then cover stopping
 * the recording, reloading, rebuilding the view, downloading, cancelling a download and deleting.
 * Each one ends by stopping the server and clearing the app's static state.
 */
package com.ws.WinCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.WinCam.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import camera.CameraServer;

/** Jobs 6, 7 and 8: the camera's files on the Memory card tab, downloaded and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MemoryCardFragmentTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    /**
     * Random content, so a download that drops, reorders or pads bytes fails the byte comparison.
     */
    private final byte[] clip = new byte[300000];
    private CameraServer camera;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openMemoryCard() throws Exception {
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(clip);
        Files.write(card.newFile("CLIP0001.MOV").toPath(), clip);
        Files.write(card.newFile("CLIP0002.MOV").toPath(), new byte[5000]);
        camera = Host.camera(card.getRoot(), 1000);
        get("?custom=1&cmd=2001&par=1");   // the camera is recording
        Host.grant();
        Host.wifi("BVR120_0001");
        Host.bluetooth(true);
        Host.location(true);
        Host.service();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        // Opens the Memory card tab and waits 1.5 s for the camera's listing to arrive.
        main.findViewById(R.id.iv_memory).performClick();
        Host.run(1500);
        list = main.findViewById(R.id.rv_file);
    }

    @After
    public void cleanUp() throws Exception {
        camera.stop();
        Host.cleanUp();
    }

    private static String get(String command) throws Exception {
        // Host.camera set http.proxyHost and http.proxyPort, so this URL is fetched through the
        // local CameraServer rather than from that address.
        try (InputStream in = new URL("http://192.168.1.104/" + command).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Taps a button on the row at that adapter position, then confirms the dialog it opens with
     * iv_right.
     */
    private void tap(int row, int button) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_right).performClick();
    }

    @Test
    public void listsTheCardAfterStoppingTheRecordingAndReloads() throws Exception {
        assertEquals(2, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("CLIP0001.MOV", name.getText().toString());
        // Once the tab has listed the card, the answer to cmd 2016 holds 0, where the test expects
        // the recording to have been stopped.
        assertTrue(get("?custom=1&cmd=2016").contains("<Value>0</Value>"));

        // recording again: the reload stops it first, and still lists each file once
        get("?custom=1&cmd=2001&par=1");
        // A third file is added and the title is tapped to reload. Three rows means no file was
        // missed and none was listed twice.
        card.newFile("CLIP0003.MOV");
        main.findViewById(R.id.iv_title).performClick();
        Host.run(1500);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aViewMadeAgainListsEachFileOnce() throws Exception {
        // Detaching and reattaching the fragment destroys and recreates its view, and the new list
        // must still hold two rows, not four.
        Fragment memory = main.getSupportFragmentManager().findFragmentById(R.id.fg_main);
        main.getSupportFragmentManager().beginTransaction().detach(memory).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(memory).commitNow();
        Host.run(1500);
        list = main.findViewById(R.id.rv_file);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void downloadSavesTheFile() throws Exception {
        tap(0, R.id.iv_download);
        Host.run(2000);
        // The saved path is the folder string followed directly by the name, so the test expects
        // FileUtils.getFilePath to end in a separator.
        File saved = new File(FileUtils.getFilePath(main) + "CLIP0001.MOV");
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        tap(0, R.id.iv_download);
        // The half second lets the download start. Then main looper tasks run one at a time, at
        // most 100 of them, until an alert dialog is showing.
        Thread.sleep(500);
        // the first progress report opens the download dialog; its cancel comes before the end
        for (int i = 0; i < 100 && (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        progress.findViewById(R.id.tvCancel).performClick();
        Host.run(1000);
        assertFalse(new File(FileUtils.getFilePath(main) + "CLIP0001.MOV").exists());
    }

    @Test
    public void deleteRemovesTheFileFromTheCardAndTheList() throws Exception {
        // Row 1 is CLIP0002.MOV, since row 0 was shown to be CLIP0001.MOV.
        tap(1, R.id.iv_delete);
        Host.run(1500);
        assertFalse(new File(card.getRoot(), "CLIP0002.MOV").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deleteConfirmedAfterAReloadRemovesTheTappedFile() throws Exception {
        // The confirm dialog is opened for row 1 (CLIP0002.MOV) and kept. Then CLIP0000.MOV is
        // added and the list is reloaded; if the list is ordered by name, this moves CLIP0001.MOV
        // to row 1. Confirming afterwards must still delete CLIP0002.MOV and leave CLIP0001.MOV.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        card.newFile("CLIP0000.MOV");
        main.findViewById(R.id.iv_title).performClick();
        Host.run(1500);
        confirm.findViewById(R.id.iv_right).performClick();
        Host.run(1500);
        assertFalse(new File(card.getRoot(), "CLIP0002.MOV").exists());
        assertTrue(new File(card.getRoot(), "CLIP0001.MOV").exists());
    }
}
