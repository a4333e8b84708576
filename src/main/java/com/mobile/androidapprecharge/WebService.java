package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls a URL off the main thread and hands the body to the listener on the main thread. The URL's query (which
 * carries the user's credentials) travels as a form-encoded POST body, so it stays out of server and proxy logs.
 */
public class WebService extends AsyncTask<String, Void, String> {
    Context context;
    String url;
    OnTaskDoneListener listener;

    public WebService(Context context, String url, OnTaskDoneListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return read(open(url));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) listener.onError();
        else listener.onTaskDone(result);
    }

    /** Opens a call of the URL's page that POSTs the URL's query as a form body, so no credentials stand in the URL. */
    static HttpURLConnection open(String url) throws IOException {
        int q = url.indexOf('?');
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(q < 0 ? url : url.substring(0, q))).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (q >= 0) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(escape(url.substring(q + 1)).getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Reads the body of a connection, or throws when the server answers an error. */
    static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Percent-encodes what may not stand in a URL (spaces, non-ASCII...), as the platform's HTTP client does. */
    static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        return sb.toString();
    }
}
