/*
 * Performs blocking HTTP requests and reports each outcome to a listener on the calling thread.
 * download hands back the raw reply bytes; upload sends a body and hands back the reply decoded as
 * text. Both go through open, which rewrites the URL with resolve and sets timeouts and headers,
 * and then through status and read. The listener is called after an IOException as well, with
 * rcode still 3001 and no content.
 */
package com.zalrelor.uac.android.common.ws;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP GET (download) and POST (upload) for the account servers; the caller runs it off the
 * main thread. rcode is 0 for HTTP 200, the HTTP status otherwise, 3001 when the request failed.
 * The servers' "https://NAME.example" hosts, scheme and all, are replaced by the system property
 * "miraro.server" when it is set (e.g. "http://127.0.0.1:8080", the stand-in server).
 */
public class HTTPTransporter {

    private static final String TAG = "HTTPTransporter";

    public interface OnDownloadListener {
        void onDownload(int rcode, byte[] content);
    }

    public interface OnRequestListener {
        void onRequest(int rcode, String response);
    }

    public static HTTPTransporter createTransporter() {
        return new HTTPTransporter();
    }

    public static String resolve(String url) {
        String server = System.getProperty("miraro.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]*\\.example", server);
    }

    public void download(String url, OnDownloadListener listener, Map<String, String> headers) {
        // Stays 3001 when open, status or read throws, and content then stays null.
        int rcode = 3001;
        byte[] content = null;
        try {
            HttpURLConnection conn = open(url, headers);
            // getResponseCode sends the request and waits for the reply, so read must come after
            // it.
            rcode = status(conn);
            content = read(conn);
        } catch (IOException e) {
            LOG.e(TAG, "[url:" + url + "] download failed(IOException)", e);
        }
        listener.onDownload(rcode, content);
    }

    public void upload(String url, byte[] data, Map<String, String> headers, OnRequestListener listener) {
        int rcode = 3001;
        String response = null;
        try {
            HttpURLConnection conn = open(url, headers);
            // Enabling output makes HttpURLConnection send the request as a POST instead of a GET.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                // The body must be complete before getResponseCode is called, so the stream is
                // closed first, even when the write fails.
                out.close();
            }
            rcode = status(conn);
            // Decoded as UTF-8 whatever charset the reply declares.
            response = new String(read(conn), "UTF-8");
        } catch (IOException e) {
            LOG.e(TAG, "[url:" + url + "] upload failed(IOException)", e);
        }
        listener.onRequest(rcode, response);
    }

    private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
        // 15 seconds each for connecting and for every read; a timeout throws
        // SocketTimeoutException, an IOException, which leaves rcode at 3001.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private int status(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Only 200 becomes 0; any other status, other 2xx codes included, is passed on as it is,
        // so 204 gives 204.
        return status == HttpURLConnection.HTTP_OK ? 0 : status;
    }

    private byte[] read(HttpURLConnection conn) throws IOException {
        // Replies with a status of 400 or above carry their body on the error stream, since
        // getInputStream throws for them; getErrorStream can return null when there is no body,
        // which gives an empty array.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        return in == null ? new byte[0] : ZipUtils.read(in);
    }
}
