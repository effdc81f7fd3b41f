package com.ws.WinCam.utils.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ws.WinCam.Host;
import com.ws.WinCam.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import camera.CameraServer;

/** HttpClientDownloadAsyncTask: progress, and a short transfer resumed with a Range request. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientDownloadAsyncTaskTest implements HttpClientDownloadAsyncTask.OnHttpDownloadTaskResult {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private final List<Float> progress = new ArrayList<>();
    private final List<String> results = new ArrayList<>();

    @Override public void DownloadResult(long finalSize) { results.add("result " + finalSize); }
    @Override public void UpdateDownload(int percent) { }
    @Override public void UpdateDownload(float percent, HttpURLConnection conn) { progress.add(percent); }
    @Override public void DrawDownload(boolean en, String arg) { }
    @Override public void DrawDownload(boolean en) { }
    @Override public void DownloadRetry(String url, String file, String size, long from) {
        results.add("retry " + file + " " + size + " " + from);
    }

    private void await(HttpClientDownloadAsyncTask task, String... args) throws Exception {
        int before = results.size();
        task.execute(args);
        for (int i = 0; i < 200 && results.size() == before; i++) Host.run(50);
    }

    @Test
    public void progressRunsToAllAndAShortTransferResumesFromWhereItStopped() throws Exception {
        byte[] clip = new byte[80000];
        new Random(2).nextBytes(clip);
        File onCard = card.newFile("CLIP0001.MOV");
        // the camera is still writing the clip: half of it is there
        Files.write(onCard.toPath(), Arrays.copyOf(clip, 40000));
        CameraServer camera = Host.camera(card.getRoot(), 1000);
        String url = "http://192.168.1.104/CARDV/MOVIE/CLIP0001.MOV";

        await(new HttpClientDownloadAsyncTask(Host.app(), this), url, "CLIP0001.MOV", "80000");
        assertEquals("retry CLIP0001.MOV 80000 40000", results.get(0));

        Files.write(onCard.toPath(), Arrays.copyOfRange(clip, 40000, 80000), StandardOpenOption.APPEND);
        await(new HttpClientDownloadAsyncTask(Host.app(), this), url, "CLIP0001.MOV", "80000", "40000");
        assertEquals("result 80000", results.get(1));
        assertArrayEquals(clip, Files.readAllBytes(new File(FileUtils.getFilePath(Host.app()) + "CLIP0001.MOV").toPath()));
        assertEquals(100f, progress.get(progress.size() - 1), 0);
        camera.stop();
    }
}
