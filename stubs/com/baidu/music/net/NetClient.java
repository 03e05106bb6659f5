// Stand-in for the online music SDK: plain HTTP fetches.
package com.baidu.music.net;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetClient {

    /** The response to a GET of url, or null when it can't be had. */
    public static HttpResponse getResponseFromUrl(String url) {
        try {
            return HttpClients.createDefault().execute(new HttpGet(url));
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of url; throws MIMEException when its content type does not start with mimeType. */
    public static InputStream getStreamFromUrl(Context context, String url, String mimeType)
            throws IOException, MIMEException {
        URLConnection connection = new URL(url).openConnection();
        String type = connection.getContentType();
        if (mimeType != null && (type == null || !type.startsWith(mimeType))) {
            throw new MIMEException("expected " + mimeType + " but got " + type + " from " + url);
        }
        return connection.getInputStream();
    }
}
