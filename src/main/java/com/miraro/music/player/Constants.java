/*
 * Central table of names and indices shared by the player and its data access code. It holds a
 * content-provider authority and table names that build the CONTENT_*_URI values, the column names
 * of the music table, two projections with matching column-index constants, SQL selection
 * fragments, and int codes for repeat and shuffle modes. The MUSIC_* and MEDIA_* index constants
 * are positions in projMusic and projMusicSys, so a cursor queried with one of those projections
 * is read with the matching index. Reordering either projection array means renumbering its index
 * constants in step.
 */
package com.miraro.music.player;

import android.net.Uri;
import android.provider.MediaStore;

public class Constants {
	
	/**
	 * for music source handled here
	 */
	public static final String AUTHORITY = "coolpad_music";
	
	/**
	 * Table names; each is appended to the authority to form one of the CONTENT_*_URI values
	 * below, so renaming one changes the URI path a provider has to match.
	 */
	public interface TABLE {
		public static final String MUSIC = "YLmusic";
		public static final String ALBUM = "YLalbum";
		public static final String ARTIST = "YLartist";
		public static final String PLAYLIST = "YLplaylist";
		public static final String YLPLAYLISTDATAS = "YLplaylistdatas";
		public static final String NOW_PLAYING_LISTS = "YLNowPlayingListTABLE";
	}
	
	/**
	 * Column names of the music table. Their declaration order is not the projection order:
	 * TAB_umNo is declared second here but sits at index 11 in projMusic, and MUSIC_UM_NO follows
	 * projMusic.
	 */
	public interface TAB_MUSIC{
		public static final String TAB_mId = "mId";
		public static final String TAB_umNo = "mAlbumNo"; //专辑编号
		public static final String TAB_mLricLink = "mLricLink";
		public static final String TAB_mPicSmall = "mPicSmall";  //小尺寸图
		public static final String TAB_mPicBig = "mPicBig";    //大尺寸图
		public static final String TAB_mPicPremium = "mPicPremium";   //精选尺寸图
		public static final String TAB_mPicHuge = "mPicHuge";     //超大尺寸图
		public static final String TAB_mUid = "mUid";
		public static final String TAB_mTitle = "mTitle";
		public static final String TAB_mArtist = "mArtist";
		public static final String TAB_mArtistId = "mArtistId";
		public static final String TAB_mAlbumId = "mAlbumId";
		public static final String TAB_mAlbumTitle = "mAlbumTitle";
		public static final String TAB_mLanguage = "mLanguage";
		public static final String TAB_mCountry = "mCountry";
		public static final String TAB_mCompose = "mCompose";
		public static final String TAB_mPublishTime = "mPublishTime";
		public static final String TAB_mFileDuration = "mFileDuration";
		public static final String TAB_mCopyType = "mCopyType";
		public static final String TAB_mLyricist = "mLyricist";
		public static final String TAB_mArea = "mArea";
		public static final String TAB_mVersion = "mVersion";
		public static final String TAB_mDescription = "mDescription";
		public static final String TAB_mAutoId = "mAutoId";
		public static final String TAB_mUpdateDate = "mUpdateDate";
		public static final String TAB_mIsNew = "mIsNew";
		public static final String TAB_mRank = "mRank";
		public static final String TAB_mResouceType = "mResouceType";
		public static final String TAB_mRelateStatus = "mRelateStatus";
		public static final String TAB_bitrate = "bitrate";
		public static final String TAB_mMineType = "mMineType";
		public static final String TAB_mFileUrl = "mFileUrl";
		public static final String TAB_mFileSize = "mFileSize";
		public static final String TAB_mAlphOrder = "mAlphOrder";	//按名称排序
		public static final String TAB_mRecentIndex = "mRecentIndex";	//最近播放
		public static final String TAB_mCollectTime = "mCollectTime";	//本地歌曲添加到我喜欢列表
		public static final String TAB_mUploadTime = "mUploadTime";
		public static final String TAB_mDateModify = "mDateModify";	
		public static final String TAB_mIsLoved = "mIsLoved";
		public static final String TAB_mHashCode = "mHashCode";
		
	}

	public static final String SUFFIX_ONLINE = "";
	public static final String SUFFIX_LOCAL = "/storage/";
	

	public static final String IS_TABLE_CONSTRUCTED = "is_table_constructed";
	
	
	/**
	 * type of playing mode
	 * commons： repeat state
	 */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;
	
