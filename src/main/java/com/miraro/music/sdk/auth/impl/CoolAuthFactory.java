/*
 * Picks the Auth implementation from the engine's current SDK version string, matching the Baidu,
 * Atmd and Xiami constants in that order. Any other version string yields null, so callers must
 * check the result before calling Authentication.
 */
package com.miraro.music.sdk.auth.impl;

import com.miraro.music.sdk.auth.Auth;
import com.miraro.music.sdk.auth.AuthFactory;
import com.miraro.music.sdk.auth.impl.auth.AtmdAuth;
import com.miraro.music.sdk.auth.impl.auth.BaiduAuth;
import com.miraro.music.sdk.auth.impl.auth.XiaMiAuth;
import com.miraro.music.sdk.common.Constants;
import com.miraro.music.sdk.engine.CoolOnlineManagerEngine;

public class CoolAuthFactory implements AuthFactory<Auth> {
	
	@Override
    public Auth createAuth() {
        return CoolOnlineManagerEngine.getSDKVersion().equals(Constants.BAIDU)? new BaiduAuth()
        						: CoolOnlineManagerEngine.getSDKVersion().equals(Constants.ATMD)? new AtmdAuth()
        						: CoolOnlineManagerEngine.getSDKVersion().equals(Constants.XIAMI)? new XiaMiAuth()
        						: null;
    }
}
