/*
 * Holds one request for HttpManager. The parameters are copied into a LinkedHashMap, so later
 * changes to the caller's map have no effect and the source map's iteration order is kept.
 * getEncodedParams joins them as encoded key=value pairs.
 */
package com.mobile.androidapprecharge;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request for HttpManager: URL, method ("GET" or "POST") and parameters. */
public class RequestPackage {
    private final String url;
    private final String method;
    private final Map<String, String> params;

    public RequestPackage(String url, String method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = new LinkedHashMap<>(params);
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // For example, {"a b":"1&2"} gives a%20b=1%262. Uri.encode writes spaces as %20, not
            // "+".
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return sb.toString();
    }
}
