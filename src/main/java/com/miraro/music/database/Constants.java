package com.miraro.music.database;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

/**
 * 静态变量的定义，请仔细核对。
 */
public class Constants {

	/**
	 * Authority part of every content URI here except CONTENT_URI_MUSIC_SYS, which comes from
	 * MediaStore.
	 */
	public static final String AUTHORITY = "coolpad_music";


	/**
	 * SQL selection text that keeps rows whose is_music column equals 1; it uses the MediaStore
	 * audio column name, not the local TAB_MUSIC column mIsMusic.
	 */
	public static final String FILTERSYSMUSIC = "is_music = 1";
	
	public static final String SUFFIX_ONLINE = "ONLINE:";
	public static final String SUFFIX_LOCAL = "/";
	/**
	 * 默认清单.完全归属于缓存，不可以同步，不可以删除。
	 */
	public static final String RECENT_PLAYLIST = "recentplay";
	/**
	 * 默认清单.可以删除不可以同步。
	 */
	public static final String FAVORITE_PLAYLIST = "favorite";
	/**
	 * 建表时是否初始化的标记。
	 */
	public static final String IS_TABLE_CONSTRUCTED = "is_table_constructed";

	
	/**
	 * 歌曲表查询的列
	 */
	public static final String[] projMusic={

		"_id",
		"mOid",
		"mLricLink",
		"mPicHuge",
		"mPicPremium",
		"mPicBig",
		"mPicSmall",
		"mUid",
		"mTitle",
		"mArtist",
		"mArtistId",
		"mAlbumId",
		"mAlbumNo",
		"mAlbumTitle",
		"mLanguage",
		"mCountry",
		"mCompose",
		"mPublishTime",
		"mFileDuration",
		"mCopyType",
		"mLyricist",
		"mArea",
		"mVersion",
		"mDescription",
		"mAutoId",
		"mUpdateDate",
		"mIsNew",
		"mRank",
		"mResouceType",
		"mRelateStatus",
		"bitrate",
		"mMineType",
		"mFileUrl",
		"mFileSize",
		"mFilePath",
		"mAddedDate",
		"mTitleKey",
		"mArtistKey",
		"mAlbumTitleKey",
		"reserver"
	};

	/**
	 * Indexes into projMusic, for example MUSIC_TITLE is 8 because mTitle is the ninth entry, and
	 * MUSIC_RESERVER is 39, the last of the 40 entries.
	 */
	public static final int MUSIC_ID =0;
	/**
	 * MUSIC_ONLINE_ID reads the mOid column at position 1.
	 */
	public static final int MUSIC_ONLINE_ID =1;
	public static final int MUSIC_LRC_LINK =2;
	public static final int MUSIC_PIC_HUGE =3;
	public static final int MUSIC_PIC_PREMIUM =4;
	public static final int MUSIC_PIC_BIG =5; 
	public static final int MUSIC_PIC_SMALL =6;
	public static final int MUSIC_UID =7;
	public static final int MUSIC_TITLE =8;
	public static final int MUSIC_ARTIST =9;
	public static final int MUSIC_ARTIST_ID =10;
	public static final int MUSIC_ALBUM_ID =11;
	/**
	 * MUSIC_UM_NO is the index of mAlbumNo.
	 */
	public static final int MUSIC_UM_NO =12;
	public static final int MUSIC_ALBUM_TITLE=13;
	public static final int MUSIC_LANGUAGE=14;
	public static final int MUSIC_COUNTRY=15;
	public static final int MUSIC_COMPOSE=16;
	public static final int MUSIC_PUBLISH_TIME=17;
	public static final int MUSIC_FILE_DURATION=18;
	public static final int MUSIC_COPY_TYPE=19;
	public static final int MUSIC_LYRICIST=20;
	public static final int MUSIC_AREA=21;
	public static final int MUSIC_VERSION=22;
	public static final int MUSIC_DESCRIPTION=23;
	public static final int MUSIC_AUTO_ID=24;
	public static final int MUSIC_UPDATE_DATE=25;
	public static final int MUSIC_IS_NEW=26;
	public static final int MUSIC_RANK=27;
	public static final int MUSIC_RESOURCE_TYPE=28;
	public static final int MUSIC_RELATE_STATUS=29;
	public static final int MUSIC_BITRATE =30;
	public static final int MUSIC_MINE_TYPE =31;
	public static final int MUSIC_FILE_URL =32;
	public static final int MUSIC_FILE_SIZE =33;
	public static final int MUSIC_FILE_PATH=34;
	public static final int MUSIC_ADDED_DATE =35;
	public static final int MUSIC_TITLE_KEY =36;
	public static final int MUSIC_ARTIST_KEY =37;
	/**
	 * MUSIC_ALBUM_KEY reads mAlbumTitleKey at position 38.
	 */
	public static final int MUSIC_ALBUM_KEY =38;
	public static final int MUSIC_RESERVER=39;
	
