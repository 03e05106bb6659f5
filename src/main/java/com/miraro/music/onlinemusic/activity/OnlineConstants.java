/*
 * Constants shared by the online screens: home page section codes, string keys for play list and
 * top list data, cell padding and top list type values.
 */
package com.miraro.music.onlinemusic.activity;

public class OnlineConstants {

    public static final int HOME_PAGE_CLASSIFY_ICON = 0;//首页分类
    public static final int HOME_PAGE_PERSONAL_RECMEND = 1;//首页个性推荐
    public static final int HOME_PAGE_HOT_RECMEND = 2;//首页热门推荐
    public static final int HOME_PAGE_REFRESH_MUSIC = 3;

    public static final String UNKONW_VALUE = "UNKNOW";

    public static final String PLAY_LIST_TITLE = "play_list_title";//歌单名称
    public static final String PLAY_LIST_TAG = "play_list_tag";//歌单标签
    public static final String PLAY_LIST_IMG_URL = "play_list_url";//歌单里图片路径
    public static final String PLAY_LIST_ID = "play_list_id";//歌单id


    public static final String TOP_LIST_TYPE = "top_list_type";//排行榜type值
    public static final String TOP_LIST_IMG_URL = "top_list_img";

    public static final int HOME_PAGE_CELL_PADDING = 8;

    /**
     * Top list type values are kept as strings, not ints.
     */
    public static final String[] param_top_list_type = {"1", "2", "8", "14", "6", "11", "16", "17", "12", "13"};

}
