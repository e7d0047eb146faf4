/*
 * Minimal HTTP helpers. Get turns a JSON object's entries into URL query parameters and issues a
 * GET. It returns the response body as a string, or null on any exception or non-200 status.
 */
package com.zaldetec.puzzle.advert;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class NetUtils {

    public static String Get(String url, JSONObject param) {
        HttpURLConnection connection = null;
        try {
            url = SplitToParam(url, param);
            Log.d(RedEyeAdvert.TAG, url);
            URL getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getStringFromInputStream(connection.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on both the success and failure paths, after any body has been read.
                connection.disconnect();
            }
        }
        return null;
    }

    public static String SplitToParam(String url, JSONObject param) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        try {
            Iterator<String> it = param.keys();
            String key, value;
            while (it.hasNext()) {
                key = it.next();
                // getString turns non-string values into text. An exception stops the loop but
                // keeps the parameters already appended.
                value = param.getString(key);
                builder.appendQueryParameter(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build().toString();
    }

    private static String getStringFromInputStream(InputStream is) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int len;
        String rs = null;
        try {
            while ((len = is.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            is.close();
            // The bytes are decoded with the platform default charset.
            rs = outputStream.toString();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

}
