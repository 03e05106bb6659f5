/*
 * Atmd authentication whose Authentication body is empty, so it never calls the listener or
 * touches either context.
 */
package com.miraro.music.sdk.auth.impl.auth;

import android.content.Context;

import com.miraro.music.sdk.auth.Auth;
import com.miraro.music.sdk.auth.Listener.AuthorizeFinishListener;

public class AtmdAuth implements Auth {

	@Override
	public void Authentication(Context applicationContext, Context context,
			String company, AuthorizeFinishListener listener) {
		
	}
}
