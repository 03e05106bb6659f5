package com.zalrelor.uac.android.api.comm;

import android.content.Context;

import com.zalrelor.uac.android.common.util.ContextUtils;

/**
 * The SDK's texts, looked up by name among the app's string resources; a missing name is returned
 * as it is.
 */
public class L10NString {

    private static final L10NString instance = new L10NString();

    public static L10NString getInstance() {
        return instance;
    }

    public String getString(String name, Object... args) {
        Context context = ContextUtils.getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id, args);
    }
}
