/*
 * Builds the "my music" home screen, which shows counts of local, recent and downloaded songs, the
 * user's playlists, and the signed-in account's name and avatar. Work is funneled through
 * mHandler: worker threads and login callbacks post numbered messages, and the handler applies
 * each result to the views on the main thread. onCreate registers a broadcast receiver that
 * refreshes counts or resets the account header, and onDestroy unregisters it. onCreateView binds
 * views, builds the two playlist popup menus, asks for the stored account and, 50 ms later, runs
 * onResumeCallback, which reloads the counts and then, 400 ms after that, the playlists.
 * isNeedOnlineModule must be set before views are built, since it decides whether the download row
 * and account header or a local settings row is shown.
 */
package com.miraro.music.mymusic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.miraro.music.R;
import com.miraro.music.common.view.popbar.DefaultMenuCallback;
import com.miraro.music.common.view.popbar.DefaultPopupWindow;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.LayoutViewsImpl;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.mymusic.activity.LocalBaseFragment;
import com.miraro.music.mymusic.activity.LocalDownloadActivity;
import com.miraro.music.mymusic.activity.LocalMainActivity;
import com.miraro.music.mymusic.activity.NoOnlineModuleSettingActivity;
import com.miraro.music.mymusic.activity.PlaylistActivityLoader;
import com.miraro.music.mymusic.activity.RecentActivityLoader;
import com.miraro.music.mymusic.activity.SettingActivity;
import com.miraro.music.mymusic.adapter.PlaylistAdapter;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.gjson.MusicPhotoUtil;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncService;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.ZalreLorAccount;
import com.miraro.music.utils.StatisticUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyMusicFragment extends LocalBaseFragment implements
		View.OnClickListener, LayoutViewsImpl {
	private LinearLayout localmusic, recent, download;
	private LinearLayout localSetting;
	private View downloadView, localSettingView;
	private TextView localmusic_num, recent_num, download_num;
	private TextView setting;
	private View newplaylist_layout;
	private ImageView user_head;
	private TextView user_name, user_id;
	private Activity mContext;
	/**
	 * Counts from the last refresh; onClick turns them into the "num" flag that tells the opened
	 * screen whether it has any songs.
	 */
	private long localmusic_num1, recent_num1, download_num1;
	/**
	 * The logout branch of login_Receiver reads a local instance fetched by APP_ID, not this
	 * static field.
	 */
	public static Zalrelor2 zalrelor = null;
	private RelativeLayout head_layout;
	private ListView mExpandableListView;
	private ScrollView scrollView1;
	private PlaylistAdapter mPlaylistAdapter;
	/**
	 * Read once by initViews to choose the visible rows, and passed on each refresh to the history
	 * and playlist queries, so setIsNeedOnlineMode has to be called before onCreateView.
	 */
	private boolean isNeedOnlineModule = false;

	public void setIsNeedOnlineMode(boolean needOnline) {
		isNeedOnlineModule = needOnline;
	}

	/**
	 * Main-thread handler where each message code is one UI step; worker threads never touch views
	 * and instead post 10013, 10018 or 10019 with their result.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Posted by login once user info has arrived: shows the nickname and hides user_id,
			// then a worker thread downloads and masks the avatar and may run the statistics
			// update.
			case 10010:
				user_name.setText(MediaApplication.USER_NAME);
				user_id.setVisibility(View.GONE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Stored in the mBitmap field so that case 10013 can read it after the
						// thread hands off; when it is null nothing is posted and the current head
						// image stays.
						mBitmap = getBitmap(MediaApplication.USER_HEAD_URL);
						if (mBitmap != null)
							mHandler.sendEmptyMessage(10013);
						// Runs only when stored boolean setting 15 is on, the network can be used
						// and getNetworkStatus returns 1; if any of the three fails, the update
						// step is skipped.
						if (DatabaseUtils
								.getBooleanSetting(mContext, 15)
								&& (SystemDataUtils.canSurfNetwork(mContext))
								&& (QueryLogic.getNetworkStatus(mContext) == 1)) {
							StatisticUtils.updateInit(mContext, true, true,
									true, -1, null);
							boolean need_update = StatisticUtils
									.updateCheck(mContext);
							if (need_update) {
								StatisticUtils.update(mContext, false);
							}
						}
					}
				}).start();
				// SyncService is started only when stored boolean setting 5 is on.
				if (DatabaseUtils.getBooleanSetting(mContext, 5)) {
					Intent intent = new Intent();
					intent.setClass(mContext, SyncService.class);
					mContext.startService(intent);
				}
				StatisticUtils.StatisticCount(mContext, "count_local_login",
						false);
				break;
			// Posted from login's onError; like 10012 (onCancel), it restores the default head
			// image and clears the saved account.
			case 10011:
				user_head
						.setImageBitmap(BitmapFactory.decodeResource(
								getActivity().getResources(),
								R.drawable.mmmusic_head_defulat));
				MediaApplication.setZalreLorAccount(null);
				break;
			case 10012:
				user_head
						.setImageBitmap(BitmapFactory.decodeResource(
								getActivity().getResources(),
								R.drawable.mmmusic_head_defulat));
				MediaApplication.setZalreLorAccount(null);
				break;
			case 10013:
				user_head.setImageBitmap(mBitmap);
				break;
			// Posted by the receiver on logout. Clearing APP_ACCESSTOKEN to the empty string is
			// what makes the next head click take the login path again.
			case 10014:
				user_head
						.setImageBitmap(BitmapFactory.decodeResource(
								getActivity().getResources(),
								R.drawable.mmmusic_head_defulat));
				MediaApplication.USER_NAME = "";
				MediaApplication.USER_ID = "";
				MediaApplication.USER_HEAD_URL = "";
				MediaApplication.APP_ACCESSTOKEN = "";
				user_name.setText(getActivity().getString(R.string.mmmusic_unlogin));
				user_id.setVisibility(View.VISIBLE);
				MediaApplication.setZalreLorAccount(null);
				break;
			// Reads the account stored on the device on a worker thread. If one exists, its local
			// avatar file is masked and posted as 10018, and its name is posted as 10019. Nothing
			// is posted when there is no account, the file does not decode or the name is empty.
			case 10015:
				new Thread(new Runnable() {
					@Override
					public void run() {
						OAuth2Future<Account> accountOAuth2Future = MediaApplication
								.zalrelor.getDefaultAccount(mContext,
										null);
						Account account = accountOAuth2Future.getResult();
						if (account != null) {
							String path = account.getLocalAvatarUrl();
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							// Stops if initViews has not bound the header views yet.
							if (user_name == null || user_head == null) {
								return;
							} else {
								if (bitmap != null) {
									Bitmap bitmapMak = MusicPhotoUtil
											.createMaskBitmap(getActivity(),
													R.drawable.mmmusic_uac_photo_mask,
													R.drawable.mmmusic_uac_photo_edge,
													bitmap);
									if (bitmapMak != null) {
										Message msg2 = new Message();
										msg2.obj = bitmapMak;
										msg2.what = 10018;
										mHandler.sendMessage(msg2);
									}
								}
								String username = account.getAccount();
								if (!TextUtils.isEmpty(username)) {
									Message uname = new Message();
									uname.obj = username;
									uname.what = 10019;
									mHandler.sendMessage(uname);
								}
							}
						}
					}
				}).start();
				break;
			// Refreshes counts and, through the 10020 it schedules, the playlist list.
			case 10016:
				onResumeCallback();
				break;

			case 10018:
				user_head.setImageBitmap((Bitmap) msg.obj);
				break;
			case 10019:
				user_id.setVisibility(View.GONE);
				user_name.setText((String) msg.obj);
				break;
			// Reloads playlists from the database and recomputes the list's height after the
			// adapter holds the new rows, so the height matches the current row count.
			case 10020:
				mExpandableListView.setFocusable(false);
				// The field is replaced and the same list is handed to the adapter, so positions
				// from item clicks and popup menus keep indexing the rows actually shown.
				mPlaylistInfos = new MyDatabaseUtils(mContext)
						.getPlaylistInfos();
				mPlaylistAdapter.changeList(mPlaylistInfos);
				LocalUtil.setListViewHeight(mExpandableListView);
				break;
			}
		};
	};
	private Bitmap mBitmap;
	/**
	 * Shared by the adapter, the item click listener and both popup menus; every position they
	 * receive is used as an index into this list.
	 */
	private List<PlaylistInfo> mPlaylistInfos = new ArrayList<PlaylistInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null means the superclass never restores state saved by an earlier instance.
		super.onCreate(null);
		// The hosting activity; it serves as context for the database, dialogs, services and
		// fragment switching for the rest of the lifecycle.
		mContext = getActivity();
		IntentFilter Filter = new IntentFilter();
		Filter.addAction("com.zalrelor.uac.LOGIN");
		Filter.addAction("com.zalrelor.uac.LOGOUT");
		Filter.addAction(MediaApplication.history_action);
		Filter.addAction(MediaApplication.download_action);
		Filter.addAction(MediaApplication.scan_action);
		// Registered here and unregistered in onDestroy; the two must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(login_Receiver, Filter);

	}

	@Override
	public void onActivityCreated(Bundle icdl) {
		super.onActivityCreated(icdl);

	}

	@Override
	public void onPauseCallback() {
		super.onPauseCallback();
		
	}
	

	/**
	 * Recounts recent, local and downloaded songs and shows each one as the number followed by the
	 * mmmusic_local_shou string, for example 3 recent songs appear as "3" plus that suffix. When
	 * the fragment is not added, the fragment's getString would throw IllegalStateException, so
	 * the application context supplies both the database and the strings.
	 */
	@Override
	public void onResumeCallback() {
		super.onResumeCallback();
		if (isAdded()){
			recent_num1 = new MyDatabaseUtils(mContext)
				.getHistoryDatasNum(isNeedOnlineModule);
		recent_num.setText(recent_num1 + getString(R.string.mmmusic_local_shou));
		localmusic_num1 = new MyDatabaseUtils(mContext).getSongsNum();
		localmusic_num.setText(localmusic_num1 + getString(R.string.mmmusic_local_shou));
		download_num1 = new MyDatabaseUtils(mContext).getDownloadSongsNum();
		download_num.setText(download_num1 + getString(R.string.mmmusic_local_shou));
		}else{
			recent_num1 = new MyDatabaseUtils(MediaApplication.getApplication())
			.getHistoryDatasNum(isNeedOnlineModule);
	recent_num.setText(recent_num1 + MediaApplication.getApplication().getString(R.string.mmmusic_local_shou));
	localmusic_num1 = new MyDatabaseUtils(MediaApplication.getApplication()).getSongsNum();
	localmusic_num.setText(localmusic_num1 + MediaApplication.getApplication().getString(R.string.mmmusic_local_shou));
	download_num1 = new MyDatabaseUtils(MediaApplication.getApplication()).getDownloadSongsNum();
	download_num.setText(download_num1 + MediaApplication.getApplication().getString(R.string.mmmusic_local_shou));
		}	
		// The playlist reload is posted 400 ms after the counts rather than run inline.
		mHandler.sendEmptyMessageDelayed(10020, 400);
	}

	DefaultPopupWindow mDefaultPopupWindow;
	DefaultPopupWindow mDefaultPopupWindow1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The menus are built here, before any row exists, because menuClickListener calls them
		// directly.
		View convertView = inflater.inflate(R.layout.mmmusic_mymusic_home_view,
				container, false);
		initViews(convertView);
		initEvents();
		moreMenu(mContext);
		moreMenu1(mContext);

		// Fills the header from the account stored on the device, without waiting for a login.
		mHandler.sendEmptyMessage(10015);
		// Delayed by 50 ms, so the first counts are loaded after this method has returned the
		// inflated view.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onResumeCallback();
			};
		}, 50);
		return convertView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		getActivity().unregisterReceiver(login_Receiver);
	}

	@Override
	public void initViews(View convertView) {
		setting = (TextView) convertView.findViewById(R.id.local_setting);
		setting.setOnClickListener(this);
		newplaylist_layout = convertView.findViewById(R.id.newplaylist_layout);
		newplaylist_layout.setOnClickListener(this);
		scrollView1 = (ScrollView) convertView.findViewById(R.id.scrollView1);
		user_head = (ImageView) convertView.findViewById(R.id.local_user_head);
		user_head.setOnClickListener(this);
		head_layout = (RelativeLayout) convertView
				.findViewById(R.id.head_layout);
		head_layout.setOnClickListener(this);
		user_name = (TextView) convertView.findViewById(R.id.user_name);
		user_id = (TextView) convertView.findViewById(R.id.user_id);
		localmusic_num = (TextView) convertView
				.findViewById(R.id.localmusic_num);
		recent_num = (TextView) convertView.findViewById(R.id.recent_num);
		download_num = (TextView) convertView.findViewById(R.id.download_num);
		localmusic = (LinearLayout) convertView
				.findViewById(R.id.localmusic);
		localmusic.setOnClickListener(this);
		download = (LinearLayout) convertView.findViewById(R.id.download);
		downloadView = convertView.findViewById(R.id.download_view);
		// In the local-only mode the download row and account header are hidden and a settings row
		// is shown. localSetting is looked up only in this branch, so it stays null when the
		// online module is on.
		if (!isNeedOnlineModule) {
			download.setVisibility(View.GONE);
			downloadView.setVisibility(View.GONE);

			LinearLayout head_LinearLayout = (LinearLayout) convertView
					.findViewById(R.id.head_LinearLayout);
			head_LinearLayout.setVisibility(View.GONE);

			localSetting = (LinearLayout) convertView
					.findViewById(R.id.setting);
			localSettingView = (View) convertView
					.findViewById(R.id.setting_view);
			localSetting.setVisibility(View.VISIBLE);
			localSetting.setOnClickListener(this);
			localSettingView.setVisibility(View.VISIBLE);
		}
		// The listener is set in both modes; a hidden row simply receives no clicks.
		download.setOnClickListener(this);
		recent = (LinearLayout) convertView.findViewById(R.id.recent);
		recent.setOnClickListener(this);
		mExpandableListView = (ListView) convertView
				.findViewById(R.id.local_playlist);
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("id", mPlaylistInfos.get(position).getId());
				bundle.putString("title", mPlaylistInfos.get(position).getName());
				// getNum must be a decimal integer string or parseLong throws
				// NumberFormatException; for example "0" gives false and "12" gives true.
				bundle.putBoolean("num",
						Long.parseLong(mPlaylistInfos.get(position).getNum()) > 0);
				CPFragmentManager.getInstance((CPBaseActivity) getActivity())
						.startFragment(PlaylistActivityLoader.class, bundle);
			}
		});

		// Starts the page scrolled to its top.
		scrollView1.fullScroll(View.FOCUS_UP);
		// Each row's menu button gets menuClickListener, so the row position it carries must be an
		// Integer tag set by the adapter.
		mPlaylistAdapter = new PlaylistAdapter(getActivity(),
				R.layout.mmmusic_local_playlist_item, menuClickListener,
				mPlaylistInfos);
		mExpandableListView.setAdapter(mPlaylistAdapter);
		LocalUtil.setListViewHeight(mExpandableListView);
	}

	/**
	 * The playlist whose id equals LOVEPLAYLIST gets the two-item menu (play, clear); every other
	 * playlist gets the three-item menu (play, delete, rename).
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (mPlaylistInfos.get(position).getId()
					.equals(MediaApplication.LOVEPLAYLIST)) {
				mDefaultPopupWindow1.showMenu(v, null, position);
			} else {
				mDefaultPopupWindow.showMenu(v, null, position);
			}
		}
	};

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View arg0) {
		// One bundle serves all cases; each case fills only the keys its screen reads.
		Bundle bundle = new Bundle();
		switch (arg0.getId()) {
		// Both settings views open the same screen, chosen by isNeedOnlineModule.
		case R.id.local_setting:
		case R.id.setting:
			if (isNeedOnlineModule) {
				startActivity(new Intent(mContext, SettingActivity.class));
				getActivity()
						.overridePendingTransition(
								R.anim.mmmusic_slide_in_from_right,
								R.anim.mmmusic_slide_out_to_right);

			} else {
				startActivity(new Intent(mContext,
						NoOnlineModuleSettingActivity.class));
				getActivity()
						.overridePendingTransition(R.anim.mmmusic_slide_in_from_right,
								R.anim.mmmusic_slide_out_to_right);
			}

			break;
		case R.id.local_user_head:
			// Login starts only when the network is usable and no access token is held. Otherwise,
			// whether logged in or offline, user info is requested on a worker thread.
			if (SystemDataUtils.canSurfNetwork(mContext)
					&& MediaApplication.APP_ACCESSTOKEN.equals("")) {
				login(mContext);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						OAuth2Future<Integer> future = MediaApplication
								.zalrelor.showUserInfo(getActivity());
						int ret = future.getResult();
					}
				}).start();
			}

			break;
		case R.id.localmusic:
			// Local music receives RECENTPLAYLIST as its id; for example, with localmusic_num1 at
			// 0 the "num" flag is false.
			bundle.putString("id", MediaApplication.RECENTPLAYLIST);
			bundle.putBoolean("num", localmusic_num1 > 0 ? true : false);
			CPFragmentManager.getInstance((CPBaseActivity)mContext).startFragment(LocalMainActivity.class, bundle);
			break;
		case R.id.recent:
			bundle.putBoolean("num", recent_num1 > 0 ? true : false);
			CPFragmentManager.getInstance((CPBaseActivity)mContext).startFragment(RecentActivityLoader.class, bundle);
			break;
		case R.id.download:
			CPFragmentManager.getInstance((CPBaseActivity)mContext).startFragment(LocalDownloadActivity.class, null);
			break;
		case R.id.newplaylist_layout:
			// The dialog's handler refreshes counts and playlists on any message it receives,
			// whatever its code.
			LocalUtil.creatNewPlaylistDialog(mContext, new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					onResumeCallback();
				};
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Returns silently without a usable network, and shows the broken-network toast when the APN
	 * type is -1. On success it stores openId and the access token, then fetches user info
	 * asynchronously. That reply fills the name, head URL and ZalreLorAccount (mail, msn, qq,
	 * phone, sinaWeibo) and posts 10010. If the user-info request fails, the token stays set while
	 * the name is left as it was.
	 */
	void login(Context context) {
		if (!SystemDataUtils.canSurfNetwork(context)) {
			return;
		}
		int apn = NetUtil.getAPNType(context);
		if (apn == -1) {
			Toast.makeText(context, "" + getString(R.string.mmmusic_broken_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		MediaApplication.zalrelor.login(context, "",
				new OAuth2.OnAuthListener() {
					@Override
					public void onError(ErrInfo err) {
						mHandler.sendEmptyMessage(10011);
					}

					@Override
					public void onCancel() {
						mHandler.sendEmptyMessage(10012);
					}

					@Override
					public void onDone(Object obj) {
						Bundle bundle = (Bundle) obj;
						MediaApplication.USER_ID = bundle.getString("openId");
						MediaApplication.APP_ACCESSTOKEN = bundle
								.getString("accessToken");

						MediaApplication.zalrelor.requestAsync("GET",
								"/UserManage/get_user_info", null,
								new Request.OnResponseListener() {

									@Override
									public void onError(ErrInfo err) {

									}

									@Override
									public void onResponse(Object obj) {

										Bundle bundle = (Bundle) obj;

										MediaApplication.USER_NAME = bundle
												.getString("nickname");
										MediaApplication.USER_HEAD_URL = bundle
												.getString("headIconUrl");
										String mail = bundle.getString("email");
										String phone = bundle
												.getString("mobile");
										String qq = bundle
												.getString("qqBinded");
										String sinaWeibo = bundle
												.getString("sinaWeiboBinded");
										String msn = bundle
												.getString("msnBinded");
										String name = bundle.getString("name");
										String username = bundle
												.getString("username");
										String uid = bundle.getString("uid");
										String address = bundle
												.getString("address");

										MediaApplication
												.setZalreLorAccount(new ZalreLorAccount(
														mail, msn, qq, phone,
														sinaWeibo));
										mHandler.sendEmptyMessage(10010);
									}

								});

					}
				});
	}

	/**
	 * Opens the URL stream and closes it in finally even when decoding throws, then masks the
	 * decoded image with the mask and edge drawables. It returns null when the URL cannot be
	 * opened or the data does not decode; any exception is printed, not thrown. It does network
	 * I/O on the calling thread, which is why case 10010 calls it from a worker thread.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bm = null;
		try {
			URL iconUrl = new URL(url);
			InputStream in = iconUrl.openStream();
			try {
				bm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bm == null) {
				bm = null;
			} else {
				bm = MusicPhotoUtil.createMaskBitmap(getActivity(),
						R.drawable.mmmusic_uac_photo_mask,
						R.drawable.mmmusic_uac_photo_edge, bm);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;

	}

	/**
	 * Builds the menu for ordinary playlists; each callback receives the row position from
	 * menuClickListener and looks up mPlaylistInfos at that index.
	 */
	void moreMenu(Context mContext) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow = new DefaultPopupWindow(mContext, mView);

		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_play,
				R.drawable.mmmusic_more_play_pressed,
				R.string.mmmusic_more_play, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object data, int position) {
						Cursor cursor = new MyDatabaseUtils(getActivity())
								.getPlaylistdatas(
										mPlaylistInfos.get(position).getId(),
										isNeedOnlineModule);
						// The cursor is closed in finally even if playback throws.
						try {
							if (cursor != null) {
								LocalUtil.PlayPlaylist(getActivity(), cursor);
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}

						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(getActivity(),
								"count_Function_PopupWindow", "play", false);
					}
				});

		mDefaultPopupWindow.addCenterImageWithTitle(
				R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed,
				R.string.mmmusic_more_delete, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object data, int position) {

						// Deletion goes through a confirmation dialog, and the refresh runs only
						// once the dialog's handler gets a message.
						LocalUtil.deletePlaylistDialog(getActivity(),
								mPlaylistInfos.get(position).getId(),
								new Handler() {

									@Override
									public void handleMessage(
											android.os.Message msg) {
										onResumeCallback();
									}
								});
						mDefaultPopupWindow.dismiss();

					}
				});
		mDefaultPopupWindow.addCenterImageWithTitle(R.drawable.mmmusic_more_edit,
				R.drawable.mmmusic_more_edit, R.string.mmmusic_rename,
				new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object data, int position) {
						Log.v("hh", getString(R.string.mmmusic_more_edit) + position);
						// Rename identifies the playlist by its current name rather than its id.
						LocalUtil.renamePlaylistDialog(getActivity(),
								mPlaylistInfos.get(position).getName(),
								new Handler() {
									@Override
									public void handleMessage(
											android.os.Message msg) {
										super.handleMessage(msg);
										onResumeCallback();
									}
								});
						mDefaultPopupWindow.dismiss();
						StatisticUtils.StatisticCount(getActivity(),
								"count_Function_PopupWindow", "edit", false);

					}
				});

	}

	/**
	 * Builds the menu for the LOVEPLAYLIST playlist; both callbacks act on that fixed id and
	 * ignore the position.
	 */
	void moreMenu1(Context mContext) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.mmmusic_default_popup, null);
		mDefaultPopupWindow1 = new DefaultPopupWindow(mContext, mView);

		mDefaultPopupWindow1.addCenterImageWithTitle(R.drawable.mmmusic_more_play,
				R.drawable.mmmusic_more_play_pressed,
				R.string.mmmusic_more_play, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object data, int position) {
						Log.v("hh", getString(R.string.mmmusic_more_play) + position);
						Cursor cursor = new MyDatabaseUtils(getActivity())
								.getPlaylistdatas(
										MediaApplication.LOVEPLAYLIST,
										isNeedOnlineModule);
						if (cursor != null) {
							try {
								LocalUtil.PlayPlaylist(getActivity(), cursor);
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

						}
						mDefaultPopupWindow1.dismiss();
						StatisticUtils.StatisticCount(getActivity(),
								"count_Function_PopupWindow", "play", false);
					}
				});

		mDefaultPopupWindow1.addCenterImageWithTitle(
				R.drawable.mmmusic_more_delete,
				R.drawable.mmmusic_more_delete_pressed,
				R.string.mmmusic_local_clear, new DefaultMenuCallback() {
					@Override
					public void iCMenuItemClick(View v, Object data, int position) {
						// Clearing happens at once without a dialog, and the refresh follows
						// straight away, so the counts and the 10020 reload show the emptied
						// playlist.
						MyDatabaseUtils db = new MyDatabaseUtils(getActivity());
						db.deletePlaylistDatas(MediaApplication.LOVEPLAYLIST);
						onResumeCallback();
						mDefaultPopupWindow1.dismiss();

					}
				});

	}

	/**
	 * LOGOUT logs out the instance for APP_ID and posts 10014. The history action updates only the
	 * recent count, the download action updates the download and local counts, and the scan action
	 * updates only the local count. LOGIN matches no branch, so it changes nothing here.
	 */
	BroadcastReceiver login_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, android.content.Intent arg1) {
			String action = arg1.getAction();
			if ("com.zalrelor.uac.LOGOUT".equals(action)) {
				Zalrelor2 zalrelor = Zalrelor2
						.getInstance(MediaApplication.APP_ID);
				if (zalrelor != null) {
					zalrelor.logout(arg0, null);
				}
				mHandler.sendEmptyMessage(10014);
			} else if (MediaApplication.history_action.equals(action)) {
				recent_num1 = new MyDatabaseUtils(mContext)
						.getHistoryDatasNum(isNeedOnlineModule);
				recent_num.setText(recent_num1 + getString(R.string.mmmusic_local_shou));

			} else if (MediaApplication.download_action.equals(action)) {

				download_num1 = new MyDatabaseUtils(mContext)
						.getDownloadSongsNum();
				download_num
						.setText(download_num1 + getString(R.string.mmmusic_local_shou));
				localmusic_num1 = new MyDatabaseUtils(mContext).getSongsNum();
				localmusic_num
						.setText(localmusic_num1 + getString(R.string.mmmusic_local_shou));

			} else if (MediaApplication.scan_action.equals(action)) {
				localmusic_num1 = new MyDatabaseUtils(mContext).getSongsNum();
				localmusic_num
						.setText(localmusic_num1 + getString(R.string.mmmusic_local_shou));
			}
		}
	};

	@Override
	public void initEvents() {
	}

	@Override
	public void updata() {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
