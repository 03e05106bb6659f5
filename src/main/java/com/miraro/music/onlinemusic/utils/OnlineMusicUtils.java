/*
 * Wraps the online music SDK for authorization, for one warm-up search and for fetching the radio
 * list. Authentication first skips carriers that MusicUtils reports as China Mobile. It then
 * initializes the SDK engine with the client credentials and scope, and asks OAuthManager whether
 * a token is valid. Only a negative result starts an authorize round, and its outcome goes both to
 * the listener and to MusicUtils' auth flag. The search and radio helpers get their managers from
 * OnlineManagerEngine and deliver results asynchronously through listeners.
 */
package com.miraro.music.onlinemusic.utils;

import android.content.Context;
import android.util.Log;

import com.baidu.music.SDKEngine;
import com.baidu.music.SDKInterface;
import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;
import com.baidu.music.oauth.OAuthInterface;
import com.baidu.music.oauth.OAuthManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.music.onlinedata.RadioManager;
import com.baidu.music.onlinedata.SearchManager;
import com.baidu.utils.LogUtil;
import com.miraro.music.utils.MusicUtils;

/**
 * 封装在线音乐 授权相关接口
 */
public class OnlineMusicUtils {
	
	private static final String TAG = "OnlineMusicUtils";
	
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * Comma-separated permission scopes handed to the engine together with the client id and
	 * secret.
	 */
	private static final String SCOPE = "music_media_basic,music_musicdata_basic,music_search_basic,music_media_premium";
	
	private static final String BAIDU = "baidu";

	/**
	 * start authentication
	 * 
	 * @param currentContext
	 *            from the current context
	 * @param appContext
	 *            from the application
	 */
	public static void Authentication(final Context currentContext,
			final Context appContext,final String company,final OnAuthenticationListener auth) {
		
		
		// This early return never calls the listener, so callers get no authentication result on
		// this path.
		if(MusicUtils.isChinaMobile(currentContext)){
			Log.d("ly_debug_online_author", "OnlineMusicUtilsAuthentication() china mobile cancel author .");
			return;
		}
		
		SDKEngine engine = SDKEngine.getInstance();
		// Both invalid-token callbacks are empty, so token invalidation reported by the engine
		// causes no action here.
		engine.init(appContext, CLIENT_ID, CLIENT_SECRET, SCOPE, new SDKInterface() {
			
			@Override
			public void onOrdinaryInvalid() {

			}
			
			@Override
			public void onAccountTokenInvalid() {

			}
		});

		final OAuthManager manager = OAuthManager.getInstance(appContext);
		// a negative value means there is no valid token yet
		if (manager.validate() < 0L) {
			// start authentication
			manager.authorize(new OAuthInterface.onAuthorizeFinishListener() {
				
				@Override
				public void onAuthorizeFinish(int status) {
					LogUtil.d(TAG, "onAuthorizeFinish status = " + status);
					// Only status 0 counts as success; any other value, for example 1 or -1,
					// reports false to the listener and sets the MusicUtils flag to false.
					if (status == 0) {
						
						auth.onAuthenticate(true);
						MusicUtils.setAuthSuccess(true);
						LogUtil.d(TAG, "OnlineMusicUtils author success");

					}else{
						auth.onAuthenticate(false);
						MusicUtils.setAuthSuccess(false);
						LogUtil.d(TAG, "OnlineMusicUtils author failed");
					}
				}
				
			});
		}
		else {
			// With a token already valid, the listener hears true but MusicUtils.setAuthSuccess is
			// not called, so the flag keeps its earlier value.
			auth.onAuthenticate(true);
			LogUtil.d(TAG, "OnlineMusicUtils authored in previous actions");
		}
	}

	/**
	 * Default authenticate to Baidu
	 * 
	 * @param currentContext
	 * @param appContext
	 */
	public static void Authentication(final Context currentContext,
			final Context appContext,final OnAuthenticationListener auth) {
		// Passes the fixed "baidu" string as the company argument of the full overload.
		Authentication(currentContext, appContext, BAIDU, auth);
	}

	/**
	 * Authenticate to Baidu
	 * 
	 * @param currentContext
	 * @param appContext
	 */
	public static void doBaiduAuthentication(final Context currentContext,
			final Context appContext,OnAuthenticationListener auth) {

	}

	/**
	 * Authentication to other companies
	 * 
	 * @param currentContext
	 * @param appContext
	 */
	public static void doOtherAuthentication(final Context currentContext,
			final Context appContext) {
	}

	/**
	 * init searchsuggest
	 * 
	 * @param appContext
	 */
	public static void initSearch(final Context appContext) {
		doBaiduInitSearch(appContext);
	}

	/**
	 * 发起一次歌手头像搜索，预热搜索接口
	 * 
	 * @param appContex
	 */
	private static void doBaiduInitSearch(Context appContex) {

		OnlineManagerEngine manager = OnlineManagerEngine
				.getInstance(appContex);
		SearchManager searchManager = manager.getSearchManager(appContex);

		// Sends one asynchronous artist avatar search; only the avatar callback does anything, and
		// it just logs the returned URL.
		searchManager.searchArtistAvatarAsync("蔡琴",
				new SearchManager.SearchListener() {

					@Override
					public void onSearchMusic(SearchResult result) {

					}

					@Override
					public void onSearchLyric(String lyric) {

					}

					@Override
					public void onSearchArtistAvatar(String avatarURL) {
						LogUtil.d(TAG, "onSearchArtistAvatar url :"+avatarURL);

					}

					@Override
					public void onSearchAlbumPicture(String pictureURL) {

					}

					@Override
					public void onGetSearchSuggestion(SearchSuggestion suggestion) {

					}
				});

	}
	
	/**
	 * The engine is obtained with appContext and the radio manager with context; the list arrives
	 * later through radioListener.
	 */
	public static void getOnlneDataList(final Context appContext,final Context context,
			RadioManager.RadioListener radioListener) {
		OnlineManagerEngine manager = OnlineManagerEngine
				.getInstance(appContext);
		RadioManager rm = manager.getRadioManager(context);
		rm.getRadioListAsync(radioListener);
	}
	
	public static void testInterface(final Context appContext,final Context context,final OnlineGetDataInterface og){
		
		// Only the radio list is forwarded to og; the public and artist channel callbacks ignore
		// their results.
		RadioManager.RadioListener radioListener = new RadioManager.RadioListener() {
			
			@Override
			public void onGetRadioList(RadioList list) {
				og.testInterface(list);
			}
			
			@Override
			public void onGetPublicChannel(Channel channel) {
				
			}
			
			@Override
			public void onGetArtistChannel(Channel channel) {
				
			}
		};
		getOnlneDataList(context,context,radioListener); 
	}
	
}
