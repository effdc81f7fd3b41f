/*
 * Scans a video file byte by byte on a background thread for the ASCII marker "freeGPS", copies
 * the 88 bytes that start at each marker, and decodes each full block into a freeGPSMOV holding
 * the recording second, the hemisphere letters, the latitude and the longitude. doInBackground
 * runs the matching and hands each full block to parse, which calls the offset decoders and
 * appends one record to a list. Each record goes to listener.update through publishProgress. The
 * list, or null when the path is rejected, the file is missing or reading throws, then goes to
 * listener.finish.
 */
package com.ws.WinCam.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class FileGPSParserAsync
        extends AsyncTask<String, FileGPSParserAsync.freeGPSMOV, List<FileGPSParserAsync.freeGPSMOV>> {

    private String tag = FileGPSParserAsync.class.getSimpleName();
    private boolean DEBUG_ON = true;
    private boolean PARSE_ON = false;

    private List<freeGPSMOV> freeGPSMOVList;
    private onListener mListener;
    /**
     * Bytes per block, counting the seven marker bytes at indexes 0 to 6. The offsets below index
     * this same buffer: 64 to 67 hold the second count, 69 and 70 the hemisphere letters, 72 to 75
     * the latitude and 76 to 79 the longitude.
     */
    private int freeGPSInfoMaxLength = 88;
    private int secStart = 64;
    private int NSLatitudeStart = 69;
    private int EWLongitudeStart = 70;
    private int latitudeStart = 72;
    private int longitudeStart = 76;
    /**
     * Read before each byte is handled; when false, the loop closes the stream and returns the
     * records found so far. doInBackground sets it true at the start and false at the end of the
     * file.
     */
    private boolean isParsing = false;

    public interface onListener {
        void update(freeGPSMOV info);
        void finish(List<freeGPSMOV> infoList);
    }

    public FileGPSParserAsync(onListener listener) {
        mListener = listener;
    }

    @Override
    protected List<freeGPSMOV> doInBackground(String... dataInput) {
        // Only the first argument is read, and it must end in .MOV, .MP4 or .AVI in all upper or
        // all lower case; any other ending is logged and gives a null result.
        String filePath = null;
        if (((filePath = dataInput[0]) != null)) {
            if (
                    (filePath.substring(filePath.length() - 4).equals(".MOV") ||
                            filePath.substring(filePath.length() - 4).equals(".mov")) ||
                (((filePath.substring(filePath.length() - 4).equals(".MP4") ||
                        filePath.substring(filePath.length() - 4).equals(".mp4")) ||
                    (filePath.substring(filePath.length() - 4).equals(".AVI") ||
                            filePath.substring(filePath.length() - 4).equals(".avi")))
                    ))
            {
                File file = new File(filePath);
                BufferedInputStream bis = null;
                try {
                    if (!file.exists()) {
                        LOGE("No found file");
                        return null;
                    }

                    bis = new BufferedInputStream(new FileInputStream(file));
                    // find_GPS is both the match state and the next write index into freeGPSInfo.
                    // i counts markers, including a last one whose block the file ends before
                    // filling.
                    int[] freeGPSInfo = new int[freeGPSInfoMaxLength];
                    int find_GPS = 0;
                    int tmp = 0;
                    int i = 0;

                    freeGPSMOVList = new ArrayList<>();
                    isParsing = true;
                    LOGD("Parse start");

                    while ((tmp = bis.read()) != -1) {
                        if (!isParsing) {
                            bis.close();
                            return freeGPSMOVList;
                        }

                        // An 'f' at any point in the marker restarts matching at state 1, so
                        // "ffreeGPS" is still found; from state 7 on, an 'f' is payload.
                        if (find_GPS <= 6 && (tmp == 0x66)) { /* f */
                            freeGPSInfo[0] = tmp;
                            find_GPS = 1;
                            continue;
                        }
                        else if (find_GPS == 1 && (tmp == 0x72)) { /* r */
                            freeGPSInfo[find_GPS] = tmp;
                        }
                        else if (find_GPS == 2 && (tmp == 0x65)) { /* e */
                            freeGPSInfo[find_GPS] = tmp;
                        }
                        else if (find_GPS == 3 && (tmp == 0x65)) { /* e */
                            freeGPSInfo[find_GPS] = tmp;
                        }
                        else if (find_GPS == 4 && (tmp == 0x47)) { /* G */
                            freeGPSInfo[find_GPS] = tmp;
                        }
                        else if (find_GPS == 5 && (tmp == 0x50)) { /* P */
                            freeGPSInfo[find_GPS] = tmp;
                        }
                        else if (find_GPS == 6 && (tmp == 0x53)) { /* S */
                            // The final letter jumps straight to state 7 and counts a marker; the
                            // continue skips the shared increment at the end of the loop body.
                            freeGPSInfo[find_GPS] = tmp;
                            find_GPS++;
                            i++;
                            continue;
                        }
                        else if (find_GPS >= 7 && find_GPS < freeGPSInfoMaxLength) {
                            freeGPSInfo[find_GPS] = tmp;
                            find_GPS++;

                            if (find_GPS == freeGPSInfoMaxLength) {
                                parse(freeGPSMOVList, freeGPSInfo);

                                // parse appends exactly one record, so the last element is the one
                                // just built.
                                publishProgress(freeGPSMOVList.get(freeGPSMOVList.size() - 1));

                                find_GPS = 0;
                            }
                            continue;
                        }
                        else {
                            find_GPS = 0;
                            continue;
                        }

                        // Reached only by the marker letters from 'r' to 'P'; each is stored at
                        // its own index, and this increment moves to the next state.
                        find_GPS++;
                    }
                    bis.close();
                    isParsing = false;

                    LOGD("Parse finish [" + i + "]");

                    return freeGPSMOVList;
                }
                catch (Exception e) {
                    LOGE(e.toString());
                    // The stream is freed when a read or record throws.
                    try { if (bis != null) bis.close(); } catch (Exception closeError) { LOGE(closeError.toString()); }
                }
            }
            else {
                LOGE("Not a video file!!");
            }
        }
        else {
            LOGE("file path is null");
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(freeGPSMOV... values) {
        mListener.update(values[0]);
    }

    @Override
    protected void onPostExecute(List<freeGPSMOV> result) {
        mListener.finish(result);
    }

    /**
     * Cancellation also ends in finish, with whatever doInBackground returned.
     */
    @Override
    protected void onCancelled(List<freeGPSMOV> result) {
        LOGD("onCancelled");
        mListener.finish(result);
    }

    private void parse(List<freeGPSMOV> list, int[] freeGPSInfo) {
        list.add(new freeGPSMOV(parseRecSec(freeGPSInfo), parseNSLatitude(freeGPSInfo), parseLatitude(freeGPSInfo),
                                parseEWLongitude(freeGPSInfo), parseLongitude(freeGPSInfo)));
    }

    /**
     * The four bytes are read from the highest index down, so the byte at 64 is least significant.
     * Example: bytes 0A 00 00 00 give "0000000a", which is 10. A top byte of 80 or more gives a
     * hex string above Integer.MAX_VALUE, so parseInt throws and the catch in doInBackground ends
     * the run with a null result.
     */
    private int parseRecSec(int[] freeGPSInfo) {
        StringBuffer recSecBuf = new StringBuffer();
        int i;

        for (i = 3; i >= 0; i--) {
            recSecBuf.append(String.format("%02x", freeGPSInfo[secStart+i]));
        }

        LOGP("RecSec HexString [" + recSecBuf.toString() + "] Dec [" + Integer.parseInt(recSecBuf.toString(), 16) + "]");

        return Integer.parseInt(recSecBuf.toString(), 16);
    }

    private String parseNSLatitude(int[] freeGPSInfo) {
        LOGP("NS [" + String.format("%c", freeGPSInfo[NSLatitudeStart]) + "]");
        return String.format("%c", freeGPSInfo[NSLatitudeStart]);
    }

    private String parseEWLongitude(int[] freeGPSInfo) {
        LOGP("EW [" + String.format("%c", freeGPSInfo[EWLongitudeStart]) + "]");
        return String.format("%c", freeGPSInfo[EWLongitudeStart]);
    }

    /**
     * Uses the same little-endian read as parseRecSec, but takes the bytes as IEEE 754 float bits.
     * Long.valueOf followed by intValue keeps a set top bit, so negative values decode. Example:
     * bytes 00 00 80 3F give "3f800000", which is 1.0f.
     */
    private float parseLatitude(int[] freeGPSInfo) {
        StringBuffer latiorgBuf = new StringBuffer();
        int i;

        for (i = 3; i >= 0; i--) {
            latiorgBuf.append(String.format("%02x", freeGPSInfo[latitudeStart+i]));
        }

        float latiorg = Float.intBitsToFloat(Long.valueOf(latiorgBuf.toString(), 16).intValue());

        LOGP("Latitude [" + latiorgBuf.toString() + "] [" + latiorg + "]");

        return latiorg;
    }

    private float parseLongitude(int[] freeGPSInfo) {
        StringBuffer longIorgBuf = new StringBuffer();
        int i;

        for (i = 3; i >= 0; i--) {
            longIorgBuf.append(String.format("%02x", freeGPSInfo[longitudeStart+i]));
        }

        float longIorg = Float.intBitsToFloat(Long.valueOf(longIorgBuf.toString(), 16).intValue());

        LOGP("Longitude [" + longIorgBuf.toString() + "] [" + longIorg + "]");

        return longIorg;
    }

    /**
     * Logs a buffer as hex rows of 16 values, each headed by its start index and the length in
     * hex. For 88 values, the last row starts at 80 with 8 left, so length becomes 7 and indexes
     * 80 to 87 print.
     */
    private void DumpBuf(int[] buf) {
        int i = 0, j = 0;
        int length = 0;


        while (i < buf.length) {
            length = 15;

            if ((buf.length - i) <= 15) {
                length = buf.length - i - 1;
            }

            StringBuffer sb = new StringBuffer();

            for (j = 0; j <= length; j++) {
                sb.append(String.format(" %02x ", buf[i+j]));
            }

            LOGD("[" + String.format("%02x/%02x", i, buf.length) + "]" + sb.toString());
            i+=16;
        }
    }

    private void LOGD(String str) {
        if (DEBUG_ON) {
            Log.d(tag, str);
        }
    }

    private void LOGP(String str) {
        if (PARSE_ON) {
            Log.d(tag, str);
        }
    }

    private void LOGE(String str) {
        Log.e(tag, str);
    }

    /**
     * Holds one decoded block. The coordinates stay as decoded, and the hemisphere is kept as
     * separate letters rather than applied as a sign.
     */
    public static class freeGPSMOV {
        private int recSec;
        private String NSLat;
        private float  Lat;
        private String EWLong;
        private float  Long;

        public freeGPSMOV(int recSec, String NSLat, float Lat, String EWLong, float Long) {
            this.recSec = recSec;
            this.NSLat  = NSLat;
            this.Lat    = Lat;
            this.EWLong = EWLong;
            this.Long   = Long;
        }

        public int getRecSec() {
            return this.recSec;
        }

        public String getNSLat() {
            return this.NSLat;
        }

        public float getLatitude() {
            return this.Lat;
        }

        public String getEWLong() {
            return this.EWLong;
        }

        public float getLongitude() {
            return this.Long;
        }
    }
}