	/**
	 * type of playing mode
	 * shuffle state
	 */
	public static final int SHUFFLE_NONE = 0;
	/**
	 * REPEAT_* runs 0 to 2 and SHUFFLE_* 0 to 3, with overlapping values, so one int field cannot
	 * hold a repeat mode and a shuffle mode and still tell them apart; SINGLE_ONE continues the
	 * numbering at 4.
	 */
	public static final int SHUFFLE_NORMAL = 1;
	public static final int SHUFFLE_AUTO = 2;
 	/**
	 * shuffle list.
	 */
	public static final int SHUFFLE_ALL = 3;
	
	
	/**
	 * type of repeat action from user..
	 * without shuffle state
	 */
	public static final int  SINGLE_ONE = 4; 

	/**
	 * columns for mp3 data
	 */
	public static final int MEDIA_ID = 0;
	/**
	 * Indices into projMusicSys. MEDIA_DATA is 1 because MediaStore.Audio.Media.DATA is its second
	 * entry, and so on up to MEDIA_ARTIST_ID = 10, the eleventh and last entry.
	 */
	public static final int MEDIA_DATA = 1;
	public static final int MEDIA_TITLE = 2;
	public static final int MEDIA_ARTIST = 3;
	public static final int MEDIA_DURATION = 4;
	public static final int MEDIA_ALBUM = 5;
	public static final int MEDIA_SIZE = 6;
	public static final int MEDIA_DATE_MODIFIED = 7;
	public static final int MEDIA_MIME_TYPE = 8;
	public static final int MEDIA_ALBUM_ID = 9;
	public static final int MEDIA_ARTIST_ID = 10;

	/**
	 * columns for coolpad music data
	 */
	public static final int MUSIC_ID = 0;
	/**
	 * Indices into projMusic, 0 through 39 for its 40 entries. For example, MUSIC_PIC_HUGE is 2
	 * because TAB_mPicHuge is the third column listed there, ahead of the premium, big and small
	 * picture columns.
	 */
	public static final int MUSIC_LRC_LINK = 1;
	public static final int MUSIC_PIC_HUGE = 2;  //超大尺寸图
	public static final int MUSIC_PIC_PREMIUM = 3;  //精选尺寸图
	public static final int MUSIC_PIC_BIG = 4;   //大尺寸图
	public static final int MUSIC_PIC_SMALL = 5;  //小尺寸图
	public static final int MUSIC_UID = 6;
	public static final int MUSIC_TITLE = 7;
	public static final int MUSIC_ARTIST = 8;
	public static final int MUSIC_ARTIST_ID = 9;
	public static final int MUSIC_ALBUM_ID = 10;
	public static final int MUSIC_UM_NO = 11;
	public static final int MUSIC_ALBUM_TITLE = 12;
	public static final int MUSIC_LANGUAGE = 13;
	public static final int MUSIC_COUNTRY = 14;
	public static final int MUSIC_COMPOSE = 15;
	public static final int MUSIC_PUBLISH_TIME = 16;
	public static final int MUSIC_FILE_DURATION = 17;
	public static final int MUSIC_COPY_TYPE = 18;
	public static final int MUSIC_LYRICIST = 19;
	public static final int MUSIC_AREA = 20;
	public static final int MUSIC_VERSION = 21;
	public static final int MUSIC_DESCRIPTION = 22;   //歌曲文件描述信息
	public static final int MUSIC_AUTO_ID = 23;
	public static final int MUSIC_UPDATE_DATE = 24;
	public static final int MUSIC_IS_NEW = 25;
	public static final int MUSIC_RANK = 26;
	public static final int MUSIC_RESOURCE_TYPE = 27;
	public static final int MUSIC_RELATE_STATUS = 28;
	public static final int MUSIC_BITRATE = 29;
	public static final int MUSIC_MINE_TYPE = 30;     //格式
	public static final int MUSIC_FILE_URL = 31;
	public static final int MUSIC_FILE_SIZE = 32;       //歌曲文件大小
	public static final int MUSIC_ALPHA_ORDER = 33;    //按名称排序
	public static final int MUSIC_RECENT_INDEX = 34;   //最近播放
	public static final int MUSIC_COLLECT_TIME = 35;    //本地歌曲添加到我喜欢列表
	public static final int MUSIC_UPLOAD_TIME = 36;    
	public static final int MUSIC_DATE_MODIFY = 37;
	public static final int MUSIC_IS_LOVED = 38;   
	public static final int MUSIC_HASH_CODE = 39;
	
