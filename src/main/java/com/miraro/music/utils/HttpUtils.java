/*
 * Network helpers: connectivity checks through ConnectivityManager, HTTP GET requests built from a
 * base URL and a parameter map, and a file-name extractor for URLs. Both GET methods take a client
 * from getHttpClient, append the query string that assembHead builds, run the request and read the
 * body as UTF-8. They return results the same way: a non-empty body on status 200, null for an
 * empty body, and "" for any other status or an exception. After a 200 they only abort the
 * request. The client's connection manager is shut down only on the non-200 branch.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static final int REQUEST_TIMEOUT = 5 * 1000;//设置请求超时5秒钟 根据业务调整
    private static final int SO_TIMEOUT = 10 * 1000; //设置等待数据超时时间10秒钟 根据业务调整
    /**
     * Charset name used to re-decode the query string and to read response bodies.
     */
    public static final String MIMENAME_UTF_8 = "utf-8";

    /** 检查网络是否可用
     * 
     * @param context
     * @return
     */
    public static boolean checkNetworkInfo(Context context) {
        // True only when an active NetworkInfo exists and reports itself connected.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service falls through to false.
        if (conManager != null) {
            NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
            // True only when an active network exists and reports itself connected; no active
            // network gives false.
            return networkinfo != null && networkinfo.isConnected();
        }

        return false;
    }

    /** 获取当前活动的网络
     * 
     * @param context
     * @return
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Returns the active network, or null when there is none or the service is unavailable, so
        // callers must check for null.
        ConnectivityManager csm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (csm != null) {
            return csm.getActiveNetworkInfo();
        }

        return null;
    }

    /**
     * 拼接httpget的url和参数 发送httpget请求
     * 
     * @param strUrl
     * @param mTreeMap
     * @param headParam
     * @return
     */
    @SuppressWarnings("unused")
    public static String httpGetDataByUrlEx(String strUrl, HashMap<String, String> mTreeMap, HashMap<String, String> headParam) {
        // "" marks a non-200 status or an exception; null marks an empty 200 body.
        String returnVal = "";
        try {
            DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
            // A null parameter map makes assembHead throw; the catch returns "".
            String paramStr = assembHead(mTreeMap);
            // Encodes with the default charset and decodes as UTF-8; it does no percent-encoding
            // of keys or values.
            paramStr = new String(paramStr.getBytes(), MIMENAME_UTF_8);
            HttpGet httpget = new HttpGet(strUrl + paramStr);

            // Each entry of headParam becomes a request header; a null map sends no extra headers.
            if (headParam != null) {
                for (String key : headParam.keySet()) {
                    String value = headParam.get(key);
                    httpget.addHeader(key, value);
                }
            }

            HttpResponse httpResponse = httpClient.execute(httpget);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity(), MIMENAME_UTF_8);
                // Called after the body is fully read into result, so aborting only releases the
                // connection and loses no data.
                httpget.abort();
                if (TextUtils.isEmpty(result)) {
                    returnVal = null;
                } else {
                    returnVal = result;
                }
            } else {
                // On a non-200 status the body is never read; the request is aborted and the
                // client shut down.
                httpget.abort();
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * 拼接httpget的url和参数 发送httpget请求
     * 
     * @param strUrl
     * @param mTreeMap
     * @return
     */
    public static String httpGetDataByUrl(String strUrl, HashMap<String, String> mTreeMap) {
        // Same flow as httpGetDataByUrlEx without custom headers.
        String returnVal = "";
        try {
            DefaultHttpClient httpClient = (DefaultHttpClient) getHttpClient();
            String paramStr = assembHead(mTreeMap);
            paramStr = new String(paramStr.getBytes(), MIMENAME_UTF_8);
            HttpGet httpget = new HttpGet(strUrl + paramStr);
            HttpResponse httpResponse = httpClient.execute(httpget);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity(), MIMENAME_UTF_8);
                httpget.abort();
                if (TextUtils.isEmpty(result)) {
                    returnVal = null;
                } else {
                    returnVal = result;
                }
            } else {
                httpget.abort();
                httpClient.getConnectionManager().shutdown();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Builds "?k=v&k2=v2" in HashMap iteration order; an empty map gives "?" and a null value is
     * written as "null".
     */
    private static String assembHead(Map<String, String> map) {
        StringBuilder strPara = new StringBuilder();
        strPara.append("?");
        int mapSize = map.size();
        int count = 0;
        for (String key : map.keySet()) {
            strPara.append(key);
            strPara.append("=");
            strPara.append(map.get(key));
            // Adds the separator after every pair but the last one.
            if (count < (mapSize - 1)) {
                strPara.append("&");
            }
            count++;
        }

        String ms = strPara.toString();
        return ms;
    }

    /**
     * Each call returns a new client with 5 s connect and 10 s read timeouts.
     */
    public static HttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();// 创建httpParams以用来设置HttpClient参数
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);// 设置连接超时
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);// 设置socket超时

        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }

    /** 根据URL获取文件的名称
     * 
     * @param url
     */
    public static String getFileNameByUrl(String url) {
        String strValue = "";
        if (!TextUtils.isEmpty(url)) {
            int index = url.lastIndexOf("/");
            strValue = url.substring(index + 1);
        }

        return strValue;
    }

    public static String getImei() {
        return "";
    }
}
