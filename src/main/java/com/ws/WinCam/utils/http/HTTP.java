/*
 * Streams an HTTP GET response into a file through FileUtils in 10240-byte chunks and returns the
 * number of bytes received, or one of the negative error codes. After each chunk is written, the
 * listener gets the running total, which a task can turn into progress. The connection, listener
 * and byte count are static, so the constructor sets the listener for every call, getLength
 * reports the latest download of any instance, and two downloads running at once would share these
 * fields. DownloadContinue resumes a transfer with a Range header and counts from the bytes
 * already received.
 */
package com.ws.WinCam.utils.http;

import android.content.Context;
import android.util.Log;

import com.ws.WinCam.utils.FileUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HTTP {

    private static String TAG = "HTTP";
    private static long recvLength;
    private static OnHttpListener mListener;
    public static HttpURLConnection conn;
    /**
     * The error codes are negative so they cannot be mistaken for a byte count, which is never
     * below zero.
     */
    public static int ERROR_CODE_HTTP = -2;
    public static int ERROR_CODE_WRITE_FILE = -1;
    public static int ERROR_CODE_HTTP_TIMEOUT = -3;
    public HTTP(OnHttpListener onHttpListener){
        mListener = onHttpListener;
    }
    private static long timeCnt;
    public static long Download(Context context, String strPath, String filePath)
    {
        byte[] recvBuffer = new byte[10240];
        // Reset first so getLength reports only this download; if an error code is returned, the
        // field still holds the partial count.
        recvLength = 0;
        try{
            conn = (HttpURLConnection) new URL(strPath).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            // Set before getInputStream connects, so both the connect and the reads are bounded.
            conn.setReadTimeout(1000);
            conn.setConnectTimeout(1000);
            // Opening the input stream is what connects; an error status such as 404 makes it
            // throw, and the catch below turns that into ERROR_CODE_HTTP.
            InputStream ins = conn.getInputStream();
            FileUtils.open(context, filePath, true);
            timeCnt = System.currentTimeMillis();
            while(true){
                if(ins.available() >= 0) {
                    timeCnt = System.currentTimeMillis();
                    // The read blocks for up to the 1000 ms read timeout, and a
                    // SocketTimeoutException also ends in ERROR_CODE_HTTP.
                    int counter = ins.read(recvBuffer);

                    if (counter == -1) {
                        LOGE("ins read done");
                        break; //done
                    } else {
                        // FileUtils.write returning 0 counts as a failed write; the bytes already
                        // written stay in the file.
                        if (FileUtils.write(context, filePath, recvBuffer, counter) == 0) { //write fail !!
                            LOGE("ERROR_CODE_WRITE_FILE !!");
                            conn.disconnect(); //clean up
                            return ERROR_CODE_WRITE_FILE;
                        } else { //success
                            recvLength += counter;
                            if (mListener != null) {
                                // The listener gets the cumulative total, not the size of this
                                // chunk.
                                mListener.notify(recvLength);
                            }
                        }
                    }
                } else {
                    if(System.currentTimeMillis() - timeCnt > 1000){
                        LOGE("InputStream timeout!!! [" + ins.available() + "]");
                        conn.disconnect(); //clean up
                        return ERROR_CODE_HTTP_TIMEOUT;
                    }
                }
            }

        }catch(Exception e){
           LOGE("Exception [" + e.toString() + "] [" + e.hashCode() + "] [" + e.getStackTrace() + "]" +
                    " [" + e.getLocalizedMessage() + "] [" + e.getMessage() + "]");
            if (conn != null) {
                conn.disconnect(); //clean up
            }
            return ERROR_CODE_HTTP;
        }
        conn.disconnect(); //clean up
        LOGD("Finish [" + recvLength + "]");
        return recvLength;
    }
    /**
     * recvLength starts at lenContinue, so both the progress and the result include the bytes
     * already on disk. For example, lenTotal 5000 and lenContinue 2000 send "Range:
     * bytes=2000-5000", and the first 1000-byte chunk reports 3000.
     */
    public static long DownloadContinue(Context context, String strPath, String filePath, long lenTotal, long lenContinue)
    {
        byte[] recvBuffer = new byte[10240];
        recvLength = lenContinue;
        try{
            URL url = new URL(strPath);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Range", "bytes=" + lenContinue + "-" + lenTotal);
            // A stalled transfer then ends in a read timeout instead of blocking.
            conn.setReadTimeout(1000);
            conn.setConnectTimeout(1000);
            InputStream ins = conn.getInputStream();
            // A server that ignores the range sends the whole file, which then starts it over.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) recvLength = 0;
            // The flag is true only when the transfer starts at byte zero, either because
            // lenContinue was 0 or because the server sent a 200 reply.
            FileUtils.open(context, filePath, recvLength == 0);
            timeCnt = System.currentTimeMillis();
            while(true){
                if(ins.available() >= 0) {
                    timeCnt = System.currentTimeMillis();
                    int counter = ins.read(recvBuffer);

                    if (counter == -1) {
                        LOGE("ins read done");
                        break; //done
                    } else {
                        if (FileUtils.write(context, filePath, recvBuffer, counter) == 0) {
                            LOGE("ERROR_CODE_WRITE_FILE !!");
                            conn.disconnect(); //clean up
                            return ERROR_CODE_WRITE_FILE;
                        } else {
                            recvLength += counter;
                            if (mListener != null) {
                                mListener.notify(recvLength);
                            }
                        }
                    }
                } else {
                    if(System.currentTimeMillis() - timeCnt > 1000){
                        LOGE("InputStream timeout!!!");
                        conn.disconnect(); //clean up
                        return ERROR_CODE_HTTP_TIMEOUT;
                    }
                }
            }

        }catch(Exception e){
            LOGE("DownloadContinue [" + e.toString() + "] [" + e.hashCode() + "] " +
                    "[" + e.getStackTrace() + "] [" + e.getLocalizedMessage() + "] [" + e.getMessage() + "]");
            if (conn != null) {
                conn.disconnect(); //clean up
            }
            return ERROR_CODE_HTTP;
        }
        conn.disconnect(); //clean up
        LOGD("Finish [" + recvLength + "] [" + lenContinue + "]");
        // On success the result is lenContinue plus the bytes read in this call.
        return recvLength;
    }
    /**
     * Holds the count of the latest download, even one that ended in an error, so a caller can
     * resume from it.
     */
    public static long getLength(){
        return recvLength;
    }
    public interface OnHttpListener{
        void notify(long length);
    }

    private static void LOGD(String logString){
        Log.d(TAG, logString);
    }
    private static void LOGE(String logString){
        Log.e(TAG, logString);
    }
}
