/*
 * Declares one authentication entry point that reports its outcome through an
 * AuthorizeFinishListener status code.
 */
package com.miraro.music.sdk.auth;

import android.content.Context;

import com.miraro.music.sdk.auth.Listener.AuthorizeFinishListener;

public interface Auth {
	void Authentication(Context applicationContext, Context context, String company, AuthorizeFinishListener listener);
}
