/*
 * Holds shared constants: a drawable URL prefix with five default blurred-background image
 * resources, poster counts, a placeholder string for a missing recommendation URL, a UI refresh
 * interval and integer message codes.
 */
package com.miraro.music.common;

import com.miraro.music.R;

public class Constant {

	/*
	 * 默认的高斯背景的资源地址
	 */
	public final static String DEFAULT_RES_URL = "drawable://";

	/**
	 * Has five resource ids, the same as POSTER_NUM, so valid indexes run from 0 to 4.
	 */
	public final static int[] DEFAULT_RES_URL_ADDRESS = {
			R.drawable.mmmusic_gauss_default_image_00,
			R.drawable.mmmusic_gauss_default_image_01,
			R.drawable.mmmusic_gauss_default_image_02,
			R.drawable.mmmusic_gauss_default_image_03,
			R.drawable.mmmusic_gauss_default_image_04 };

	/**
	 * Poster数量
	 */
	public final static int POSTER_NUM = 5;

	public final static int MAX_POSTER_NUM = 10;

	public final static int POSTER_ZERO = 0;
	/**
	 * 歌手电台地址为空
	 */
	public final static String INVALID_RECOMMEND_URL = "invalidurl";

	/**
	 * 刷新Vuc信息的间隔时间
	 */
	public final static int REFRESH_UI_TIME = 2000;

	/**
	 * The eight message codes from here down all have different values, so a single switch can
	 * tell them apart.
	 */
	public final static int MSG_REFRESH_UI = 1000;

	public final static int MSG_START_PLAY = 1001;

	public final static int MSG_WIFI_ENABLED = 640;
	public final static int MSG_WIFI_DISABLED = 641;
	
	public final static int MSG_REFRESH_BOTTOM_PROGRESS = 2049;
	public final static int MSG_REFRESH_BOTTOM_INFO = 2050;

	public static final int HOME_VIEWPAGER_START_RUN = 1538;
	public static final int HOME_VIEWPAGER_STOP_RUN = 1537;
}
