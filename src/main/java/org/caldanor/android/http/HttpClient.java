/*
 * Each sendRequest starts its own thread, which runs post and then passes the result to the main
 * looper. Nothing limits how many requests run at once, and nothing cancels one. onBerforRequest
 * runs first, on the caller's thread, before the thread starts; onCancelled is never called from
 * here.
 */
package org.caldanor.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.caldanor.android.util.LogUtil;

/**
 * Posts request XML to a URL off the main thread and hands the reply to the callback on the main
 * thread. A failed connection is handed on as a reply whose response code is "404", so the
 * parsers report it like any other server error code.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final String NETWORK_ERROR_RESPONSE = "<?xml version='1.0' encoding='UTF-8' ?><root><response>404</response></root>";

    public interface Callback {
        void onResponse(String result, String url);
        void onCancelled();
        void onBerforRequest();
    }

    /**
     * callback may be null, then the reply is dropped.
     */
    public void sendRequest(final String url, final String xml, final Callback callback) {
        // Bound to the main looper rather than the caller's, so replies reach the main thread even
        // when sendRequest is called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onBerforRequest();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, xml);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, url);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Any IOException ends as NETWORK_ERROR_RESPONSE. That includes a malformed URL, a timeout, or
     * an HTTP error status that makes getInputStream throw. Other exceptions are not caught.
     */
    private String post(String url, String xml) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows up to 10 s to connect and 30 s for each read.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // A null body still sends a POST, with an empty body.
            if (xml != null) {
                os.write(xml.getBytes("UTF-8"));
            }
            os.close();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtil.d(TAG, "request failed: " + url + " " + e);
            return NETWORK_ERROR_RESPONSE;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
