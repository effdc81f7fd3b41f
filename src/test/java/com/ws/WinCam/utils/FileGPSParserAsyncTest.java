/*
 * Builds video files that hold freeGPS records and reads them back with both parsers: the async
 * one reports each record through update and the whole list through finish, and the blocking one
 * returns the list from start. A record is found by its seven-byte marker. Counting from the
 * marker's first byte, the record seconds are a little-endian int at offset 64, the hemisphere
 * letters sit at 69 and 70, and latitude and longitude are little-endian floats at 72 and 76.
 */
package com.ws.WinCam.utils;

import static org.junit.Assert.assertEquals;

import com.ws.WinCam.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FileGPSParserAsync and FileGPSParser: the freeGPS records of a video file. */
@RunWith(RobolectricTestRunner.class)
public class FileGPSParserAsyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsEachRecordsSecondHemispheresAndLittleEndianFloats() throws Exception {
        ByteBuffer video = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        // The marker starts at byte 1, so each field of this record is written at 1 plus its
        // offset.
        video.put("ffreeGPS".getBytes());            // a doubled f still starts a record
        video.putInt(1 + 64, 0x10);
        video.put(1 + 69, (byte) 'S');
        video.put(1 + 70, (byte) 'W');
        video.putFloat(1 + 72, -33.8688f);
        video.putFloat(1 + 76, 151.2093f);
        video.position(120);
        video.put("freeGPX".getBytes());             // not a record
        video.position(220);
        video.put("freeGPS".getBytes());
        // Read little-endian, this record's seconds are 0x01000002, and the parsed fix keeps that
        // whole value.
        video.putInt(220 + 64, 0x01000002);
        video.put(220 + 69, (byte) 'N');
        video.put(220 + 70, (byte) 'E');
        video.putFloat(220 + 72, 25.0562f);
        video.putFloat(220 + 76, 121.593f);
        File file = new File(folder.getRoot(), "CLIP0001.MOV");
        Files.write(file.toPath(), video.array());

        final List<FileGPSParserAsync.freeGPSMOV> fixes = new ArrayList<>();
        final List<List<FileGPSParserAsync.freeGPSMOV>> done = new ArrayList<>();
        new FileGPSParserAsync(new FileGPSParserAsync.onListener() {
            @Override
            public void update(FileGPSParserAsync.freeGPSMOV info) {
                fixes.add(info);
            }

            @Override
            public void finish(List<FileGPSParserAsync.freeGPSMOV> infoList) {
                done.add(infoList);
            }
        }).execute(file.getPath());
        // Polls until finish has delivered the list, for up to 100 rounds of Host.run(50).
        for (int i = 0; i < 100 && done.isEmpty(); i++) Host.run(50);

        // Two records, not three: the freeGPX block at 120 is skipped.
        assertEquals(2, done.get(0).size());
        assertEquals(2, fixes.size());
        assertEquals(16, fixes.get(0).getRecSec());
        assertEquals("S", fixes.get(0).getNSLat());
        assertEquals("W", fixes.get(0).getEWLong());
        assertEquals(-33.8688f, fixes.get(0).getLatitude(), 0);
        assertEquals(151.2093f, fixes.get(0).getLongitude(), 0);
        assertEquals(0x01000002, fixes.get(1).getRecSec());
        assertEquals(25.0562f, fixes.get(1).getLatitude(), 0);
    }

    @Test
    public void theBlockingParserReadsTheSameFloats() throws Exception {
        File file = Host.gpsVideo(new File(folder.getRoot(), "CLIP0002.MOV"), new float[][]{{25.0562f, -121.593f}});
        // The blocking parser returns its list straight from start, so its listener is left empty.
        List<FileGPSParser.freeGPS> fixes = new FileGPSParser(result -> { }).start(file.getPath());
        assertEquals(1, fixes.size());
        assertEquals(25.0562f, fixes.get(0).getLatitude(), 0);
        assertEquals(-121.593f, fixes.get(0).getLongitude(), 0);
    }
}
