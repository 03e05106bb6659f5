/*
 * Mutable holder for one request's settings, plus the list of result strings that is filled in
 * after the request has run. Every field starts null and has a plain getter and setter with no
 * checks. A caller must set whatever its request needs before passing the object on, and read
 * getResult only after something has called setResult.
 */
package com.miraro.music.main.logic.ImageManager;

import android.content.Context;

import java.util.ArrayList;

/**
 * One picture-list request for AsyncHttpTask: where and what to ask (the request name is the
 * artist searched for), and the picture urls once the task has run.
 */
public class CoolyunHttpRequestParam {
    private Context context;
    private String url;
    private String nameSpace;
    private String requestName;
    private String json;
    private String soapGetuserInfoAction;
    private String soapAction;
    /**
     * Stays null until setResult is called. getResult returns that same list object, so changes
     * made through it are seen by every holder of this object.
     */
    private ArrayList<String> result;

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getRequestName() {
        return requestName;
    }

    public String getJson() {
        return json;
    }

    public String getSoapGetuserInfoAction() {
        return soapGetuserInfoAction;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setSoapGetuserInfoAction(String soapGetuserInfoAction) {
        this.soapGetuserInfoAction = soapGetuserInfoAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    public ArrayList<String> getResult() {
        return result;
    }

    public void setResult(ArrayList<String> result) {
        this.result = result;
    }
}
