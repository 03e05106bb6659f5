package com.zalrelor.uac.android.api.comm;

import android.content.Context;

import com.zalrelor.uac.android.common.util.ContextUtils;

/**
 * The message for a result code: the app's string "uac_prompt_CODE", or "uac_prompt_unknown".
 */
public class PromptResource {

    public static int getResId(int code) {
        Context context = ContextUtils.getContext();
        int id = context.getResources().getIdentifier("uac_prompt_" + code, "string", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier("uac_prompt_unknown", "string", context.getPackageName());
    }
}