	/**
	 * 本地初始化表
	 */
	public interface TABLE {
		/** 歌曲列表 **/
		public static final String MUSIC = "ylmusic";
		
		/**
		 * These names also form the last path segment of the CONTENT_*_URI constants;
		 * ONLINE_ARTIST_ALL is the only table here without a URI in this class.
		 */
		public static final String PLAYLIST = "playlist";
		public static final String PLAYLISTDATAS = "playlistdatas";
		public static final String HISTORY = "history";
		public static final String IMAGE = "image";
		public static final String SETTING = "setting";
		public static final String DOWNLOAD ="download";
		
		public static final String ONLINE_ARTIST = "onlineartist";
		public static final String ONLINE_ARTIST_ALL = "onlineartistall";
	
		/**
		 * Unlike the other table names this one is mixed case, and CONTENT_PLAYINGLIST_URI uses it
		 * exactly as written.
		 */
		public static final String NOW_PLAYING_LISTS = "YLNowPlayingListTABLE";
		// Now-Playing的表名
	}
	
	

	// 歌曲资源
	public static final Uri CONTENT_MUSIC_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE.MUSIC);

	// 文件夹资源  
	public static final Uri CONTENT_FILE_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW.FILE);
	// 专辑资源
	public static final Uri CONTENT_ALBUM_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW.ALBUM);
	// 艺术家资源
	public static final Uri CONTENT_ARTIST_URI = Uri.parse("content://" + AUTHORITY + "/" + VIEW.ARTIST);
	
	public static final Uri CONTENT_DOWNLOAD_URI =Uri.parse("content://" + AUTHORITY + "/" + TABLE.DOWNLOAD);
	public static final Uri CONTENT_PLAYLIST_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.PLAYLIST);
	public static final Uri CONTENT_PLAYLISTDATAS_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.PLAYLISTDATAS);
	public static final Uri CONTENT_HISTORY_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.HISTORY);
	public static final Uri CONTENT_PLAYINGLIST_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.NOW_PLAYING_LISTS);
	public static final Uri CONTENT_ONLINEARTIST_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.ONLINE_ARTIST);
	public static final Uri CONTENT_IMAGE_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.IMAGE);
	public static final Uri CONTENT_SETTING_URI= Uri.parse("content://" + AUTHORITY + "/" + TABLE.SETTING);
	
	/**
	 * View names rather than table names. The URIs above can refer to VIEW before its declaration
	 * because VIEW is its own nested type.
	 */
	public interface VIEW {
		public static final String ALBUM = "album";
		public static final String ARTIST = "artist";
		public static final String FILE = "file";
	}
	/**
	 * Column names of the image table. TAB_mReserver is spelled resever here and in
	 * TABLE_ONLINE_ARTIST, while the music, download, history, playlist and playlist-data lists
	 * use reserver.
	 */
	public interface TABLE_IMAGE {
		public static final String TAB_ID = "_id";
		public static final String TAB_mNameID = "mNameID";
		public static final String TAB_mName = "mName";
		public static final String TAB_mPicUrl = "mPicUrl";
		public static final String TAB_mPicUrlValid = "mPicUrlValid";
		public static final String TAB_mType = "mType";
		public static final String TAB_mLastModifyTime = "mLastModifyTime";
		public static final String TAB_mSource = "mSource";
		public static final String TAB_mIsArtist = "mIsArtist";
		public static final String TAB_mReserver = "resever";
	}
	
	/**
	 * The album view reuses music column names such as mAlbumTitle and mArtistKey and adds the
	 * count column mSongCount.
	 */
	public interface VIEW_ALBUM {
		/** 歌曲数量*/
		public static final String TAB_mSongCount = "mSongCount";
		public static final String TAB_mAlbumTitle = "mAlbumTitle";
		public static final String TAB_mAlbumTitleKey = "mAlbumTitleKey";
		public static final String TAB_mAlbumArt= "mAlbumArt";	
		public static final String TAB_mArtist = "mArtist";	
		public static final String TAB_mArtistKey = "mArtistKey";	
		public static final String TAB_mFilePathKey = "mFilePathKey";	
		public static final String TAB_mFilePathTitle = "mFilePathTitle";	
	}
	
	/**
	 * The artist view adds mAlbumCount next to mSongCount.
	 */
	public interface VIEW_ARTIST {
		/** 歌曲数量*/
		public static final String TAB_mSongCount = "mSongCount";
		public static final String TAB_mArtist = "mArtist";
		public static final String TAB_mAlbumCount = "mAlbumCount";
		public static final String TAB_mAlbumTitle = "mAlbumTitle";	
		public static final String TAB_mArtistKey = "mArtistKey";	
	}
	/**
	 * The folder view groups by the mFilePathTitle and mFilePathKey names that TAB_MUSIC also
	 * lists.
	 */
	public interface VIEW_FILE {
		/** 文件夹名称*/
		public static final String TAB_mFilePathTitle = "mFilePathTitle";
		public static final String TAB_mFilePathKey = "mFilePathKey";
		public static final String TAB_mSongCount = "mSongCount";
		public static final String TAB_mFileUrl = "mFileUrl";	
	}
	/**
	 * Two columns here drop the m prefix in their text: TAB_mSex is sex and TAB_mPinyin is
	 * pinyinForname, so the constant name alone does not give the column text.
	 */
	public interface TABLE_ONLINE_ARTIST {
		public static final String TAB_ID = "_id";
		public static final String TAB_mArtistId = "mArtistId";
		public static final String TAB_mSex = "sex";
		public static final String TAB_mBirthday = "mBirthday";
		public static final String TAB_mConstellation = "mConstellation";
		public static final String TAB_mHeight = "mHeight";
		public static final String TAB_mWeight = "mWeight";
		public static final String TAB_mBloodType = "mBloodType";
		public static final String TAB_mArea = "mArea";
		public static final String TAB_mCountry = "mCountry";
		public static final String TAB_mName = "mName";
		public static final String TAB_mAvatarSmall = "mAvatarSmall";
		public static final String TAB_mAvatarMiddle = "mAvatarMiddle";
		public static final String TAB_mAvatarMini = "mAvatarMini";
		public static final String TAB_mAvatarBig = "mAvatarBig";
		public static final String TAB_mAlbumCount = "mAlbumCount";
		public static final String TAB_mMusicCount = "mMusicCount";
		public static final String TAB_mIntro = "mIntro";
		public static final String TAB_mPic1000 = "mPic1000";
		public static final String TAB_mUid = "mUid";
		public static final String TAB_mIsHot = "mIsHot";
		public static final String TAB_mCompany = "mCompany";
		public static final String TAB_mAddedTime = "mAddedTime";
		public static final String TAB_mPinyin = "pinyinForname";
		public static final String TAB_mReserver = "resever";
	}
	
	/**
	 * Declares nothing of its own and inherits every TAB_MUSIC name, so TAB_PLAYINGLIST.TAB_mTitle
	 * gives the same string as TAB_MUSIC.TAB_mTitle.
	 */
	public interface TAB_PLAYINGLIST extends TAB_MUSIC{
		
	}

	/**
	 * 歌曲列表的列表单
	 * 
	 */
	public interface TAB_MUSIC {
		/** 歌曲名称*/
		public static final String TAB_mTitle = "mTitle";
		/**
		 * TAB_MUSIC lists columns that projMusic lacks, such as mIsMusic, mAlbumArt, mIsDrm,
		 * mFilePathTitle and reserver1 to reserver4, so no MUSIC_* index reads them.
		 */
		public static final String TAB_ID = "_id";
		/** 歌曲名称关键词*/
		public static final String TAB_mTitleKey = "mTitleKey";
		/** 歌曲自动编号*/
		public static final String TAB_mAutoId = "mAutoId";
		/** 歌曲uid*/
		public static final String TAB_mUid = "mUid";
		/** 歌曲文件大小*/
		public static final String TAB_mFileSize = "mFileSize";
		/** 歌曲文件路径*/
		public static final String TAB_mFilePath = "mFilePath";
		/** 歌曲描述*/
		public static final String TAB_mDescription = "mDescription";
		/** 歌词链接*/
		public static final String TAB_mLricLink = "mLricLink";
		/** 歌曲专辑ID*/
		public static final String TAB_mAlbumId = "mAlbumId";
		/** 歌曲专辑:卷号*/
		public static final String TAB_mAlbumNo = "mAlbumNo";
		/** 歌曲专辑名称*/
		public static final String TAB_mAlbumTitle = "mAlbumTitle";
		/** 歌曲专辑名称关键词*/
		public static final String TAB_mAlbumTitleKey = "mAlbumTitleKey";
		/** 歌曲艺术家ID*/
		public static final String TAB_mArtistId = "mArtistId";
		/** 歌曲艺术家*/
		public static final String TAB_mArtist = "mArtist";
		/** 歌曲艺术家关键词*/
		public static final String TAB_mArtistKey = "mArtistKey";
		/** 在线歌曲ID*/
		public static final String TAB_mOid = "mOid";
		/** 歌曲版本*/
		public static final String TAB_mVersion = "mVersion";
		/** 歌曲作曲*/
		public static final String TAB_mCompose = "mCompose";

		/** 歌曲作词*/
		public static final String TAB_mLyricist = "mLyricist";
		/** 歌曲国家*/
		public static final String TAB_mCountry = "mCountry";
		/** 歌曲语言*/
		public static final String TAB_mLanguage = "mLanguage";
		/** 歌曲地区*/
		public static final String TAB_mArea = "mArea";
		
		/**
		 * These two names also appear in VIEW_ALBUM and VIEW_FILE.
		 */
		public static final String TAB_mFilePathTitle = "mFilePathTitle";
		public static final String TAB_mFilePathKey = "mFilePathKey";
		
		/** 发布时间*/
		public static final String TAB_mPublishTime = "mPublishTime";
		/** 歌曲文件时间长度*/
		public static final String TAB_mFileDuration = "mFileDuration";
		
		public static final String TAB_mRank = "mRank";
		/** 歌曲磁盘时间更新*/
		public static final String TAB_mUpdateDate = "mUpdateDate";
		/** 歌曲是否是最新的*/
		public static final String TAB_mIsNew = "mIsNew";
		
		public static final String TAB_mFileUrl = "mFileUrl";
		public static final String TAB_mCopyType = "mCopyType";
		/**
		 * mResouceType and mMineType are spelled the same way in projMusic; a change to one
		 * spelling has to be made in both places.
		 */
		public static final String TAB_mResouceType = "mResouceType";
		public static final String TAB_mRelateStatus = "mRelateStatus";
		public static final String TAB_bitrate = "bitrate";
		public static final String TAB_mMineType = "mMineType";
		public static final String TAB_mIsMusic = "mIsMusic";
		public static final String TAB_mAddedDate = "mAddedDate";
		public static final String TAB_mAlbumArt = "mAlbumArt";
		public static final String TAB_mIsDrm = "mIsDrm";
		public static final String TAB_mPicHuge = "mPicHuge";
		public static final String TAB_mPicPremium = "mPicPremium";
		public static final String TAB_mPicBig = "mPicBig";
		public static final String TAB_mPicSmall = "mPicSmall";
	
		/**
		 * reserver matches projMusic's last entry at index MUSIC_RESERVER; reserver1 to reserver4
		 * have no index.
		 */
		public static final String TAB_mReserver = "reserver";
		public static final String TAB_mReserver1 = "reserver1";
		public static final String TAB_mReserver2 = "reserver2";
		public static final String TAB_mReserver3 = "reserver3";
		public static final String TAB_mReserver4 = "reserver4";
		
	}
	
	public interface TAB_DOWNLOAD{
		
		public static final String TAB_ID = "_id";
		
		public static final String TAB_mUrl = "mUrl";
		
		public static final String TAB_mSaveName= "mSaveName";
		
		public static final String TAB_mSavePath= "mSavePath";
		
		public static final String TAB_mCurrentBytes = "mCurrentBytes";
		
		public static final String TAB_mTotalBytes = "mTotalBytes";
		
		//下载的来源方
		public static final String TAB_mComeFrom = "mComeFrom";
		
		/**
		 * Download rows keep their own title, album and artist columns with key columns, but under
		 * names that differ from TAB_MUSIC, such as mAlbum, mAlbumKey, mDuration and mBitrate.
		 */
		public static final String TAB_mOid ="mOid" ;
		public static final String TAB_mTitle ="mTitle" ;
		public static final String TAB_mTitleKey ="mTitleKey" ;
		
		public static final String TAB_mAlbum ="mAlbum" ;
		public static final String TAB_mAlbumKey ="mAlbumKey" ;
		
		public static final String TAB_mArtist ="mArtist" ;
		public static final String TAB_mArtistKey ="mArtistKey" ;
		
		public static final String TAB_mDuration ="mDuration" ;
		public static final String TAB_mBitrate ="mBitrate" ;
		
		public static final String TAB_mAddedDate ="mAddedDate" ;
		
		public static final String TAB_mAlbumPicUrl ="mAlbumPicUrl";
		
		public static final String TAB_mArtistPicUrl ="mArtistPicUrl";
		//歌词地址
		public static final String TAB_mLyricUrl = "mLyricUrl" ;
		
		public static final String TAB_mReserver ="reserver";
	}
	
	public interface TAB_HISTORY{
		/**
		 * BaseColumns._ID is the standard _id column that Android's CursorAdapter requires.
		 */
		public static final String TAB_ID = BaseColumns._ID;
		public static final String TAB_mMid = "mMid";
		public static final String TAB_mAddedDate = "mAddedDate";
		public static final String TAB_mReserver = "reserver";
		public static final String TAB_mOid = "mOid";
	}
	
	public interface TAB_PLAYLIST {
			public static final String TAB_mName= "mName";
			/**
			 * The column text ends in upper-case KEY, unlike mTitleKey and the other key columns.
			 */
			public static final String TAB_mNameKey = "mNameKEY";
			public static final String TAB_ID = BaseColumns._ID;
			public static final String TAB_mPicPath= "mPicPath";
			public static final String TAB_mPicUrl= "mPicUrl";
			public static final String TAB_mUrl= "mUrl";
			public static final String TAB_path= "path";
			public static final String TAB_patha = "patha";
			public static final String TAB_pathb = "pathb";
			public static final String TAB_mNumber ="mNumber";
			public static final String TAB_mModifyDate ="mModifyDate";
			public static final String TAB_mCreatedDate ="mCreatedDate";
			public static final String TAB_mComefrom ="mComefrom";
			public static final String TAB_mIsssync ="mIsssync";
			public static final String TAB_mDetails ="mDetails";
			public static final String TAB_style1 ="style1";
			public static final String TAB_style2 ="style2";
			public static final String TAB_style3 ="style3";
			public static final String TAB_style4 ="style4";
			public static final String TAB_style5 ="style5";
			public static final String TAB_mReserver ="reserver";

	}
	
	public interface TAB_PLAYLISTDATAS {
		public static final String TAB_mMid= "mMid";
		public static final String TAB_ID = BaseColumns._ID;
		public static final String TAB_mPlaylistId= "mPlaylistId";
		public static final String TAB_mAddedDate = "mAddedDate";
		public static final String TAB_mReserver = "reserver";
		/** 在线ID*/
		public static final String TAB_mOid = "mOid";
	}
	
	/**
	 * Only the names are held here. SQLite needs each trigger name to be unique in a database, and
	 * the same string is used to drop or replace that trigger.
	 */
	public interface TRIGGER {
		/** 当MUSIC表中的内容被删除时，HISTORY表中也相应的会有内容被删除，用此值记录触发器的名称**/
		public static final String HDOMD = "history_delete_on_music_delete";
		/** 当MUSIC表中的内容被删除时，PLAYLISTDATAS表中也相应的会有内容被删除，用此值记录触发器的名称**/
		public static final String PDOMD = "playlistdata_delete_on_music_delete";
		/** 当PLAYLIST表中的内容被删除时，PLAYLISTDATAS表中也相应的会有内容被删除，用此值记录触发器的名称**/
		public static final String PDOPD = "playlistdata_delete_on_playlist_delete";
		/** 当PLAYLISTDATAS表中的内容被添加时,PLAYLIST表中的歌曲个数也相应的会递增1，用此值记录触发器的名称**/
		public static final String PNOPA = "playlist_numincrease_on_playlistdata_add";
		/** 当PLAYLISTDATAS表中的内容被删除时,PLAYLIST表中的歌曲个数也相应的会递减1，用此值记录触发器的名称**/
		public static final String PNOPD = "playlist_numdecrease_on_playlistdata_del";
	
	}

	// 媒体库有关的常量
	public static final Uri CONTENT_URI_MUSIC_SYS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	
	//歌曲列表
	public static final String[] projMusicSys = { "_id", //0
			"_data", //1
			"title", //2
			"artist", //3 
			"duration", //4
			"album", //5
			"_size", //6
			"date_modified", //7
			"mime_type", //8
			"album_id", //9
			"artist_id" //10
			};
	/**
	 * Indexes into projMusicSys, matching its numbered comments; for example MEDIA_DURATION 4
	 * reads duration and MEDIA_ARTIST_ID 10 reads the last column.
	 */
	public static final int MEDIA_ID = 0;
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
	 * Each unknown value has two forms, a bare word and the same word in angle brackets, so a
	 * check may need to test both; the bracketed form is the text MediaStore uses for unknown
	 * values.
	 */
	public static final String UNKNOWN_TRACK = "unknown";
	public static final String UNKNOWN_TRACK_S = "<unknown>";

	public static final String UNKNOWN_ALBUM = "unknown";
	public static final String UNKNOWN_ALBUM_S = "<unknown>";

	public static final String UNKNOWN_ARTIST = "unknown";
	public static final String UNKNOWN_ARTIST_S = "<unknown>";
	
	public static final int MSG_PLAY_COMPLETE = 0x01;

	/**
	 * 歌曲的播放方式
	 * 
	 * @see #REPEAT_NONE 顺序播放
	 * @see #REPEAT_CURRENT 循环单曲播放
	 * @see #REPEAT_ALL 循环列表播放
	 */
	public static final int REPEAT_NONE = 0;
	/**
	 * The repeat modes take 0, 1 and 2, while SHUFFLE_* takes 0 to 3, so a repeat value and a
	 * shuffle value can be equal and must be kept in separate fields.
	 */
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	/**
	 * 歌曲的随机播放行为
	 * 
	 * @see #SHUFFLE_NONE 顺序随机 播放
	 * @see #SHUFFLE_NORMAL 乱序随机播放
	 * @see #SHUFFLE_AUTO 根据用户行为的智能播放
	 * @see #SHUFFLE_ALL 乱序随机播放时自动填充播放列表
	 */
	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;
	public static final int SHUFFLE_AUTO = 2;
	public static final int SHUFFLE_ALL = 3;
	
	/**
	 * At 4 it lies outside both the REPEAT_* range of 0 to 2 and the SHUFFLE_* range of 0 to 3, so
	 * it cannot be mistaken for any of them.
	 */
	public static final int SINGLE_ONE = 4;

}
