/*
 * doInBackground builds and sends the HTTP request on a worker thread and leaves the status code,
 * reply text or exception in three fields. onPostExecute then passes them to the request's
 * callback on the main thread. The fields are written in the background step and read only after
 * it ends, an order AsyncTask keeps. As an AsyncTask, each instance can execute only once.
 */
package com.teltevan.pfapi;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request off the main thread and reports to the request's callback on the main thread.
 */
public class TCSURLConnection extends AsyncTask<Void, Void, Void> {

    private final URL url;
    private final TCSRequestArgs requestArgs;

    private int responseCode = 0;
    private String reply = null;
    private Exception error = null;

    public TCSURLConnection(URL url, TCSRequestArgs requestArgs) {
        this.url = url;
        this.requestArgs = requestArgs;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // A connect taking over 15 s or a read pause over 30 s throws and ends up in error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            byte[] body = null;
            // A file path wins over a payload when both are set.
            if(requestArgs.filePath != null){
                body = readAll(new FileInputStream(requestArgs.filePath));
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            }
            else if(requestArgs.payload != null){
                body = requestArgs.payload.toString().getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }

            if(body != null){
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            responseCode = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and above, so their body is read from the
            // error stream instead. That stream may be null, which gives an empty reply.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            reply = in == null ? "" : new String(readAll(in), "UTF-8");
        }
        catch(Exception e){
            // A failure after the status was read leaves responseCode holding that status.
            error = e;
        }
        finally {
            if(connection != null){
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if(requestArgs.callback != null){
            requestArgs.callback.done(this, responseCode, reply, error);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while((n = in.read(buffer)) != -1){
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        finally {
            // Closes the stream whether the read succeeds or throws.
            in.close();
        }
    }
}
