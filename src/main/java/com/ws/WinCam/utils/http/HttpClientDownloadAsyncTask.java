/*
 * Runs an HTTP download in an AsyncTask and reports its progress and outcome to a listener on the
 * UI thread. The number of parameters selects the mode: two start a plain download with no known
 * total, three add the total size, and four resume from a byte offset. The task is the HTTP
 * listener, so each written chunk goes through notify and publishProgress into onProgressUpdate,
 * which works out a percentage. When fewer bytes than the total arrive, DownloadRetry receives the
 * URL, file, total and byte count so the caller can start a four-parameter resume.
 */
package com.ws.WinCam.utils.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ws.WinCam.utils.FileUtils;
import com.ws.WinCam.utils.SysLog;

import java.net.HttpURLConnection;

public class HttpClientDownloadAsyncTask extends AsyncTask<String, Long, Long> implements HTTP.OnHttpListener {
    private String TAG = "HttpClientDownloadAsyncTask";
    /**
     * Zero means the total is unknown; progress is then skipped and onPostExecute never asks for a
     * retry on a short count.
     */
    private long downloadSize = 0;
    private int curPercent = 0;
    private float curfPercent = 0;
    private Context context = null;
    private OnHttpDownloadTaskResult taskResult;
    private String recvUrl;
    private String recvFile;
    private String recvSize;
    private HTTP http;
    public HttpClientDownloadAsyncTask(Context ctx, OnHttpDownloadTaskResult result){
        taskResult = result;
        context = ctx;
    }

    @Override
    protected Long doInBackground(String... params) {
        long ret = 0;

        int argc = params.length;
        // Starts at -1 so the first computed percentage differs and is always drawn.
        curPercent = -1;
        curfPercent = -1;
        // params[0] => strPathHTTP
        // params[1] => fullPathFile
        // params[2] => total length
        // params[3] => recv continue position(byte)
        switch(argc){
            case 2:
                String pathHTTP = params[0];
                String file = params[1];
                recvFile = file;
                // Building HTTP with this task sets the static listener that every HTTP download
                // uses.
                http = new HTTP(this);
                ret = http.Download(context, pathHTTP, file);
                // A cancelled task returns the bytes received so far instead of the result code.
                if(isCancelled()) {
                    ret = http.getLength();
                }
                break;
            case 3:
                pathHTTP = params[0];
                file = params[1];
                downloadSize = Long.parseLong(params[2],10);
                recvUrl = pathHTTP;
                recvFile = file;
                recvSize = params[2];

                http = new HTTP(this);
                // The return value is ignored; getLength gives the bytes written even after an
                // error, so a stream that fails after 3000 of 5000 bytes returns 3000 and leads to
                // DownloadRetry with offset 3000.
                http.Download(context, pathHTTP, file);
                ret = http.getLength();
                break;
            case 4:
                LOGD("[" + params[0] + "] [" + params[1] + "] [" + params[2] + "] [" + params[3] + "]");
                pathHTTP = params[0];
                file = params[1];
                downloadSize = Long.parseLong(params[2],10); //total length
                recvUrl = pathHTTP;
                recvFile = file;
                recvSize = params[2];

                http = new HTTP(this);
                http.DownloadContinue(context, params[0], params[1], Long.parseLong(params[2]), Long.parseLong(params[3]));
                ret = http.getLength();
                break;
            default:
                LOGE("Input parameter error");
                break;
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Long... chunkCurrentSize) {
        // total size unknown, no progress can be computed
        if(downloadSize == 0){
            return;
        }
        long dst, percent;
        float fPercent;
        // Totals above 1024 bytes are compared in whole KiB. With a total of 5000 and 3000
        // received, dst is 4 and percent is 2*100 = 200, giving 50.0; with a total of 500 and 250
        // received, 25000/500 also gives 50.0.
        if(downloadSize > 1024){
            dst = downloadSize / 1024;
            percent = (chunkCurrentSize[0] / 1024) * 100;
            fPercent = (float) percent;
            fPercent /= (float) dst;
        } else {
            dst = downloadSize;
            percent = chunkCurrentSize[0] * 100;
            fPercent = (float) percent;
            fPercent /= (float)dst;
        }
        LOGD("Downloading : [" + chunkCurrentSize[0] + "] / [" + downloadSize + "]" +
                " [" + String.format("%3.2f", fPercent)+"%(" + percent + "/" + dst + ")]");
        // The listener is only called when the percentage changes, so chunks that leave it
        // unchanged draw nothing.
        if(curfPercent != fPercent) {
            taskResult.DrawDownload(true, recvFile);
            // Passes the connection HTTP is currently using, which is a static field shared by all
            // downloads.
            taskResult.UpdateDownload(fPercent, http.conn);
            curfPercent = fPercent;
        }
    }

    @Override
    protected void onPostExecute(Long finalSize) {
        LOGD("onPostExcute [" + finalSize + "]");
        // A short count leads to a retry; a count equal to or above the total is reported as a
        // finished download.
        if(finalSize < downloadSize){
            taskResult.DownloadRetry(recvUrl, recvFile, recvSize, finalSize);
            LOGE("retry download!!!");
        } else {
            //download OK, update UI
            taskResult.DrawDownload(false);
            taskResult.DownloadResult(finalSize);
        }
    }
    @Override
    protected void onCancelled(Long finalSize) {
        SysLog.d("onCancelled [" + finalSize + "] / [" + downloadSize + "]");
        // The file is removed whenever the task is cancelled, including any partial bytes a resume
        // could have used.
        FileUtils.removeFile(FileUtils.getFilePath(context) + recvFile);
        taskResult.DrawDownload(false);
    }
    public interface OnHttpDownloadTaskResult{
        void DownloadResult(long finalSize);
        void UpdateDownload(int percent);
        void UpdateDownload(float percent, HttpURLConnection conn);
        void DrawDownload(boolean en, String arg);
        void DrawDownload(boolean en);
        void DownloadRetry(String strHttpPath, String recvFile, String recvLen, long recvContinuePt);
    }

    @Override
    public void notify(long length) {
        publishProgress(length);
    }

    private void LOGD(String logString){
        Log.d(TAG, logString);
    }
    private void LOGE(String logString){
        Log.e(TAG, logString);
    }
}
