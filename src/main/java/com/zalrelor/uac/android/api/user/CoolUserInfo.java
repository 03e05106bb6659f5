/*
 * UserInfo implementation whose constructor takes a context and token but keeps neither.
 */
package com.zalrelor.uac.android.api.user;

import android.content.Context;

import com.zalrelor.uac.android.api.Token;

public class CoolUserInfo implements UserInfo {

    public CoolUserInfo(Context context, Token token) {
    }
}
