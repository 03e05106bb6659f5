/*
 * Supplies the three pages of the playback screen's ViewPager from a fixed list of prebuilt views.
 * Page 0 shows the song and artist text, a small artist image and a list of songs from the same
 * album. Page 1 shows the large cover and the love toggle, and page 2 shows lyrics. Each page's
 * child views are looked up and wired once, tracked by a per-page flag that instantiateItem sets
 * and destroyItem clears; updateUI forces every page to be wired before pushing a Music into the
 * info, image and lyric parts. The album list is filled through the asynchronous onGetMusic
 * callback, and a click on the cover opens a popup menu with a volume seek bar tied to the
 * activity's AudioManager.
 */
package com.miraro.music.discovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.LoadListView;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.lyric.LrcView;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.MusicImageUrlFetch;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.discovery.view.PlaybackImageView;
import com.miraro.music.discovery.view.RemoteImageView;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.utils.BottomImageUrlFetch;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.StatisticUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 
* 文 件 名：PlaybackSlidePagerAdapter.java 
* 描       述：音乐播放界面ViewPager的适配器
*/ 
public class PlaybackSlidePagerAdapter extends PagerAdapter implements QueryLogic.CSameAlbumListener, View.OnClickListener{

    private final static String TAG = LogHelper.__FILE__();
    /**
     * Page views in page order; InitView expects index 0 to be the info page, 1 the cover page and
     * 2 the lyric page. The list reference is stored as given by the caller.
     */
    private List<View> mViews;
    private CPMediaPlaybackActivity mActivity;
    private TextView mSingerTextView;
    private TextView mSongTextView;
    private PlaybackImageView mSingerCoverImageView;
    private View mSongLoveViewContainer;
    private RemoteImageView mSingerSmallImageView;
    private LoadListView mAlbumSongListView;
    private PlaybackSongAdapter mAdapter;
    private ProgressBar mWaitingBar;
    private ImageView mSongLoveImageView;
    /**
     * Fallback artist label, read once from resources in the constructor and used only to build
     * the small artist image key when the song has no artist.
     */
    private final String mUnknowArtist;
    
    /**
     * Set to true when the lyric page is wired; setLyricAccessable compares its previous value
     * with the new one to decide whether to stop or start the refresh message.
     */
    private boolean isLyricAccessable;// 可以访问歌词显示
    private boolean isLyricDrawable;// 是否在当前可视界面(仅针对歌词)
    private LrcView mLyricDisplayView;
    /**
     * One flag per page, sized from the view list at construction; a flag is true once InitView
     * has wired that page and false again after destroyItem.
     */
    private List<Boolean> mInitFlag;
    /**
     * Rebuilt on every cover click; getPopupWindow hands out whichever popup was built last.
     */
    private DefaultPopupWindow mDefaultPopupWindow;
    private LoveOnClickCallback mLoveCallback;
    
    
    /**
     * All flags start false, so the first instantiateItem or updateUI for each page runs InitView.
     * The flag count is fixed here from the list size and does not follow later changes to the
     * list.
     */
    public PlaybackSlidePagerAdapter(CPMediaPlaybackActivity activity, List<View> viewlist) {
        this.mViews = viewlist;
        this.mActivity = activity;
        mUnknowArtist = mActivity.getResources().getString(R.string.unknown_artist_name);
        mInitFlag = new ArrayList<Boolean>(viewlist.size());
        for(int i=0;i<viewlist.size();i++){
            mInitFlag.add(false);
        }
    }
    
    @Override
    public int getCount() {
        // A null view list yields zero pages, so the pager shows nothing.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as its key, so a plain identity comparison
        // is enough.
        return arg0 == arg1;
    }
    
