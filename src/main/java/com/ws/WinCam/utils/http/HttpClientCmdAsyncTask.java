/*
 * Sends one HTTP request on a background thread and hands the body to the listener on the UI
 * thread. The task expects exactly two parameters, a URL and a method. The listener's loading
 * indicator is switched on through publishProgress before the body is read, and switched off in
 * onPostExecute, or in onCancelled for a cancelled task. An empty result always means failure.
 */
package com.ws.WinCam.utils.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientCmdAsyncTask extends AsyncTask<String, Integer, String> {
    public static String GET = "GET";
    private String TAG = "HttpClientCmdAsyncTask";
    private OnHttpCmdResult mListener;
    public HttpClientCmdAsyncTask(OnHttpCmdResult listener){
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        try{
            // With the wrong number of parameters the result is empty, which onPostExecute reports
            // through RecvFail.
            if(params.length != 2){ return result.toString(); }
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setRequestMethod(params[1]);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            // publishProgress runs onProgressUpdate on the UI thread, where the loading indicator
            // is drawn.
            publishProgress(0); //draw loading...
            try (BufferedReader buf = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String inputLine;
                while((inputLine = buf.readLine()) != null){
                    // readLine strips each line ending, including \r\n, and "\n" is added back, so
                    // a non-empty result always ends with a newline.
                    result.append(inputLine + "\n");
                }
            }
        } catch (Exception e){
            LOGE(e.toString());
            // A reply cut short is a failed request, not a shorter reply.
            result.setLength(0);
        } finally {
            if (conn != null) conn.disconnect();
        }
        return result.toString();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        mListener.DrawLoading(true);
    }

    @Override
    protected void onPostExecute(String strXML) {
        mListener.DrawLoading(false);
        // An empty string covers wrong parameters, any exception and an empty response body alike.
        if(strXML.isEmpty()){
            LOGE("Received data is empty");
            mListener.RecvFail();
        } else {
            mListener.RecvXML(strXML);
        }
    }

    @Override
    protected void onCancelled(String strXML) {
        LOGD("onCancel");
        // onPostExecute, which turns the loading off, is skipped for a cancelled task.
        mListener.DrawLoading(false);
        if(strXML == null){
            LOGE("strXML is null");
        } else {
            if(strXML.isEmpty()){
                LOGE("isEmpty");
            } else {
                LOGD("strXML [" + strXML + "]");
            }
        }
    }

    private void LOGD(String logString){
        Log.d(TAG, logString);
    }
    private void LOGE(String logString){
        Log.e(TAG, logString);
    }

    public interface OnHttpCmdResult{
        void RecvXML(String chunk);
        void RecvFail();
        void DrawLoading(boolean en);
    }
}
