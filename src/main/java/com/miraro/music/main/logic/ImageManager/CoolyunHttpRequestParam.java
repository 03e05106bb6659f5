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

    public void setResult(ArrayList<String> result) {
        this.result = result;
    }
}
