/*
 * Sends a JSON object as an HTTP POST body and returns the response body as a string. Callers get
 * "{}" for a non-200 status or any exception during the request. They get null if reading the body
 * fails. The connection is released on every path.
 */
package com.calsanex.app_info;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtils {

    public static String post(String urlString, JSONObject json) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Timeouts are in milliseconds: 10 seconds to connect and 5 seconds between reads.
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(10000);
            // This is needed before getOutputStream can be used to send a request body.
            urlConnection.setDoOutput(true);

            String jsonString = json.toString();
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonString.getBytes());
            os.flush();
            // The body is closed before getResponseCode, which then waits for and reads the
            // server's reply.
            os.close();

            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success, so a 201 or 204 still returns "{}".
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return getStringFromInputStream(urlConnection.getInputStream());
            } else {
                return new JSONObject().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // This is reached only after an exception.
        return new JSONObject().toString();
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. A 2500-byte body takes three reads: 1024,
     * 1024 and 476 bytes.
     */
    private static String getStringFromInputStream(InputStream is) {
        String result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            result = baos.toString();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is still null if an exception hit before toString.
        return result;
    }
}
