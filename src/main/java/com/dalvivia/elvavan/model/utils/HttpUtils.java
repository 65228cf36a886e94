/*
 * Network helpers: a check for an active connection, and GET and POST calls that share one request
 * routine. That routine turns every failure into a null result instead of throwing.
 */
package com.dalvivia.elvavan.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.dalvivia.elvavan.model.Helpers;

public final class HttpUtils {
    private HttpUtils() { }

    /**
     * The same 15,000 ms limit applies to connecting and, separately, to each read.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is missing, the device is treated as offline instead of
        // failing with a null dereference.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The body of a GET, or null when the server cannot be reached or answers an error.
     */
    public static String getJson(String url) {
        return request(url, null);
    }

    /**
     * The body of a POST of the given JSON text, or null as for getJson.
     */
    public static String postJson(String url, String json) {
        return request(url, json);
    }

    /**
     * A null json selects HttpURLConnection's default GET. A non-null json switches to POST and
     * writes the text as a UTF-8 body before the response is read.
     */
    private static String request(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status of 400 or above returns null without reading the error body. For example,
            // both a 404 and a 500 give null.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return Helpers.getStringFromInputStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // This runs on every path, including the early null return, so no connection is left
            // open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