    /** 
     * PagerAdapter实现对应的方法来实现动态加载以及销毁view
     *
    */ 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing the flag makes the next instantiateItem for this page run InitView again, which
        // looks up the child views and sets the listeners anew.
        container.removeView(mViews.get(position));
        setViewInited(position, false);
    }

    @Override
    public int getItemPosition(Object object) {
        // The PagerAdapter default answers POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages where they are instead of recreating them.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The prebuilt page view is attached as is; nothing is inflated here.
        container.addView(mViews.get(position));
        if(!isViewInited(position)){
            InitView(position);
            setViewInited(position,true);
        }
        return mViews.get(position);
    }
    
    /**
     * 
     * isViewInited. 
     * @param postion  加载的view 的索引是否被初始化
     * @return
     *
     */ 
    private boolean isViewInited(int postion){
        // The index is taken modulo the flag count, e.g. position 4 with three flags reads flag 1.
        return mInitFlag.get(postion%mInitFlag.size());
    }
    
    /**
     * 
     * setViewInited. 
     * @param postion  标记对应的view是否已初始化
     * @param init
     *
     */ 
    private void setViewInited(int postion, boolean init){
        // Writes the flag at the given position directly, without the modulo used when reading.
        mInitFlag.set(postion, init); 
    } 
    
    /**
     * 
     * InitView. 
     * @param position  初始化对应的view
     *
     */ 
    private void InitView(int position){
        // Only positions 0, 1 and 2 wire anything; any other position leaves the page as it is.
        View v = mViews.get(position);
        if(position == 0){//第一页加载的view为歌曲信息对应的
            mSingerTextView = (TextView)v.findViewById(R.id.playback_singerinfo_singertitle);
            mSongTextView  = (TextView)v.findViewById(R.id.playback_singerinfo_songtitle);
            mSingerSmallImageView = (RemoteImageView)v.findViewById(R.id.playback_singer_image);
            mAlbumSongListView = (LoadListView)v.findViewById(R.id.playback_songlist);
            ((TextView)v.findViewById(R.id.common_tagview_title)).setText(R.string.playback_songs_samealbum);
            // The list starts empty (null data) and is filled later by onGetMusic once the
            // same-album query answers.
            mAdapter = new PlaybackSongAdapter(mActivity, null);
            mAlbumSongListView.setAdapter(mAdapter);
            mAlbumSongListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mAdapter != null) {
                        List<Music> list = mAdapter.getListData();
                        if (list != null) {
                            // Here position is the tapped row, not the page index; the whole shown
                            // list is queued and playback starts at that row.
                            PlayUtils.playAll(mActivity, list, position);
                        }
                    }

                }
            });
            // Cached so getWaitingBarView can return it without another lookup.
            mWaitingBar = (ProgressBar)v.findViewById(R.id.progressBar_wait);

        }else if(position == 1){//第二页加载的view为歌曲封面对应的
            mSingerCoverImageView = (PlaybackImageView)v.findViewById(R.id.playback_singer_bigimage);
            mSingerCoverImageView.setDefaultImage(R.drawable.mmmusic_album_unknow);
            // The cover view loads its own image through MusicImageUrlFetch and passes it on to
            // the activity's background image view.
            mSingerCoverImageView.setImageFetcher(new MusicImageUrlFetch(mActivity));
            mSingerCoverImageView.setBlurrImageView(mActivity.getBackgroundImageView());
            // The cover view's auto-download switch comes from a stored boolean setting read once
            // at wiring time.
            mSingerCoverImageView.setSettingAutoDownloadPic(DatabaseUtils.getBooleanSetting(mActivity, 12));
            
            // The cover has no id case in onClick, so its clicks fall to the default branch, which
            // opens the popup menu.
            mSingerCoverImageView.setOnClickListener(this);
            mSongLoveImageView = (ImageView)v.findViewById(R.id.playback_add_love);
            mSongLoveViewContainer = v.findViewById(R.id.playback_add_lovecontainer);
            mSongLoveImageView.setOnClickListener(this);
            // Both the love icon and its larger container reach the same love case in onClick.
            mSongLoveViewContainer.setOnClickListener(this);
            
        }else if(position == 2){//第三页加载的view为歌词对应的
            mLyricDisplayView = (LrcView) v.findViewById(R.id.playback_lyric_text);							
            mLyricDisplayView.setOnSeekToListener(onLrcSeekToListener);
            mLyricDisplayView.setOnLrcClickListener(onLrcClickListener);
            mLyricDisplayView.reset();
            // Wiring the lyric page marks lyrics accessible, which setLyricAccessable later reads.
            isLyricAccessable = true;
        }
    }
    
    /**
     * 
     * updateUI. 更新页面对应的UI
     * @param m
     *
     */ 
    public void updateUI(Music m){
        if(m == null){
            CoolLog.e(TAG, "updateUI music is nul");
            return;
        }
        // Wires every page, even ones the ViewPager has not created yet, so the cached view fields
        // used by the three updates below are set. E.g. with only page 0 created, pages 1 and 2
        // are wired here.
        for(int i=0;i<getCount();i++){//刷新UI之前对view进行初始化，加载过的view，不会再加载一次
            if(!isViewInited(i)){
                InitView(i);
                setViewInited(i,true);
            }
        }
        // Order matters: updateInfoSongUI compares the cover's tag with m before updateImageUI
        // retags the cover, so the small image reuses the cover bitmap only when the same song is
        // pushed a second time.
        updateInfoUI(m);
        updateImageUI(m);
        updateLyricUI(m);
    }
    /**
     * 
     * updateInfoUI. 更新歌曲信息页面
     * @param m
     *
     */ 
    public void updateInfoUI(Music m){
        // The song text and small image update at once; the album list follows asynchronously.
        updateInfoSongUI(m);
        updateInfoListUI(m);
    }
    
    /**
     * 
     * updateInfoListUI.更新歌曲相关UI信息
     * @param m
     *
     */ 
    public void updateInfoListUI(Music m) {
        if(m == null){
            CoolLog.e(TAG, "updateUI music is nul");
            return;
        }
        // With a network the query answers through onGetMusic on this adapter; without one the
        // list is cleared at once by passing null.
        if (SystemDataUtils.hasNetWork(mActivity)) {
            QueryLogic.getMusicSameAlbum(mActivity, m, this);
        } else {
            onGetMusic(null);
        }
    }
    
    /**
     * Lazy getters for page 0 and page 1 children: return the cached field, or look the view up
     * directly without setting any listener, so they work before InitView has run.
     */
    private ProgressBar getWaitingBarView(){
        if(mWaitingBar != null) {  
            return  mWaitingBar;
        }
        mWaitingBar = (ProgressBar)mViews.get(0).findViewById(R.id.progressBar_wait);
        return mWaitingBar;
    }
    
    private TextView getSingerTextView(){
        if(mSingerTextView != null) {  
            return  mSingerTextView;
        }
        mSingerTextView = (TextView)mViews.get(0).findViewById(R.id.playback_singerinfo_singertitle);
        return mSingerTextView;
    }
    
    private TextView getSongTextView(){
        if(mSongTextView != null) {  
            return  mSongTextView;
        }
        mSongTextView = (TextView)mViews.get(0).findViewById(R.id.playback_singerinfo_songtitle);
        return mSongTextView;
    }
    
    /**
     * 
     * updateInfoSongUI. 更新歌曲基本信息UI
     * @param m
     *
     */ 
    public void updateInfoSongUI(Music m) {
        // A null song falls back to the names the playback helper reports for the current track
        // and leaves the small image unchanged.
        if(m == null){//为空时只显示歌手和歌曲信息
            CoolLog.e(TAG, "updateInfoSongUI music is null get info from service");
            getSingerTextView().setText(DatabaseUtils.getCheckedArtistName(mActivity, mActivity.getPlaybackUtils().getCurrentArtistName()));
            getSongTextView().setText(DatabaseUtils.getCheckedTrackName(mActivity, mActivity.getPlaybackUtils().getCurrentTrackName()));
			return;
        }
        // The fallback artist only feeds the artist image key below; the text view gets the raw
        // m.mArtist through getCheckedArtistName.
        String artist = m.mArtist;
        if (TextUtils.isEmpty(artist)) {
            artist = mUnknowArtist;
        }
        //判断当前界面显示是否请求音乐是否一致
        getSingerTextView().setText(DatabaseUtils.getCheckedArtistName(mActivity,m.mArtist));
        getSongTextView().setText(DatabaseUtils.getCheckedTrackName(mActivity, m.mTitle));
        Object tag = getSingerCoverImageView().getTag();
        // The tag is the Music last given to updateImageUI, so a match means the big cover already
        // shows this song.
        if (tag instanceof Music && PlaybackUtils.musicEquals((Music)tag, m)) {
            // Dropping and re-enabling the cache forces a fresh capture of what the cover
            // currently draws; the bitmap can still be null, in which case the normal image
            // loading below runs.
            mSingerCoverImageView.destroyDrawingCache();
            mSingerCoverImageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = mSingerCoverImageView.getDrawingCache();
            if (bitmap != null) {
                getSingerSmallImageView().setImageBitmap(bitmap); // 将封面图片的缓存作为底部图片使用。
                return;// 不需要再次刷新
            }
        }

        // BottomImageUrlFetch resolves a local image path for the song; a valid path is shown
        // through a file-scheme URI, otherwise an artist image key is used.
        BottomImageUrlFetch fetch = new BottomImageUrlFetch(mActivity);
        fetch.setMusic(m);
        String filepath = fetch.getLocalImageData();
        if (DatabaseUtils.isFilePathValid(filepath)) {
            BasicImageManager.getInstance()
                .displayImage(ImageDownloader.Scheme.FILE + "://" + filepath, getSingerSmallImageView());
        } else {
            // Packs artist name, artist id and the small-artist scheme into one key that
            // displayArtistImage understands.
            String artistInfo = BasicImageManager.artistCompress(artist, m.mArtistId,
                    BasicImageManager.Scheme.ARTISTSMALL);
            BasicImageManager.getInstance().displayArtistImage(artistInfo, getSingerSmallImageView());
            CoolLog.e(TAG, "singer small display:" + artistInfo);
        }
    }
    
    /**
     * Either this getter or getSingerCoverImageView fills both page 1 fields at once from the same
     * lookup.
     */
    private ImageView getSongLoveImageView(){
        if(mSongLoveImageView != null) {  
            return mSongLoveImageView;
        }
        mSingerCoverImageView = (PlaybackImageView)mViews.get(1).findViewById(R.id.playback_singer_bigimage);
        mSongLoveImageView = (ImageView)mViews.get(1).findViewById(R.id.playback_add_love);
        return mSongLoveImageView;
    }
    
    private PlaybackImageView getSingerCoverImageView(){
        if(mSingerCoverImageView != null) {  
            return mSingerCoverImageView;
        }
        mSingerCoverImageView = (PlaybackImageView)mViews.get(1).findViewById(R.id.playback_singer_bigimage);
        mSongLoveImageView = (ImageView)mViews.get(1).findViewById(R.id.playback_add_love);
        return mSingerCoverImageView;
    }
    
    private RemoteImageView getSingerSmallImageView(){
        if(mSingerSmallImageView != null) {  
            return mSingerSmallImageView;
        }
        mSingerSmallImageView = (RemoteImageView)mViews.get(0).findViewById(R.id.playback_singer_image);
        return mSingerSmallImageView;
    }
    
    /**
     * 
     * updateImageUI. 更新歌曲封面相关UI信息
     * @param m
     *
     */ 
    public void updateImageUI(Music m) {
        if(m == null){
            CoolLog.e(TAG, "updateUI music is nul");
            return;
        }
        // The tag set here lets a later updateInfoSongUI for the same song reuse the cover bitmap
        // instead of loading the small image again.
        getSingerCoverImageView().setImageMusic(m);// 更新封面图片数据
            getSingerCoverImageView().setTag(m);
        // Non-local songs always count as music; a local YLMusic counts only when mIsMusic is 1,
        // e.g. 0 hides the love controls.
        boolean isMusic = true;
        if (PlaybackUtils.isNativeSong(m)) {
            YLMusic nativeMusic = (YLMusic) m;
            if (nativeMusic.mIsMusic == 1) {
                isMusic = true;
            } else {
                isMusic = false;
            }
        }
        if(isMusic){
            // mSongLoveViewContainer is set only by InitView(1), so this branch needs page 1 wired
            // first, as updateUI ensures.
            mSongLoveImageView.setVisibility(View.VISIBLE);
            mSongLoveViewContainer.setVisibility(View.VISIBLE);
            // Selected means the song is already in the love playlist, whose id is
            // MediaApplication.LOVEPLAYLIST.
            mSongLoveImageView.setSelected(DatabaseUtils.isInPlaylist(mActivity, m, Long.valueOf(MediaApplication.LOVEPLAYLIST)));
        }else{
            mSongLoveImageView.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the controls' space in the layout.
            mSongLoveViewContainer.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 
     * getLyricDisplayView. 获取歌词显示UI控件
     *
     */ 
    public void getLyricDisplayView(){
        // Returns nothing despite its name: it lazily wires the lyric view the same way
        // InitView(2) does, and does nothing once the view is set.
        if(mLyricDisplayView != null){
            return ;
        }
        mLyricDisplayView = (LrcView) mViews.get(2).findViewById(R.id.playback_lyric_text);                         
        mLyricDisplayView.setOnSeekToListener(onLrcSeekToListener);
        mLyricDisplayView.setOnLrcClickListener(onLrcClickListener);
        mLyricDisplayView.reset();
        isLyricAccessable = true;
    }
    
    /**
     * 
     * updateLyricUI. 更新歌词UI
     * @param m
     *
     */ 
    public void updateLyricUI(Music m){
        if(m == null){
            CoolLog.e(TAG, "updateUI music is nul");
            return;
        }
        getLyricDisplayView();
        // getLyricDisplayView has just ensured mLyricDisplayView is set, so this call is reached
        // only with a wired lyric view.
        mLyricDisplayView.setLrcMusic(m);
    }
    
    /**
     * Hands the lyric seek listener to a seek bar elsewhere; its progress moves the lyrics only
     * while isLyricDrawable is true.
     */
    public SeekBar.OnSeekBarChangeListener getLyricSeekBarListener(){
        return onLrcSeekBarChangeListener;
    }
    
    /** 
     * set Lyric open and close
     *
    */
    public void setLyricAccessable(boolean bLyricAccessable){
        // true to false stops the refresh; any call with true posts it again, even when already
        // true; false to false changes nothing but the field.
        if((isLyricAccessable == true) && (bLyricAccessable == false)){
            stopRefresh();
        }else if(bLyricAccessable == true){
            startRefresh();
        }
        
        isLyricAccessable = bLyricAccessable;
    }
    
    /**
     * 
     * istLyricAccessable. 
     * @return
     *
     */ 
    public boolean istLyricAccessable(){
        return isLyricAccessable;
    }
    
    private void startRefresh() {
        // Posts message code 263 on the activity handler with no delay; stopRefresh removes
        // pending messages with the same code.
        mActivity.getHandler().sendEmptyMessageDelayed(263, 0);
    }
    
    private void stopRefresh(){
        // Only removes when a message with that code is queued.
        if(mActivity.getHandler().hasMessages(263)){
            mActivity.getHandler().removeMessages(263);
        }
    }
    
    /**
     * 
     * setLyricDrawable. 
     * @param bDrawable
     *
     */ 
    public void setLyricDrawable(boolean bDrawable){
        // Read by onLrcSeekBarChangeListener to decide whether seek bar progress should move the
        // lyrics.
        isLyricDrawable = bDrawable;
    }
    
    /**
     * 
     * istLyricDrawable. 
     * @return
     *
     */ 
    public boolean istLyricDrawable(){
        return isLyricDrawable;
    }
    
    public void setLoveSelected(boolean selected){
        // The getter looks the icon up from page 1 when it is not cached yet, so this works before
        // the page is created.
        if(getSongLoveImageView() != null){
            getSongLoveImageView().setSelected(selected);
        }
    }

    @Override
    public void onGetMusic(List<Music> list) {
        // mAdapter exists only after page 0 is wired; results arriving earlier are dropped. A null
        // or empty list both clear the adapter with null.
        if (mAdapter != null) {
            if (list == null || list.size() == 0) {
                mAdapter.changeData(null);
            } else {
                mAdapter.changeData(list);
            }
        }
    }
    
    /**
     * Acts only while the activity reports the popup as shown. Every progress change writes
     * STREAM_MUSIC with flags 0, so no system volume panel appears. On release the bar is reset to
     * the real stream volume, so it shows what the audio system actually applied.
     */
    private SeekBar.OnSeekBarChangeListener mSeekVolumeListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar view) {
            if (view == null) {
                return;
            }
            if (mActivity.getAudioManager() == null) {
                return;
            }
            if (mActivity.isPopMenuShow()) {
                view.setProgress(mActivity.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mActivity.getAudioManager() == null) {
                return;
            }
            if (mActivity.isPopMenuShow()) {
                mActivity.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }
    };
    
    /**
     * Only key-down events for volume up and down are passed to the activity's onKeyDown, whose
     * result reports whether they were consumed; every other key returns false and is left to the
     * default handling.
     */
    private View.OnKeyListener mVolumeKeyListener = new View.OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return mActivity.onKeyDown(keyCode, event);
                }
            }
            return false;
        }
    };
    
    private LrcView.OnSeekToListener onLrcSeekToListener = new LrcView.OnSeekToListener() {
        
        @Override
        public void onSeekTo(int position) {
        }
    };
    
    /**
     * Acts only when the lyric view reports a failed load: it marks the view for reload and posts
     * message code 266 on the activity handler after 500 ms.
     */
    private LrcView.OnLrcClickListener onLrcClickListener = new LrcView.OnLrcClickListener() {
        
        @Override
        public void onClick(LrcView mLrcView) {
            CoolLog.d(TAG,"LrcView is clicked");
            if (mLrcView != null) {
                boolean isFailure = mLrcView.isLyricFailure();
                if (isFailure) {
                    if (mActivity != null) {
                        mLrcView.setReloadLyric();
                        mActivity.getHandler().sendEmptyMessageDelayed(266, 500);
                    }
                }
            }
        }
    };
    
    private SeekBar.OnSeekBarChangeListener onLrcSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Lyrics are moved only while marked drawable; fromUser is passed through so the lyric
            // view can tell a drag from a playback update.
            if(isLyricDrawable){
                getLyricDisplayView();
                mLyricDisplayView.seekTo(progress, true, fromUser);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.playback_add_lovecontainer: // 喜欢
            case R.id.playback_add_love: // 喜欢
                if (mLoveCallback != null) {
                    // Passes the icon's selected state as it is at the tap; this method itself
                    // does not toggle it.
                    mLoveCallback.onLoveClick(getSongLoveImageView().isSelected());
                }
                break;
            default:
                // Among the shown listeners only the cover reaches this branch; with no current
                // song, only a toast is shown.
                final Music musicItem = mActivity.getPlaybackUtils().obtainCurrentMusic();
                if (musicItem != null) {
                    View mView = LayoutInflater.from(mActivity).inflate(R.layout.mmmusic_default_popup, null);
                    // Dismissing the old popup runs its dismiss listener, which clears the
                    // activity's popup flag until the new popup sets it again below.
                    if (mDefaultPopupWindow != null && mDefaultPopupWindow.isShowing()) {
                        mDefaultPopupWindow.dismiss();
                    }
                    mDefaultPopupWindow = new DefaultPopupWindow(mActivity, mView);
                    // After dismissal the activity no longer reports the popup as shown, so
                    // mSeekVolumeListener stops changing the volume.
                    mDefaultPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        
                        @Override
                        public void onDismiss() {
                            mActivity.setPopMenuShow(false);
                            mActivity.setVolumnSeekBar(null);
                        }
                    });
                    // Download is offered only for non-local songs; the callback checks again the
                    // object that showMenu passes, which is musicItem.
                    if (!PlaybackUtils.isNativeSong(musicItem)) {
                        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_download,
                                R.drawable.mmmusic_more_download_pressed, R.string.mmmusic_more_download,
                                new DefaultMenuCallback() {
                                    public void iCMenuItemClick(View mView, Object object, int showPosition) {
                                        if (object != null && object instanceof Music) {
                                            if (PlaybackUtils.isNativeSong((Music)object)) {
                                                PlaybackUtils.showTextToast(mActivity, mActivity.getResources()
                                                        .getString(R.string.can_not_download_local));
                                            }
                                            else {
                                                if (mDefaultPopupWindow != null) {
                                                    mDefaultPopupWindow.dismiss();
                                                }
                                                Music m = (Music)object;
                                                LocalUtil.download(mActivity, m);
                                            }
                                        }
                                        else {
                                            PlaybackUtils.showTextToast(mActivity, mActivity.getResources()
                                                    .getString(R.string.can_not_download));
                                        }
                                        // Counted on every tap, including taps that only show a
                                        // refusal toast.
                                        StatisticUtils.StatisticCount(mActivity,
                                                "count_Function_PopupWindow", "download", false);
                                    }
                                });
                    }
                    // Adding to a playlist is offered for every song, local or online.
                    mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_add,
                            R.drawable.mmmusic_more_add_pressed, R.string.mmmusic_more_add, new DefaultMenuCallback() {
                                public void iCMenuItemClick(View mView, Object object, int showPosition) {
                                    if (object != null && object instanceof Music) {//SD卡音乐和下载音乐都能添加到播放列表
                                        if(mDefaultPopupWindow != null){
                                            mDefaultPopupWindow.dismiss();
                                        }
                                        Music m = (Music)object;
                                        LocalUtil.addtoPlaylistDialog(mActivity, m);
                                        
                                    }else{
                                        PlaybackUtils.showTextToast(mActivity, mActivity.getResources().getString(
                                                R.string.can_not_add));
                                    }
                                    StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
                                            "add", false);
                                }
                            });
                    // Ringtone setting is offered only for local songs, which the callback casts
                    // to YLMusic, as updateImageUI does, to read mFileUrl.
                    if (PlaybackUtils.isNativeSong(musicItem)) {//铃声设置只能是SD卡上的歌曲
                        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more__bell,
                                R.drawable.mmmusic_more__bell_pressed, R.string.mmmusic_more_bell,
                                new DefaultMenuCallback() {
                                    public void iCMenuItemClick(View mView, Object object, int showPosition) {
                                        if (object != null && object instanceof Music) {
                                            if(!PlaybackUtils.isNativeSong((Music)object)){
                                                PlaybackUtils.showTextToast(mActivity, mActivity.getResources().getString(R.string.can_not_set_online_music));
                                            }else{
                                                if(mDefaultPopupWindow != null){
                                                    mDefaultPopupWindow.dismiss();
                                                }
                                                YLMusic m = (YLMusic)object;
                                                LocalUtil.setRindDialog(mActivity,m.mFileUrl, null); 
                                            }
                                        } else {
                                            PlaybackUtils.showTextToast(mActivity, mActivity.getResources().getString(
                                                    R.string.can_not_set_ringtone));
                                        }
                                        StatisticUtils.StatisticCount(mActivity, "count_Function_PopupWindow",
                                                "ring", false);
                                    }
                                });
                    }
                    if (PlaybackUtils.isNativeSong(musicItem)) {//删除的时候只能为本地的SD卡音乐
                        mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_delete,
                                R.drawable.mmmusic_more_delete_pressed, R.string.mmmusic_more_delete,
                                new DefaultMenuCallback() {
                                    public void iCMenuItemClick(View mView, Object object, int showPosition) {
                                        if (object != null && object instanceof Music) {
                                            if(!PlaybackUtils.isNativeSong((Music)object)){
                                                PlaybackUtils.showTextToast(mActivity, mActivity.getResources().getString(R.string.can_not_delete_online_music));
                                            }else{
                                                if(mDefaultPopupWindow != null){
                                                    mDefaultPopupWindow.dismiss();
                                                }
                                                YLMusic m = (YLMusic)object;
                                                // Deletion takes an array of ids; here it holds just
                                                // the current song's ID.
                                                long[] idlist = new long[] {
                                                        m.ID
                                                };
                                                
                                                LocalUtil.deleteDialog(mActivity, idlist, null); 
                                            }
                                        }else{
                                            PlaybackUtils.showTextToast(mActivity, mActivity.getString(R.string.can_not_delete_it));
                                        }
                                    }
                                });
                    }

                    // The volume key listener lets volume keys pressed while the popup has focus
                    // still reach the activity.
                    mDefaultPopupWindow.addSeekBar(mVolumeKeyListener);
                    if (!mDefaultPopupWindow.isShowing()) {
                        mDefaultPopupWindow.showMenu(view, musicItem, 0);
                    }
                    // Set after showing so mSeekVolumeListener starts acting on volume only once
                    // the popup is up.
                    mActivity.setPopMenuShow(true);
                    SeekBar mSeekVolume = mDefaultPopupWindow.getVolumnSeekBar();
                    mActivity.setVolumnSeekBar(mSeekVolume);
                    AudioManager mAudioManager = mActivity.getAudioManager();
                    // Max and progress are set before the change listener is attached, so this
                    // first setProgress never writes the volume back.
                    mSeekVolume.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    mSeekVolume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    mSeekVolume.setOnSeekBarChangeListener(mSeekVolumeListener);
                    // getSceneMode runs its reflection on every touch event, including moves; any
                    // mode other than 3 or 5, including the -1 failure value, returns false and
                    // lets the seek bar handle the touch.
                    mSeekVolume.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View arg0, MotionEvent event) {
                            int mSceneModeType = getSceneMode(mActivity); 
                            if (mSceneModeType == 3) {//会议模式
                                // 会议模式下按下时提示用户，并且不响应拖动
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    PlaybackUtils.showTextToast(mActivity, mActivity.getString(R.string.meeting_mode));
                                }
                                // Returning true consumes the whole gesture, so the bar never
                                // moves; the toast appears once per press.
                                return true;
                            }else if(mSceneModeType == 5) {//静音模式
                                // 静音模式下按下时提示用户，并且不响应拖动
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    PlaybackUtils.showTextToast(mActivity, mActivity.getString(R.string.str_silence_mode));
                                }
                                return true;
                            }
                            return false;
                        }
                    });

                } else {
                    PlaybackUtils.showTextToast(mActivity, mActivity.getString(R.string.can_not_show_menu));
                }
        }
        
    }
    
    /**
     * 
     * getPopupWindow. 获取popwindow
     * @return  返回目前加载的popwindow
     *
     */ 
    public DefaultPopupWindow getPopupWindow(){
        return mDefaultPopupWindow;
    }
    

    /**
     * Loads a system class by name through reflection, builds it with the Context, calls its
     * no-argument getCurrentModel and unboxes the Integer. Returns -1 when the class, the
     * constructor or the method is missing or the call throws; each exception is only printed.
     * E.g. a device reporting mode 3 yields 3, which the seek bar touch listener treats as
     * blocking.
     */
    private int getSceneMode(Context mContext) {
        Class<?> testclass = null;
        int result = -1;
        Constructor cons = null;
        Object manager = null;
        Method testmethod = null;
        try {
            testclass = Class
                    .forName("com.yulong.android.server.systeminterface.SystemManager");
            if (testclass == null) {
                CoolLog.d(TAG, "testclass is null");
                return result;
            }
            try {
                // A missing constructor leaves cons null, and the next check returns -1.
                cons = testclass.getConstructor(Context.class);// 获得构造函数
            } catch (NoSuchMethodException e3) {
                e3.printStackTrace();
            }
            if (cons == null) {
                CoolLog.e(TAG, "cons is null");
                return result;
            }
            try {
                manager = cons.newInstance(mContext);// 实例化对象
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                CoolLog.e(TAG, "getMethod...");
                // The method is looked up even if construction failed above, in which case manager
                // is still null.
                testmethod = testclass.getMethod("getCurrentModel");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (testmethod != null) {
                try {
                    result = (Integer) testmethod.invoke(manager);
                    CoolLog.e(TAG, "result:" + result);
                    // Returns as soon as the call succeeds; any exception during invoke falls
                    // through to the final -1.
                    return result;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            CoolLog.e(TAG, "getMethod -1");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        return result;
    }
    
    /**
     * Receives the love icon's selected state as it was at the moment of the tap.
     */
    public interface LoveOnClickCallback{
        
        public void onLoveClick(boolean value);
    }

    /**
     * Keeps a single listener that replaces any earlier one; passing null makes love taps do
     * nothing.
     */
    public void setLoveListener(LoveOnClickCallback listener) {
        mLoveCallback = listener;
    }
    
    

}
