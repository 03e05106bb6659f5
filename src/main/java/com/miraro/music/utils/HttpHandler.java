/*
 * Static helpers that send HTTP GET and POST requests with the Apache HttpClient and return the
 * response body as a string. Each request method builds its own client from getHttpClient, with a
 * 5 s connect timeout and a 10 s socket timeout, and appends the query string that assembHead
 * builds from a map. It runs the request and shuts that client's connection manager down in a
 * finally block. All three methods return results the same way: a non-empty body on status 200 is
 * returned, an empty or null body on 200 gives null, and any other status or any exception gives
 * the empty string. No state is shared between calls.
 */
package com.miraro.music.utils;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

@TargetApi(11)
public class HttpHandler {

    private static final String TAG = "HttpHandler";

    // set request timeout,converse to millsecond
    private static final int REQUEST_TIMEOUT = 5 * 1000;

    // set socket timeout
    private static final int SO_TIMEOUT = 10 * 1000;

    /**
     * Charset name used both to re-decode built URL strings and to read response bodies.
     */
    public static final String MIMENAME_UTF_8 = "utf-8";

    /**
     * @Description : 通过http GET获取数据，空内容时返回null
     * @param url
     * @param ms
     * @param headParam
     * @return
     */
    public static String httpGetData(String url, String ms,HashMap<String, String> headParam) {
        // Starts as "" so a non-200 status or a caught exception returns "", which callers can
        // tell apart from the null returned for an empty 200 body.
        String returnVal = "";
        DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
        try {
            // The map becomes query parameters, not HTTP headers; a null map makes assembHead
            // throw, which the catch below turns into a "" result.
            String paramStr = assembHead(headParam);
            // Encodes with the platform default charset and decodes as UTF-8; nothing is
            // percent-encoded, so a space in a value reaches HttpGet as is, and an invalid URI
            // throws and ends in "".
            paramStr = new String(paramStr.getBytes(), MIMENAME_UTF_8);
            HttpGet httpget = new HttpGet(url+ms+paramStr);
            Log.d(TAG, "httpGetMovieDetailDataurl=" + url+",paramStr="+paramStr);
            Log.d(TAG, "url = " + httpget.getURI());
            // A fixed product header is added to every request from this method; the other two
            // methods send no extra headers.
            httpget.addHeader("product", "9970");
            HttpResponse httpResponse = httpClient.execute(httpget);
            // Only a 200 status reads the body; any other status leaves returnVal as "".
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity(), MIMENAME_UTF_8);
                Log.d(TAG, "httpGetMovieDetailData,content = " + result);
                if (result != null && !"".equals(result)) {
                    returnVal = result;
                } else {
                    returnVal = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call owns its client, so shutting it down here releases its connections after
            // success, failure or an exception alike.
            httpClient.getConnectionManager().shutdown();
        }
        return returnVal;
    }
    
    /**
     * @Description : 通过http GET获取完整url的数据，空内容时返回null
     * @param url
     * @return
     */
    public static String httpGetData1(String url) {
        // The url must already hold any query string; no parameters are appended here.
        String returnVal = "";
        DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
        try {
            url = new String(url.getBytes(), MIMENAME_UTF_8);
            HttpGet httpget = new HttpGet(url);
            Log.d(TAG, "httpGetMovieDetailDataurl=" + url+",paramStr="+url);
            Log.d(TAG, "url = " + httpget.getURI());
            HttpResponse httpResponse = httpClient.execute(httpget);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity(), MIMENAME_UTF_8);
                Log.d(TAG, "httpGetMovieDetailData,content = " + result);
                if (result != null && !"".equals(result)) {
                    returnVal = result;
                } else {
                    returnVal = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return returnVal;
    }


    /**
     * POST that sends its parameters in the URL query string and attaches no request body.
     */
    public static String httpPostData(String url, HashMap<String, String> map) {
        String returnVal = "";
        DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
        try {
            String ms = assembHead(map);
            HttpPost httppost = new HttpPost(url+ms);
            HttpResponse httpResponse = httpClient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity(), MIMENAME_UTF_8);
                // TextUtils.isEmpty treats both null and "" as empty, so either one yields null.
                if (TextUtils.isEmpty(result)) {
                    returnVal = null;
                } else {
                    returnVal = result;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.toString());
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return returnVal;
    }

    /**
     * Builds "?k1=v1&k2=v2" from the map, e.g. {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1", since
     * HashMap iteration order is unspecified. An empty map gives just "?" and a null value is
     * appended as "null".
     */
    public static String assembHead(Map<String, String> map) {
        StringBuilder strPara = new StringBuilder();

        strPara.append("?");
        int mapSize = map.size();
        int count = 0;
        for (String key : map.keySet()) {
            strPara.append(key);
            strPara.append("=");
            strPara.append(map.get(key));
            // Adds "&" after every pair but the last: with 2 entries, count 0 is followed by "&"
            // and count 1 is not.
            if (count < (mapSize - 1)) {
                strPara.append("&");
            }
            count++;
        }

        String ms = strPara.toString();
        return ms;
    }

    /**
     * Returns a new client on each call, so the caller must shut down its connection manager when
     * done.
     */
    public static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        // set request timeout
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        // set socket timeout
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }
}
