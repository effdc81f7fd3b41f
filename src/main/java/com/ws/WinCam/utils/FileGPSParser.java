/*
 * Scans a file byte by byte for records that begin with the tag "freeGPS" and span 88 bytes. Each
 * record is decoded into a freeGPS entry holding a second counter, two hemisphere characters and
 * float latitude and longitude. start runs the scan on the caller's thread, hands each decoded
 * record to the listener as soon as it completes, and returns the full list at the end. stop,
 * called from another thread, clears a volatile flag that start checks before every byte, which
 * ends the scan early with the records found so far.
 */
package com.ws.WinCam.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class FileGPSParser {
    private String tag = "FileGPSParser";
    private boolean DEBUG_ON = true;
    private boolean PARSE_ON = false;
    private onListener mListener;
    private volatile boolean bIsParsing;
    /**
     * Record length in bytes, counted from the tag's first byte. The offsets below index into this
     * same 88-slot buffer.
     */
    private int freeGPSInfoMaxLength = 88;
    /**
     * Offsets inside a record: a four-byte little-endian second count at 0x40, single characters
     * at 0x45 and 0x46, and four-byte little-endian floats at 0x48 and 0x4C.
     */
    private int secStart = 0x40;
    private int NSLatitudeStart = 0x45;
    private int EWLongitudeStart = 0x46;
    private int latitudeStart = 0x48;
    private int longitudeStart = 0x4C;
    /**
     * Replaced at each start call, so a list returned earlier is not changed by a later scan.
     */
    private List<freeGPS> freeGPSList;


    public interface onListener {
        void postResult(freeGPS data);
    }

    public static class freeGPS {
        private int recSec;
        private String NSLat;
        private double Lat;
        private String EWLong;
        private double Long;
        public freeGPS(int recSec,String NSLat,double Lat,String EWLong,double Long) {
            this.recSec = recSec;
            this.NSLat = NSLat;
            this.Lat = Lat;
            this.EWLong = EWLong;
            this.Long = Long;
        }
        public int getRecSec() {
            return this.recSec;
        }

        public String getNSLat() {
            return this.NSLat;
        }

        public double getLatitude() {
            return this.Lat;
        }

        public String getEWLong() {
            return this.EWLong;
        }

        public double getLongitude() {
            return this.Long;
        }
    }


    public FileGPSParser(onListener listener) {
        mListener = listener;

    }

    /**
     * Returns an empty list when the file does not exist. idx is the tag-match state and, once the
     * tag is complete, the write position in freeGPSInfo.
     */
    public List<freeGPS> start(String path) {
        File file = null;
        FileInputStream inputStream = null;
        BufferedInputStream buffer = null;
        int idx = 0;
        int totalcount = 0;
        int[] freeGPSInfo = new int[freeGPSInfoMaxLength];

        LOGD("Parser start!!!");
        freeGPSList = new ArrayList<freeGPS>();
        try {
            file = new File(path);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                buffer = new BufferedInputStream(inputStream);
                int readByte;
                bIsParsing = true;
                // Checking the flag for each byte lets stop take effect in the middle of a file.
                while ((readByte = buffer.read()) != -1) {
                    if (!bIsParsing) {
                        LOGE("Force stop parsing");
                        buffer.close();
                        return freeGPSList;
                    }
                    // Match the "freeGPS" tag byte by byte; an 'f' inside the tag restarts the match
                    if ((idx <= 6) && (readByte == 0x66)) {
                        freeGPSInfo[0] = readByte;
                        idx = 1;
                    } else if ((idx == 1) && (readByte == 0x72)) {
                        freeGPSInfo[1] = readByte;
                        idx++;
                    } else if ((idx == 2) && (readByte == 0x65)) {
                        freeGPSInfo[2] = readByte;
                        idx++;
                    } else if ((idx == 3) && (readByte == 0x65)) {
                        freeGPSInfo[3] = readByte;
                        idx++;
                    } else if ((idx == 4) && (readByte == 0x47)) {
                        freeGPSInfo[4] = readByte;
                        idx++;
                    } else if ((idx == 5) && (readByte == 0x50)) {
                        freeGPSInfo[5] = readByte;
                        idx++;
                    } else if ((idx == 6) && (readByte == 0x53)) {
                        freeGPSInfo[6] = readByte;
                        idx++;
                        // totalcount counts tag matches, including records cut off by the end of
                        // the file.
                        totalcount++;
                    } else if ((idx >= 7) && (idx < freeGPSInfoMaxLength)) {
                        freeGPSInfo[idx] = readByte;
                        idx++;
                        if (idx == freeGPSInfoMaxLength) {
                            // The listener receives the entry just appended, so it sees each
                            // record before start returns.
                            parse(freeGPSList, freeGPSInfo);
                            mListener.postResult(freeGPSList.get(freeGPSList.size()-1));
                            idx = 0;
                        }
                    } else {
                        // Any other byte that breaks the tag resets the match; only 'f', handled
                        // above, starts a new one.
                        idx = 0;
                    }
                }
                buffer.close();
                // Skipped on a forced stop, but stop has already cleared the flag in that case.
                bIsParsing = false;
                LOGD("read finish [" + totalcount + "]");
            }
        } catch (Exception e) {
            LOGE(e.toString());
            // A read that throws also ends the parse and frees the stream.
            bIsParsing = false;
            try { if (buffer != null) buffer.close(); } catch (Exception closeError) { LOGE(closeError.toString()); }
        }

        return freeGPSList;
    }


    /**
     * Only clears the flag; start notices it at its next byte and returns.
     */
    public void stop() {
        if (bIsParsing)
            bIsParsing = !bIsParsing;
    }

    public boolean isParsing() {
        return bIsParsing;
    }

    private void parse(List<freeGPS> freeGPS, int[] src) {
        freeGPS.add(new freeGPS(parseRecSec(src), parseNSLatitude(src), parseLatitude(src), parseEWLongitude(src), parseLongitude(src)));
    }

    private int parseRecSec(int[] src) {
        StringBuffer strbuf = new StringBuffer();


        // Reading offsets 3 down to 0 turns the little-endian bytes into a big-endian hex string.
        // For example, bytes 10 00 00 00 give "00000010", which is 16 seconds.
        for (int i = 0x03; i >= 0x00; i--) {
            strbuf.append(String.format("%02x", src[secStart + i]));
        }
        LOGP("RecSec HexString [" + strbuf.toString() + "] Dec [" + Integer.parseInt(strbuf.toString(), 16) + "]");
        return Integer.parseInt(strbuf.toString(), 16);
    }

    private String parseNSLatitude(int[] src) {
        LOGP("NS [" + String.format("%c", src[NSLatitudeStart]) + "]");
        // The byte value becomes a one-character string through %c.
        return String.format("%c", src[NSLatitudeStart]);
    }

    private String parseEWLongitude(int[] src) {
        LOGP("EW [" + String.format("%c", src[EWLongitudeStart]) + "]");
        return String.format("%c", src[EWLongitudeStart]);
    }

    /**
     * The four little-endian bytes are an IEEE-754 float, widened to a double.
     */
    private double parseLatitude(int[] src) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0x03; i >= 0x00; i--) {
            strbuf.append(String.format("%02x", src[latitudeStart + i]));
        }
        // Parsing through Long accepts hex strings above 7fffffff, and intValue restores the raw
        // 32 bits. Floats with the top bit set therefore decode as negative values.
        double lat = Float.intBitsToFloat(Long.valueOf(strbuf.toString(), 16).intValue());
        LOGP("Latitude [" + strbuf.toString() + "] [" + lat + "]");
        return lat;
    }

    private double parseLongitude(int[] src) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0x03; i >= 0x00; i--) {
            strbuf.append(String.format("%02x", src[longitudeStart + i]));
        }
        double lng = Float.intBitsToFloat(Long.valueOf(strbuf.toString(), 16).intValue());
        LOGP("Longitude [" + strbuf.toString() + "] [" + lng + "]");
        return lng;
    }


    /**
     * Logs the buffer in rows of sixteen bytes, with the last partial row shortened. An 88-byte
     * record prints five full rows and then a row of eight bytes at offset 0x50.
     */
    private void DumpBuf(int[] buf) {
        int ptr = 0x00;
        int idx = 0x00;
        int limit = 0x0F;
        StringBuffer strbuf = new StringBuffer();
        for (idx = 0x00; idx < buf.length; idx += 0x10) {
            strbuf = new StringBuffer();
            limit = 0x0F;
            if ((buf.length - idx) <= 0x0F) {
                limit = (buf.length - idx) - 0x01;
            }
            for (ptr = 0x00; ptr <= limit; ptr++) {
                strbuf.append(String.format(" %02x ", buf[(idx + ptr)]));
            }
            LOGD("[" + String.format("%02x/%02x", idx, buf.length) + "]" + strbuf.toString());
        }
    }

    private void LOGD(String text) {
        if (DEBUG_ON) {
            Log.d(tag, text);
        }
    }

    /**
     * Per-field decoding logs print only when PARSE_ON is set, independently of DEBUG_ON.
     */
    private void LOGP(String text) {
        if (PARSE_ON) {
            Log.d(tag, text);
        }
    }

    private void LOGE(String text) {
        Log.e(tag, text);
    }


}
