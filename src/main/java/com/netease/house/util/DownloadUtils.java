package com.netease.house.util;

import android.content.Context;

import com.google.api.client.json.gson.GsonFactory;
import com.netease.house.config.Constant;
import com.netease.house.config.HouseSharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP layer. Index N is the backend URL SERVER_URL + "api/" + N; JSON answers are
 * parsed into the given @Key class. Every call blocks, so callers run it on a worker thread.
 */
public class DownloadUtils {

    /**
     * Applies to the connect and again to each read, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    /**
     * GET index urlType. A parameter that starts with "&" is appended to the query as it is;
     * every other one is sent as p0, p1, ... in order. Returns null on any network or parse
     * failure.
     */
    public static <T> T getObject(Class<T> cls, Context context, int urlType, String... params) {
        try {
            // Network errors, 4xx and 5xx answers (thrown by readBody) and parse errors all become
            // null, so callers cannot tell them apart.
            return parse(cls, get(context, getUrl(urlType, params)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POSTs the map as a form to index urlType. Returns null on any network or parse failure.
     */
    public static <T> T postObject(Class<T> cls, Context context, HashMap<String, String> map, int urlType) {
        try {
            StringBuilder body = new StringBuilder();
            // Fields go out in HashMap iteration order, which is not fixed.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
            HttpURLConnection conn = openConnection(context, getUrl(urlType));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.toString().getBytes(CHARSET));
            } finally {
                out.close();
            }
            // The body is fully written and closed before the answer is read.
            return parse(cls, readBody(conn));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The HTML page at index urlType, or "" on failure.
     */
    public static String getHtmlback(Context context, int urlType) {
        return getText(context, urlType);
    }

    /**
     * Asks whether a URS account name is taken. The answer is the raw text, which starts with a
     * status code (201 carries flag=0 for free or flag=1 for taken); "" on failure. The type
     * argument picks no URL of its own: the account and flag are sent as p0 and p1.
     */
    public static String getAccountExist(Context context, int type, int urlType, String account, String flag) {
        return getText(context, urlType, account, flag);
    }

    private static String getText(Context context, int urlType, String... params) {
        try {
            return get(context, getUrl(urlType, params));
        } catch (Exception e) {
            return "";
        }
    }

    static String getUrl(int urlType, String... params) throws IOException {
        StringBuilder query = new StringBuilder();
        int index = 0;
        for (String param : params) {
            // A "&" parameter goes in unencoded and takes no p index. Example: getUrl(5, "a b",
            // "&x=1", null) gives SERVER_URL + "api/5?p0=a+b&x=1&p1=".
            if (param != null && param.startsWith("&")) {
                query.append(param);
            } else {
                query.append("&p").append(index++).append('=').append(encode(param));
            }
        }
        String url = Constant.SERVER_URL + "api/" + urlType;
        if (query.length() > 0) {
            // Every part starts with '&', so the first character is dropped to start the query.
            url += "?" + query.substring(1);
        }
        return url;
    }

    /**
     * A connection carrying the stored App-Token and App-Id headers.
     */
    static HttpURLConnection openConnection(Context context, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Read from preferences on every connection, so a stored token applies from the next call
        // on. The header is empty when nothing is stored.
        conn.setRequestProperty("App-Token", HouseSharedPreference.getSharedValue(context, "App-Token", ""));
        conn.setRequestProperty("App-Id", HouseSharedPreference.getSharedValue(context, "App-Id", ""));
        return conn;
    }

    /**
     * The response body as text; an error answer (4xx, 5xx) fails with an IOException.
     */
    static String readBody(HttpURLConnection conn) throws IOException {
        try {
            // For a status of 400 or above, getInputStream throws IOException and the error body
            // is not read.
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Copies until read returns -1. Neither stream is closed here; the caller owns both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    static <T> T parse(Class<T> cls, String text) throws IOException {
        return GsonFactory.getDefaultInstance().fromString(text, cls);
    }

    private static String get(Context context, String url) throws IOException {
        return readBody(openConnection(context, url));
    }

    private static String encode(String value) throws IOException {
        // A null value is sent as an empty one.
        return URLEncoder.encode(value == null ? "" : value, CHARSET);
    }
}
