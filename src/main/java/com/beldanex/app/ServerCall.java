package com.beldanex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs the site's JSON API. A failed call answers with a JSON object whose STATUS is ERROR and whose
 * ERROR names the failure, so callers parse every answer the same way.
 */
public class ServerCall implements Constants {
    private static final int TIMEOUT = 15000;
    private Context context;
    private String url;

    public ServerCall(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * GETs the set url and returns the body. The callers pass no params: the url carries the query.
     */
    public String call(HashMap<String, String> params) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if(network == null || !network.isConnected()) {
            return error(NO_INTERNET_CONNECTION);
        }

        try {
            HttpURLConnection connection = open(url);
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return error(HTTP_STATUS_ERROR);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int n; (n = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            input.close();
            String result = body.toString("UTF-8");
            return result.trim().length() == 0 ? error(NO_JSON_DATA) : result;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error calling " + url, e);
            return error(NO_INTERNET_CONNECTION);
        }
    }

    /**
     * Returns null when the image can't be had or decoded.
     */
    public static Bitmap getBitmap(String url) {
        try (InputStream input = open(url).getInputStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error getting " + url, e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.connect();
        return connection;
    }

    private static String error(String reason) {
        try {
            return new JSONObject().put(STATUS, ERROR).put(ERROR, reason).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
