/*
 * Drives a now-playing bottom bar. The static updateNowPlayingBottomBar binds the title, artist,
 * album art and the prev, play/pause and next buttons to the playback service. An instance owns a
 * Handler that keeps the bar's ProgressBar current. onPlayMetaChanged and onPlayStatusChanged post
 * messages 31 and 30. Both rebind the bar and restart a self-rescheduling message 2, which writes
 * the played position and the cache percent on a 0–1000 scale every 500 ms. setViewAccessable
 * starts or stops that loop.
 */
package com.miraro.music.onlinemusic.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.view.PlaybackImageView;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;

import java.util.List;

public class BottomViewUtils {
	private Activity mActivity;
	/**
	 * When true, the secondary progress shows the cache percent, and the tick loop keeps running
	 * until it reaches 1000, even while paused.
	 */
	private boolean isShowCachePercent = false;
	private static final int RefreshDelayed = 500;
	private boolean isPlaying = false;
	private View bottomView;
	public ProgressBar progress;
	private boolean isViewAccessable;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object; every progress write happens there.
	 */
	Handler refreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// playing track changed: refresh the whole bar
				case 31:
					BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, true);
					progress.setMax(1000);
					progress.setSecondaryProgress(0);
					if(MusicUtils.sService != null){
						try {
							// Online playback shows the cache. If the service is missing or the
							// call fails, the cache display is turned on anyway.
							isShowCachePercent = MusicUtils.sService.isOnline();
						} catch (RemoteException e1) {
							e1.printStackTrace();
							isShowCachePercent = true;
						}
					} else {
						isShowCachePercent = true;
					}
					// The 1000L makes the product a long so it cannot overflow int: a position of
					// 30000 with a duration of 120000 gives 250.
					if(isShowCachePercent && !SystemDataUtils.canSurfNetwork(mActivity)) {
						int duration = (int) PlayUtils.getDuration();
						if(duration != 0) {
							progress.setProgress((int) (PlayUtils.getPosition() * 1000L / duration));
						} else {
							progress.setProgress(0);
						}
					}
					isPlaying = MusicUtils.isPlaying();
					startRefresh();
					break;
				// play state changed: refresh buttons only
				case 30:
					BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, false);
					isPlaying = MusicUtils.isPlaying();
					startRefresh();
					break;
				// periodic progress refresh
				case 2:
					// Drops any queued tick so that only one loop is ever pending.
					if (hasMessages(2)) {
						removeMessages(2);
					}
					if (isPlaying) {
						int duration = (int) PlayUtils.getDuration();
						if (duration != 0) {
							progress.setProgress((int) (PlayUtils.getPosition() * 1000L / duration));
						} else {
							progress.setProgress(0);
						}
					}
					// The loop keeps going while the cache is below full; after that, only while
					// the view is accessible and playing. Otherwise it ends until startRefresh
					// posts a new tick.
					if (isShowCachePercent && (progress.getSecondaryProgress() < 1000)) {
						// The cache percent runs 0–100 and is scaled by ten, so 45% gives 450 and
						// 100% gives 1000, which ends the cache condition.
						progress.setSecondaryProgress(PlayUtils.getCachePercent() * 10);
						sendEmptyMessageDelayed(2, RefreshDelayed);
					} else {
						if (isViewAccessable && isPlaying) {
							sendEmptyMessageDelayed(2, RefreshDelayed);
						} else {
							if (hasMessages(2)) {
								removeMessages(2);
							}
						}
					}
					break;
				default:
					break;
			}
		};
	};

	/**
	 * With a null bottomView nothing is set up and progress stays null. Otherwise progress is
	 * seeded from the current position, and the secondary progress starts at 0.
	 */
	public BottomViewUtils(Activity mActivity, View bottomView) {
		super();
		this.mActivity = mActivity;
		if(bottomView != null) {
			this.bottomView = bottomView;
			progress = (ProgressBar) bottomView.findViewById(R.id.mmmusic_bottom_progress);
			progress.setMax(1000);
			int duration =(int) PlayUtils.getDuration();
			if (duration != 0) {
				progress.setProgress((int) (PlayUtils.getPosition() * 1000L / duration));
			} else {
				progress.setProgress(0);
			}
			progress.setSecondaryProgress(0);
		}
	}

	public void onPlayMetaChanged() {
		refreshHandler.sendEmptyMessage(31);
	}

	public void onPlayStatusChanged() {
		refreshHandler.sendEmptyMessage(30);
	}
	/**
	 * Only a change from accessible to not accessible stops the loop; any true value restarts it.
	 * The field is stored last so the check sees the old value.
	 */
	public void setViewAccessable(boolean isViewAccessable) {
		if (this.isViewAccessable && !isViewAccessable) {
			stopRefresh();
		} else if (isViewAccessable) {
			startRefresh();
		}
		this.isViewAccessable = isViewAccessable;
	}
	/**
	 * Cancels first, so repeated calls never stack two loops. It then posts an immediate tick only
	 * if playing or if the cache is still filling.
	 */
	private void startRefresh() {
		stopRefresh();
		if (isPlaying || ((isShowCachePercent && (progress.getSecondaryProgress() < 1000)))) {
			refreshHandler.sendEmptyMessageDelayed(2, 0);
		}
	}

	private void stopRefresh() {
		if (refreshHandler.hasMessages(2)) {
			refreshHandler.removeMessages(2);
		}
	}

	/**
	 * Does nothing without a view or the service. Click listeners are replaced on each call and
	 * read sService at click time. isMsgUpdateAll also reloads the album art, which only track
	 * changes request.
	 */
	public static void updateNowPlayingBottomBar(final Activity activity, View bottomView, boolean isMsgUpdateAll) {
		if(bottomView != null && MusicUtils.sService != null) {
			final ImageView mPrevBtn = (ImageView) bottomView.findViewById(R.id.mmmusic_bottom_pre_song);
			final ImageView mNextBtn = (ImageView) bottomView.findViewById(R.id.mmmusic_bottom_next_song);
			final ImageView mPlayPauseBtn = (ImageView) bottomView.findViewById(R.id.mmmusic_bottom_play_pause_song);
			final PlaybackImageView mAlbumView = (PlaybackImageView) bottomView.findViewById(R.id.mmmusic_bottom_album);
			mAlbumView.setDefaultImage(R.drawable.albumart_mp_unknown);
			mAlbumView.setImageFetcher(new BottomImageUrlFetch(activity));
			mAlbumView.setSettingAutoDownloadPic(true);
			final ProgressBar progress = (ProgressBar) bottomView.findViewById(R.id.mmmusic_bottom_progress);
			final TextView mTitle = (TextView) bottomView.findViewById(R.id.mmmusic_bottom_song_name);
			final TextView mArtist = (TextView) bottomView.findViewById(R.id.mmmusic_bottom_singer_name);
			try {
				if(MusicUtils.sService == null){
					return;
				}
				// A zero duration means no usable position, so the bar is reset.
				if (MusicUtils.sService.duration() == 0)
					progress.setProgress(0);
				if (MusicUtils.sService.isPlaying()) {
					mPlayPauseBtn.setImageResource(R.drawable.mmmusic_bottom_bar_pause_bg);
				} else {
					mPlayPauseBtn.setImageResource(R.drawable.mmmusic_bottom_bar_play_bg);
				}
				mPlayPauseBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MusicUtils.sService == null) {
							return;
						}
						try {
							// With no playing list it starts playback through PlayUtils instead of
							// toggling. The icon is then set from whatever state results.
							if (MusicUtils.sService.getPlayingList() == null) {
								PlayUtils.play(activity);
							} else {
								if (MusicUtils.sService.isPlaying()) {
									MusicUtils.sService.pause();
								} else {
									MusicUtils.sService.play();
								}
							}
							if (MusicUtils.sService.isPlaying()) {
								mPlayPauseBtn.setImageResource(R.drawable.mmmusic_bottom_bar_pause_bg);
							} else {
								mPlayPauseBtn.setImageResource(R.drawable.mmmusic_bottom_bar_play_bg);
							}
						} catch (RemoteException ex) {
							ex.printStackTrace();
							return;
						}
						
					}
				});
				mNextBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (MusicUtils.sService != null) {
								MusicUtils.sService.next();
							}
						} catch (RemoteException ex) {
							ex.printStackTrace();
						}
					}
				});
				mPrevBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (MusicUtils.sService != null) {
								MusicUtils.sService.prev();
							}
						} catch (RemoteException ex) {
							ex.printStackTrace();
						}
						
					}
				});
				String singerName;
				String songName;
				// Title, artist and the open-player handlers are set only when a track is loaded
				// (audio id not -1) and it has a name; otherwise the previous text stays.
				if (MusicUtils.sService != null && MusicUtils.sService.getAudioId() != -1 && MusicUtils.sService.getTrackName()!= null) {
					singerName = MusicUtils.sService.getArtistName();
					songName = MusicUtils.sService.getTrackName();
					mTitle.setText(songName);
					mArtist.setText(DatabaseUtils.getCheckedArtistName(activity,singerName));
					LinearLayout bottomLayerInfo = (LinearLayout) bottomView.findViewById(R.id.mmmusic_layer_now_playing_panel_info_basic);
					View.OnClickListener nowPlayingPageListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.requestFocus();
							try {
								// The audio id is checked again at click time, so the playback
								// screen opens only while a track is still loaded.
								if (MusicUtils.sService != null && MusicUtils.sService.getAudioId() != -1) {
									Intent intent = new Intent(activity, CPMediaPlaybackActivity.class);
									activity.startActivity(intent);
									activity.overridePendingTransition(R.anim.mmmusic_slide_in_from_right, R.anim.mmmusic_slide_out_to_right);
								}
							} catch (RemoteException ex) {
								ex.printStackTrace();
							}
						}
					};
					bottomLayerInfo.setOnClickListener(nowPlayingPageListener);
					mAlbumView.setOnClickListener(nowPlayingPageListener);
					if(isMsgUpdateAll){
						List<Music> lists = DatabaseUtils.getCurrentPlayingMusic(activity.getContentResolver(), new long[]{MusicUtils.sService.getAudioId()}, MusicUtils.sService.getIsPureOnline());
						// Art is set only when the lookup returns exactly one Music for the id; in
						// every other case setImageMusic gets null.
						if(lists != null && lists.size() == 1 && MusicUtils.sService.getAudioId() != -1 ){
							mAlbumView.setImageMusic(lists.get(0));
						}else {
							mAlbumView.setImageMusic(null);
						}
					}
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
