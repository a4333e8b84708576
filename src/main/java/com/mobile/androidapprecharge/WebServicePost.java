/*
 * Runs a form POST as an AsyncTask: doInBackground turns the params map into an encoded body and
 * passes it to WebService's open and read, then onPostExecute gives the body, or null on failure,
 * to the listener on the main thread.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** POSTs form fields to a URL off the main thread and hands the body to the listener on the main thread. */
public class WebServicePost extends AsyncTask<String, Void, String> {
    Context context;
    String url;
    HashMap<String, String> params;
    OnTaskDoneListener listener;

    public WebServicePost(Context context, String url, HashMap<String, String> params, OnTaskDoneListener listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Fields are joined with '&' in the map's iteration order, and a null value is
                // sent empty, so {a=null} gives "a=".
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            // WebService.open splits at the '?' and posts what follows. URLEncoder's output has no
            // character that WebService.escape changes, so the body arrives as encoded here. An
            // empty map still sends a POST with an empty body.
            return WebService.read(WebService.open(url + "?" + body));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) listener.onError();
        else listener.onTaskDone(result);
    }
}
