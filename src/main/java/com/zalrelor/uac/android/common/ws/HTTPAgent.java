/*
 * Base for web-service calls: a subclass implements execute, and parse turns the JSON reply into a
 * return code, a message, a flat Bundle of the other top-level fields, and a list of Bundles taken
 * from a "list" array. Callers then read results through ok, the getters and the typed lookups.
 * reset clears all result state so the next call starts fresh. The nested Builder assembles
 * request JSON, and zip and unzip convert UTF-8 text to and from gzip bytes through ZipUtils.
 */
package com.zalrelor.uac.android.common.ws;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPAgent {
  private static final String TAG = "HTTPAgent";
  
  /**
   * -1 means no result yet and 0 means success. parse sets 3003 for an empty reply, 4001 for a
   * JSON error and 3002 for any other exception.
   */
  protected int rcode = -1;
  protected String rmsg = null;
  /**
   * parse takes its text as a parameter and never stores it here; only reset writes this field.
   */
  protected String response = null;
  
  protected Bundle bundle = null;
  protected List<Bundle> bundles = null; // if json include "list" field, trace this
  
  public abstract void execute();
  
  public boolean ok() {
    boolean ok = false;
    
    if(rcode == 0) {
      ok = true;
    }
    
    return ok;
  }
  
  public int getRcode() {
    return rcode;
  }
  
  public String getRmsg() {
    return rmsg;
  }
  
  public Bundle getBundle() {
    return bundle;
  }
  
  public List<Bundle> getBundles() {
    return bundles;
  }
  
  public String getString(String key) {
    return getString(key, null);
  }

  public int getInt(String key) {
    // A missing key, or no bundle at all, gives the default "0" and so 0. A value that is present
    // but not numeric throws NumberFormatException.
    String value = getString(key, "0");
    return Integer.parseInt(value);
  }

  public long getLong(String key) {
    String value = getString(key, "0");
    return Long.parseLong(value);
  }

  private String getString(String key, String defaultValue) {
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : defaultValue;
  }
  
  /**
   * Must run before an agent is reused, or the rcode, message and bundles of the earlier call
   * would still be read as results.
   */
  protected void reset() {
    rcode = -1;
    rmsg = null;
    response = null;
    bundle = null;
    bundles = null;
  }
  
  /**
   * Always returns true, so callers must check rcode. Keys match case-insensitively, and if there
   * is no rtncode key rcode keeps its value, such as -1 after reset. For example,
   * {"rtncode":"0","rtnmsg":"ok","uid":"42"} gives rcode 0, rmsg "ok" and a bundle of {uid:"42"}.
   */
  protected boolean parse(String response) {
    if(TextUtils.isEmpty(response)) {
      LOG.e(TAG, "[response:"+response+"] response is empty");
      rcode = 3003;
    } else {
      try {
        // The bundle is created before parsing starts, so after a failure it is non-null but may
        // hold only part of the fields.
        bundle = new Bundle();
        JSONObject jo = new JSONObject(response);
        JSONArray ja = jo.names();
        
        for(int i = 0; ja != null && i < ja.length(); ++i) {
          String name = ja.getString(i);
          if("rtncode".equalsIgnoreCase(name)) {
            // If rtncode is not an integer, NumberFormatException falls through to the generic
            // catch and rcode becomes 3002.
            rcode = Integer.parseInt(jo.getString(name));
          } else if("rtnmsg".equalsIgnoreCase(name)) {
            rmsg = jo.getString(name);
          } else if("list".equalsIgnoreCase(name)) {
            bundles = JSONArray2Bundles(jo.getJSONArray(name));
          } else {
            // Android's getString converts numbers and nested values to text, so every top-level
            // field ends up as a string.
            bundle.putString(name, jo.getString(name));
          }
        }
      } catch (JSONException e) {
        LOG.e(TAG, "[response:"+response+"] json parse failed(Exception)", e);
        rcode = 4001;
      } catch (Exception e) {
        LOG.e(TAG, "[response:"+response+"] json parse failed(Exception)", e);
        rcode = 3002;
      }
    }
    
    return true;
  }
  
  /**
   * Returns null if encoding or gzip fails, so callers must check the result before sending it.
   */
  protected static byte[] zip(String unzip) {
    try {
      byte[] data = unzip.getBytes("UTF-8");
      return ZipUtils.gz(data);
    } catch (UnsupportedEncodingException e) {
      LOG.e(TAG, "gzip failed(UnsupportedEncodingException)", e);
    } catch (Exception e) {
      LOG.e(TAG, "gzip failed(Exception)", e);
    }
    
    return null;
  }
  
  protected String unzip(byte[] zip) {
    try {
      byte[] ungzip = ZipUtils.ungz(zip);
      return new String(ungzip, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LOG.e(TAG, "ungzip failed(UnsupportedEncodingException)", e);
    } catch (Exception e) {
      LOG.e(TAG, "ungzip failed(Exception)", e);
    } 
    
    return null;
  }
  
  /**
   * A null array gives a null list. An element that is not an object makes getJSONObject throw,
   * which passes up to parse.
   */
  protected List<Bundle> JSONArray2Bundles(JSONArray ja) throws JSONException {
    List<Bundle> bundles = null;
    
    if(ja == null) {
    } else {
      bundles = new ArrayList<Bundle>();
      
      for(int i = 0; i < ja.length(); ++i ) {
        Bundle bundle = JSONObject2Bundle(ja.getJSONObject(i));
        if(bundle != null) {
          bundles.add(bundle);
        }
      }
    }
    
    return bundles;
  }
  
  protected Bundle JSONObject2Bundle(JSONObject jo) throws JSONException {
    Bundle bundle = null;
    
    if (jo == null) {
    } else {
      JSONArray ja = jo.names();
      bundle = new Bundle();
      for(int i = 0; ja != null && i < ja.length(); ++i) {
        String name = ja.getString(i);
        String value = jo.getString(name);
        // Drops pairs with an empty name or empty value, so {"a":"","b":"1"} gives a bundle
        // holding only b.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
        } else {
          bundle.putString(name, jo.getString(name));
        }
      }
    }
    
    return bundle;
  }
  
  public static class Builder {
    private JSONObject jo = null;
    
    public Builder() {
      jo = new JSONObject();
    }
    
    /**
     * Empty or null values are skipped, so the key is left out rather than sent as "". Appending
     * the same key again replaces the earlier value.
     */
    public Builder append(String key, String value) {
      try {
        if (!TextUtils.isEmpty(value)) {
          jo.put(key, value);
        } else {
          LOG.w(TAG, "[key:"+key+"][value:"+value+"] value empty, ignore");
        }
      } catch (JSONException e) {
        LOG.d(TAG, "[key:"+key+"][value:"+value+"] put to json object failed(JSONException): "+e.getMessage());
      }
      
      return this;
    }
    
    /**
     * Reads the current state without clearing it, so it can be called repeatedly as more keys are
     * appended.
     */
    public String buildJSON() {
      return jo.toString();
    }
  }
}
