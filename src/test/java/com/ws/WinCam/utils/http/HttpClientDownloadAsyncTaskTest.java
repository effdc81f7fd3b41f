/*
 * Tests HttpClientDownloadAsyncTask against two servers: a loopback socket that sends 1000 bytes
 * of a 40000-byte body and then stalls, and a camera server that serves a temporary card folder.
 * The class is its own callback; it records progress percentages and, in order, each final size
 * and each retry request. The task takes the URL, the file name, the expected total size and, for
 * a resume, the offset to start from.
 */
package com.ws.WinCam.utils.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.ws.WinCam.Host;
import com.ws.WinCam.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import camera.CameraServer;

/**
 * HttpClientDownloadAsyncTask: progress, a short transfer resumed with a Range request, a stalled
 * transfer and a cancelled one.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientDownloadAsyncTaskTest implements HttpClientDownloadAsyncTask.OnHttpDownloadTaskResult {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    /**
     * Every float percentage passed to UpdateDownload, so the last entry shows whether progress
     * reached 100.
     */
    private final List<Float> progress = new ArrayList<>();
    /**
     * DownloadResult and DownloadRetry calls as text, in the order they arrived.
     */
    private final List<String> results = new ArrayList<>();

    @Override public void DownloadResult(long finalSize) { results.add("result " + finalSize); }
    @Override public void UpdateDownload(int percent) { }
    @Override public void UpdateDownload(float percent, HttpURLConnection conn) { progress.add(percent); }
    @Override public void DrawDownload(boolean en, String arg) { }
    @Override public void DrawDownload(boolean en) { }
    @Override public void DownloadRetry(String url, String file, String size, long from) {
        results.add("retry " + file + " " + size + " " + from);
    }

    /**
     * Starts the task and waits until one more result or retry is recorded, polling for up to 1000
     * rounds of Host.run(50); callers then read results by index.
     */
    private void await(HttpClientDownloadAsyncTask task, String... args) throws Exception {
        int before = results.size();
        task.execute(args);
        for (int i = 0; i < 1000 && results.size() == before; i++) Host.run(50);
    }

    /** A camera that answers with status, sends the first 1000 bytes of 40000 and then stalls. */
    private static String stallingCamera(String status) throws Exception {
        // Port 0 takes any free port, and a backlog of one is enough for the single request
        // served.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads request lines until the blank line that ends the headers.
                while (!request.readLine().isEmpty()) { }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 40000\r\n\r\n").getBytes());
                out.write(new byte[1000]);
                out.flush();
                // The connection stays open with no more data, so the task sees a stall rather
                // than the end of the stream.
                Thread.sleep(60000);
            } catch (Exception e) {
                // the test is over
            }
        });
        // A daemon thread does not keep the JVM running after the tests end.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/CARDV/MOVIE/CLIP0001.MOV";
    }

    @Test
    public void aResumedTransferThatStallsEndsAndIsResumedAgain() throws Exception {
        String url = stallingCamera("206 Partial Content");
        await(new HttpClientDownloadAsyncTask(Host.app(), this), url, "CLIP0001.MOV", "80000", "40000");
        // The resume started at 40000 and received 1000 bytes before the stall, so the retry asks
        // to continue from 41000 toward the same total of 80000.
        assertEquals("retry CLIP0001.MOV 80000 41000", results.get(0));
    }

    @Test
    public void aCancelledDownloadLeavesNoPartialFile() throws Exception {
        File saved = new File(FileUtils.getFilePath(Host.app()) + "CLIP0001.MOV");
        HttpClientDownloadAsyncTask task = new HttpClientDownloadAsyncTask(Host.app(), this);
        task.execute(stallingCamera("200 OK"), "CLIP0001.MOV");
        // Waits until bytes reach the saved file, so the cancel lands in the middle of the
        // transfer.
        for (int i = 0; i < 1000 && saved.length() == 0; i++) Host.run(50);
        assertTrue(saved.exists());
        task.cancel(true);
        for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) Host.run(50);
        assertFalse(saved.exists());
    }

    @Test
    public void progressRunsToAllAndAShortTransferResumesFromWhereItStopped() throws Exception {
        byte[] clip = new byte[80000];
        // A fixed seed gives the same 80000 bytes on every run.
        new Random(2).nextBytes(clip);
        File onCard = card.newFile("CLIP0001.MOV");
        // the camera is still writing the clip: half of it is there
        Files.write(onCard.toPath(), Arrays.copyOf(clip, 40000));
        CameraServer camera = Host.camera(card.getRoot(), 1000);
        String url = "http://192.168.1.104/CARDV/MOVIE/CLIP0001.MOV";

        await(new HttpClientDownloadAsyncTask(Host.app(), this), url, "CLIP0001.MOV", "80000");
        // Only 40000 of the 80000 expected bytes were served, so the task asks for a retry from
        // 40000 instead of reporting a result.
        assertEquals("retry CLIP0001.MOV 80000 40000", results.get(0));

        Files.write(onCard.toPath(), Arrays.copyOfRange(clip, 40000, 80000), StandardOpenOption.APPEND);
        // With the rest of the clip appended, resuming from 40000 must produce a file equal byte
        // for byte to the clip.
        await(new HttpClientDownloadAsyncTask(Host.app(), this), url, "CLIP0001.MOV", "80000", "40000");
        assertEquals("result 80000", results.get(1));
        assertArrayEquals(clip, Files.readAllBytes(new File(FileUtils.getFilePath(Host.app()) + "CLIP0001.MOV").toPath()));
        assertEquals(100f, progress.get(progress.size() - 1), 0);
        camera.stop();
    }
}
