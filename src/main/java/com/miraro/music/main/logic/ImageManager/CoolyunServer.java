/*
 * Queries a remote picture service for image URLs matching a keyword. OnLineGetPicture fills the
 * shared static device fields from the telephony service, the app version and the build product.
 * It then posts them with the URL-encoded keyword and fixed paging and size values, and parses the
 * JSON reply into a list of URLs. The static fields keep their last values between calls and are
 * not refreshed when context is null.
 */
package com.miraro.music.main.logic.ImageManager;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miraro.music.utils.CommonUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.HttpHandler;
import com.miraro.music.utils.JsonHelper;
import com.miraro.music.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoolyunServer {

    public static final String REQ_TERMINAL_PRODUCT = "product";
    public static final String REQ_TERMINAL_MEID = "meid";
    public static final String REQ_TERMINAL_IMSI = "imsi";
    public static final String REQ_TERMINAL_IMEI = "imei";
    public static final String REQ_IMAGE_URL = "http://images.example/activate/api/getmusiclist";
    public static final String REQ_KEY_ATISTNAME = "artistname";
    public static final String REQ_TYPE = "type";
    public static final String REQ_NUMBER = "reqNum";
    public static final String REQ_PAGE_NUMBER = "page";
    public static final String REQ_APP_VERTION = "version";
    public static final String REQ_IMAGE_WIDTH = "width";
    public static final String REQ_IMAGE_HEIGHT = "height";
    public static final String REQ_NEED_COLOR = "needColor";
    public static final String TELEPHONY_SERVICE = "phone";

    private final static String TAG = LogHelper.__FILE__();

    /**
     * Empty until a call with a non-null context, then overwritten on each such call.
     */
    public static String imei = "";
    public static String imsi = "";
    public static String meid = "";
    public static String product = "";
    public static String app_version = "";


    public static ArrayList<String> OnLineGetPicture(Context context, int type, int pageSize, String key)
    {

        HashMap<String, String> hashMap = new HashMap<String, String>();
        String keyWords = "";
        if (context != null) {
            // meid and imei get the same value. A null from either telephony call is sent as the
            // text "null", because ""+null yields that string.
            meid = imei = ((TelephonyManager)context.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            imsi = ((TelephonyManager)context.getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
            app_version = CommonUtils.getVertion(context);
            product = Build.PRODUCT;
        }

        try {
            // A null key is encoded as empty; if encoding fails, keyWords stays "".
            keyWords = URLEncoder.encode(key==null?"":key,"UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        hashMap.put(REQ_KEY_ATISTNAME, ""+keyWords);
        hashMap.put(REQ_TYPE, ""+type);
        // The request always asks for page 1 with 5 entries.
        hashMap.put(REQ_PAGE_NUMBER, ""+1);
        hashMap.put(REQ_NUMBER, ""+5);
        hashMap.put(REQ_APP_VERTION, ""+app_version);
        hashMap.put(REQ_TERMINAL_IMEI, ""+imei);
        hashMap.put(REQ_TERMINAL_IMSI, ""+imsi);
        hashMap.put(REQ_TERMINAL_MEID, ""+meid);
        hashMap.put(REQ_TERMINAL_PRODUCT, ""+product);

        CoolLog.d(TAG,"keyWords:"+keyWords);
        CoolLog.d(TAG,"type:"+type);
        CoolLog.d(TAG,"app_version:"+app_version);
        CoolLog.d(TAG,"imei:"+imei);
        CoolLog.d(TAG,"imsi:"+imsi);
        CoolLog.d(TAG,"meid:"+meid);
        CoolLog.d(TAG,"product:"+product);

        // The requested image size is fixed at 1200 by 1920, with needColor set to 1.
        hashMap.put(REQ_IMAGE_WIDTH, ""+1200);
        hashMap.put(REQ_IMAGE_HEIGHT, ""+1920);
        hashMap.put(REQ_NEED_COLOR, ""+1);

        String result = "";
        try{
            // Any exception from the post returns null at once, the same value returned when no
            // URLs are found.
            result = HttpHandler.httpPostData(REQ_IMAGE_URL, hashMap);
        }catch(Exception e){
            Log.d("ly_debug_socket", "DownloadUtils OnlineGetPicture() timeout while reach the web server "+e.toString());
            return null;
        }
        if (result!=null&&!"".equals(result)) {

            try {
                // Expected shape: {"albums":[{"imgs":[{"imgurl":...}]}]}, and only the first album
                // is read. An empty albums array or an image without imgurl throws JSONException,
                // which is caught, so the method returns null.
                JSONObject recvJsonObj = new JSONObject(result);
                JSONArray ar = JsonHelper.readArray(recvJsonObj, "albums");
                if(ar !=null){
                    JSONArray array = JsonHelper.readArray(ar.getJSONObject(0), "imgs");
                    if(array !=null){
                        ArrayList<String> urllist = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            String url = array.getJSONObject(i).getString("imgurl");

                            urllist.add(url);
                            CoolLog.d(TAG,"imgurl:"+url);
                        }

                        return urllist;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached on an empty response, missing albums or imgs arrays, or a parse failure.
        CoolLog.d(TAG,"result is null");
        return null;
    }
}
