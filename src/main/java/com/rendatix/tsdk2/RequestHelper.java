/*
 * Talks to the SDK's server: posts a JSON object and reads the JSON object that comes back.
 */
package com.rendatix.tsdk2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Sends params as UTF-8 JSON text and parses the whole reply body as one JSON object, so a
     * body that is not a JSON object throws JSONException. The connection is disconnected in the
     * finally block whether the call returns or throws.
     */
    public static JSONObject doPost(String url, JSONObject params) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read wait at most ten seconds; a longer stall surfaces as an
            // IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the request stream here finishes the body before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes such as 204, throws with the code and
            // url in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read gives -1, so the body's length need not be
                // known beforehand.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            }
        } finally {
            conn.disconnect();
        }
    }
}
