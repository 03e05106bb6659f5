/*
 * ScoreInfo implementation whose constructor takes a context and token but keeps neither.
 */
package com.zalrelor.uac.android.api.score;

import android.content.Context;

import com.zalrelor.uac.android.api.Token;

public class CoolScoreInfo implements ScoreInfo {

    public CoolScoreInfo(Context context, Token token) {
    }
}