	public static final String FILTERSYSMUSIC = "is_music = 1";   		//Equivalent with the field MediaStore.Audio.AudioColumns.IS_MUSIC
	public static final String ADDlOVEDbYID = "mIsLoved = FALSE";
	/**
	 * Selection fragment for loved rows: it matches only where mIsLoved holds the quoted text
	 * 'TRUE'.
	 */
	public static final String FILTERLOVED = "mIsLoved = 'TRUE' ";	
	
	
	public static final int MSG_PLAY_COMPLETE = 1;

	/**
	 * Projection for the music table whose order defines the MUSIC_* indices; it lists each
	 * TAB_MUSIC column once, 40 in all.
	 */
	public static final String[] projMusic = new String[] {
        TAB_MUSIC.TAB_mId, TAB_MUSIC.TAB_mLricLink, TAB_MUSIC.TAB_mPicHuge, TAB_MUSIC.TAB_mPicPremium, 
        TAB_MUSIC.TAB_mPicBig,TAB_MUSIC.TAB_mPicSmall, TAB_MUSIC.TAB_mUid, TAB_MUSIC.TAB_mTitle, 
        TAB_MUSIC.TAB_mArtist, TAB_MUSIC.TAB_mArtistId, TAB_MUSIC.TAB_mAlbumId, TAB_MUSIC.TAB_umNo, 
        TAB_MUSIC.TAB_mAlbumTitle, TAB_MUSIC.TAB_mLanguage,TAB_MUSIC.TAB_mCountry, TAB_MUSIC.TAB_mCompose, 
        TAB_MUSIC.TAB_mPublishTime,TAB_MUSIC.TAB_mFileDuration, TAB_MUSIC.TAB_mCopyType, TAB_MUSIC.TAB_mLyricist, 
        TAB_MUSIC.TAB_mArea, TAB_MUSIC.TAB_mVersion,TAB_MUSIC.TAB_mDescription, TAB_MUSIC.TAB_mAutoId, 
        TAB_MUSIC.TAB_mUpdateDate, TAB_MUSIC.TAB_mIsNew,TAB_MUSIC.TAB_mRank, TAB_MUSIC.TAB_mResouceType, 
        TAB_MUSIC.TAB_mRelateStatus, TAB_MUSIC.TAB_bitrate,TAB_MUSIC.TAB_mMineType, TAB_MUSIC.TAB_mFileUrl, 
        TAB_MUSIC.TAB_mFileSize, TAB_MUSIC.TAB_mAlphOrder, TAB_MUSIC.TAB_mRecentIndex, TAB_MUSIC.TAB_mCollectTime,
        TAB_MUSIC.TAB_mUploadTime, TAB_MUSIC.TAB_mDateModify, TAB_MUSIC.TAB_mIsLoved, TAB_MUSIC.TAB_mHashCode
	};

	/*************************** For music resolver ************************************/
	public static final Uri CONTENT_MUSIC_URI =
	        Uri.parse("content://" + AUTHORITY + "/" + TABLE.MUSIC);
	
	public static final Uri CONTENT_ALBUM_URI = 
	        Uri.parse("content://" + AUTHORITY +"/" + TABLE.ALBUM);
	public static final Uri CONTENT_ARTIST_URI = 
	        Uri.parse("content://" + AUTHORITY +"/" + TABLE.ARTIST);
	public static final Uri CONTENT_PLAYLIST_URI = 
	        Uri.parse("content://" + AUTHORITY + "/" + TABLE.PLAYLIST);
	public static final Uri CONTENT_YLPLAYLISTDATAS_URI = 
	        Uri.parse("content://" + AUTHORITY + "/" + TABLE.YLPLAYLISTDATAS);
	
	public static final Uri CONTENT_NOW_PLAYING_LIST_URI = 
			Uri.parse("content://" + AUTHORITY + "/" + TABLE.NOW_PLAYING_LISTS);

	/**
	 * columns for sys music data
	 */
	public static final String[] projMusicSys = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.DURATION,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.SIZE,
		MediaStore.Audio.Media.DATE_MODIFIED,
		MediaStore.Audio.Media.MIME_TYPE,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST_ID,
	};
	/**
	 * Media store URI for audio on external storage, paired with projMusicSys so rows are read
	 * with the MEDIA_* indices.
	 */
	public static final Uri CONTENT_URI_MUSIC_SYS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	
}
