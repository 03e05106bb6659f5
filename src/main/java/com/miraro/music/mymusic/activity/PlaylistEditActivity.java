/*
 * Lets the user edit a local playlist's name, description, category and cover image, and saves
 * them through MyDatabaseUtils. onCreate loads the PlaylistInfo for the id in the launching intent
 * and posts message 4 to mHandler. Message 4 binds and fills the form, then posts message 5 to
 * show the current cover. Cover picks from the camera or gallery, and category picks from
 * PlaylistClassifyActivity, come back through onActivityResult and only change the in-memory
 * PlaylistInfo; the database is written when the confirm view is clicked. On finish the launching
 * intent is returned with a "change" flag that tells whether a save happened.
 */
package com.miraro.music.mymusic.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.SDCardUtil;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The view fields are bound in message 4 of mHandler, so they stay null until that message runs,
 * about 100 ms after onCreate.
 */
public class PlaylistEditActivity extends AbstractBaseSlidingActivity
		implements View.OnClickListener { //本地歌单编辑界面
	private ImageView local_playlist_icon; 
	private EditText playlist_name;
	private EditText playlist_describe;
	private TextView playlist_describe_num;//最多输入30个字符
	private TextView playlist_style;//点击跳转“歌单分类”界面
	private TextView ReplacePic;//更换图片
	/**
	 * Record loaded for id; the confirm click, the category pick and the cover pick all write into
	 * this one object.
	 */
	private PlaylistInfo mPlaylistInfo;
	/**
	 * Holds the same reference as mPlaylistInfo, not a copy.
	 */
	private PlaylistInfo mPlaylistInfo2;
	/**
	 * Root view handed over by setContentRootView; every findViewById here goes through it.
	 */
	private View mContentView;
	private TextView title;
	private TextView playlist_edit_confirm;//提交更改的内容
	/**
	 * Title from the intent's "title" extra, shown as the name of any playlist other than the
	 * favourites one.
	 */
	private String title_text;
	private String id;// 歌单id

	/**
	 * Message 5 uses local_playlist_icon, which message 4 binds, so message 4 posts 5 at its end
	 * instead of onCreate posting both.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				local_playlist_icon=(ImageView) mContentView
						.findViewById(R.id.local_playlist_icon);
				playlist_edit_confirm=(TextView) mContentView
						.findViewById(R.id.playlist_edit_confirm);
				playlist_edit_confirm.setVisibility(View.VISIBLE);
				// 歌单名控件
				playlist_name = (EditText) mContentView
						.findViewById(R.id.playlist_name);
				// 歌单分类控件
				playlist_style = (TextView) mContentView
						.findViewById(R.id.playlist_style);
				// The category text is only replaced when a style is stored, so otherwise the
				// layout's default text stays.
				if (!TextUtils.isEmpty(mPlaylistInfo.getStyle())) {
					playlist_style.setText(mPlaylistInfo.getStyle());
				}
				// 歌单描述后的字符数控件
				playlist_describe_num = (TextView) mContentView
						.findViewById(R.id.playlist_describe_num);
				// 更换图片控件
				ReplacePic = (TextView) mContentView
						.findViewById(R.id.ReplacePic);
				ReplacePic.setOnClickListener(PlaylistEditActivity.this);
				playlist_style.setOnClickListener(PlaylistEditActivity.this);
				playlist_edit_confirm
						.setOnClickListener(PlaylistEditActivity.this);
				mContentView.findViewById(R.id.back_a).setOnClickListener(
						PlaylistEditActivity.this);
				// 歌单描述输入控件
				playlist_describe = (EditText) mContentView
						.findViewById(R.id.playlist_describe);
				// A stored description fills the field and its counter up front, e.g. 12
				// characters shows "12/30"; the watcher is added afterwards, so it fires only on
				// later edits.
				if (!TextUtils.isEmpty(mPlaylistInfo.getDetails())) {
					playlist_describe.setText(mPlaylistInfo.getDetails());
					playlist_describe_num.setText(mPlaylistInfo.getDetails().length()+"/30");
				}
				// 监听输入字符个数
				playlist_describe.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						playlist_describe_num.setText(s.length()+"/30");
						// The limit isn't enforced: a 31st character shows "31/30" and a toast,
						// but the text is kept and saved as is.
						if(s.length()>30){
							Toast.makeText(getBaseContext(), "最多输入30个字符",1).show();
						}
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				// The favourites playlist, matched against MediaApplication.LOVEPLAYLIST, always
				// shows the built-in name and can't be renamed. id must be non-null here, or this
				// throws.
				if (id.equals(MediaApplication.LOVEPLAYLIST)) {
					playlist_name
							.setText(getString(R.string.local_mylove));
					playlist_name.setEnabled(false);
				} else
					playlist_name.setText(title_text);
				// 加载歌单图片
				mHandler.sendEmptyMessage(5);
				break;
			// The stored image reference takes three forms: "RES:" followed by a resource number,
			// an absolute file path starting with "/", or anything else, which is handed to
			// ImageLoader as a URI. An empty reference leaves the layout's image in place.
			case 5:
				String url = LocalUtil
						.getImageUrl(getBaseContext(), id);
				// 显示歌单当前图片
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("RES:")) {
						local_playlist_icon
								.setImageResource(Integer.parseInt(url.replace(
										"RES:", "")));
					} else if (url.startsWith("/")) {
						local_playlist_icon.setImageBitmap(BitmapFactory
								.decodeFile(url));
					} else {
						// Remote covers are cached on disk only and decoded as RGB_565, with the
						// unknown-album drawable used while loading and for empty or failed URIs.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(
										R.drawable.mmmusic_album_unknow)
								.showImageForEmptyUri(
										R.drawable.mmmusic_album_unknow)
								.showImageOnFail(R.drawable.mmmusic_album_unknow)
								.cacheInMemory(false).cacheOnDisk(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader.getInstance().displayImage(url,
								local_playlist_icon, options);
					}
				}
				break;
			}
		}
	};
	/**
	 * Set once a confirm click has saved; finish reports it back as the "change" extra.
	 */
	private boolean change=false;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int REQ_CODE_CAMERA=1;
	private final int REQ_CODE_PICTURE=2;
	private final int REQ_CODE_select=3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are chosen before super.onCreate: a translucent status bar on KitKat and
		// later, full screen before that.
		boolean bHasTopStatus = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			bHasTopStatus = true;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// With a translucent status bar, the top_status spacer is sized to the status bar height
		// so the content starts below it. By this point mContentView must already have been set
		// through setContentRootView during super.onCreate.
		if (bHasTopStatus) {
			int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
			LinearLayout topStatus = (LinearLayout) mContentView.findViewById(R.id.top_status);
			if (topStatus != null) {
				ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
				topParams.height = statusHeight;
			}
		}
		mPager.setCanScroll(false);
		ImageView bgView = (ImageView) mContentView.findViewById(R.id.background);
		// The background shows the current blurred image from GaussBitmapManager, but only when
		// both the image and the view exist.
		Bitmap map = GaussBitmapManager.getInstance().getCurrentbkImage(this);
		if (bgView != null && map != null) {
			bgView.setImageBitmap(map);
		}
		// 获取歌单id
		id = getIntent().getStringExtra("id");
		title_text = getIntent().getStringExtra("title");
		// The record is loaded once here; later edits go into this object until confirm writes it
		// back.
		mPlaylistInfo = new MyDatabaseUtils(getBaseContext())
				.getPlaylistInfos(id);
		mPlaylistInfo2 = mPlaylistInfo;
		title = (TextView) mContentView.findViewById(R.id.title_text);
		title.setText(R.string.mmmusic_playlist_edit);
		
		// The form is filled through the handler 100 ms later rather than here.
		mHandler.sendEmptyMessageDelayed(4, 100);	
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the name and description are read from the fields. The category and cover path were
		// already set on mPlaylistInfo by onActivityResult, so they go out in the same update.
		case R.id.playlist_edit_confirm:
			//点击提交更新信息至数据库
			mPlaylistInfo.setName(playlist_name.getText().toString());
			mPlaylistInfo.setDetails(playlist_describe.getText().toString());
			new MyDatabaseUtils(getBaseContext()).updatePlaylist(getBaseContext(), mPlaylistInfo);
			change=true;
			break;
		case R.id.ReplacePic:
			//点击更换图片
			getPic(this);
			break;
		case R.id.playlist_style:
			//风格点击跳转至分类界面
			
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), PlaylistClassifyActivity.class);
			// The result comes back under REQ_CODE_select with a "Classify_select" extra.
			startActivityForResult(intent, REQ_CODE_select);
			// 添加slide动画
			overridePendingTransition(R.anim.mmmusic_slide_in_from_right,
					R.anim.mmmusic_slide_out_to_right);
			
			break;
		case R.id.back_a:
			this.doFinishAnimation();
			break;
		}
	}

	/**
	 * Shows a two-item chooser: item 0 starts the camera and item 1 the gallery picker.
	 */
	public void getPic(Context mContext) {
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext.getString(
				R.string.mmmusic_playlist_replace_cover));
		String[] items = { 
				getString(R.string.mmmusic_playlist_taking_pictures),
				getString(R.string.mmmusic_playlist_from_album) };
		buildDialog.setItems(items, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getImageFromCamera();
							break;
						case 1:
							getImageFromAlbum();
							break;
						}
					}
				});
		buildDialog.create().show();
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_local_playlist_edit_layout;
	}

	@Override
	public void setContentRootView(View contentView) {
		mContentView = contentView;
	}

	/**
	 * Accepts any image type; the chosen content URI comes back under REQ_CODE_PICTURE.
	 */
	protected void getImageFromAlbum(){
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, REQ_CODE_PICTURE);
	}
	/**
	 * Capture only starts when external storage is mounted, because saveBitmap writes the cover to
	 * the SD card; otherwise a toast asks for a card.
	 */
	protected void getImageFromCamera(){
		String state = Environment.getExternalStorageState();
		// 有无外部内存卡
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQ_CODE_CAMERA);
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.mmmusic_playlist_insert_sdcard), 1).show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Cancelled picks and results without an intent are ignored.
	if (data!=null&&resultCode==RESULT_OK){
		switch (requestCode) {
		case REQ_CODE_CAMERA:
			
			// Only the small bitmap in the "data" extra is used, and only when no URI came back.
			Uri PhotoUri = data.getData();
			if (PhotoUri == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = (Bitmap) bundle.get("data");
					if(photo!=null){
						local_playlist_icon.setImageBitmap(photo);
						// The new cover is shown at once and saved to a file; its path reaches the
						// database only on the next confirm click.
						String url=saveBitmap(id,photo);
						if(url!=null){
							mPlaylistInfo.setPicpath(url);
						}
					}
				} else {
					Toast.makeText(getBaseContext(), "err****", 1).show();
					return;
				}

			}
			break;
		case REQ_CODE_PICTURE:
			Uri PicUri = data.getData();
			Log.e("uri", PicUri.toString());
			ContentResolver cr = getBaseContext().getContentResolver();
			Bitmap bitmap;
			try {
				// The stream is closed in finally whether or not decoding succeeds; decodeStream
				// returns null for data it can't read, and that skips the update.
				InputStream in = cr.openInputStream(PicUri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					Utils.closeSilently(in);
				}
				if(bitmap!=null){
					local_playlist_icon.setImageBitmap(bitmap);
					String url=saveBitmap(id,bitmap);
					if(url!=null){
						mPlaylistInfo.setPicpath(url);
					}
				}				
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				
			}

			break;
		case REQ_CODE_select:
			// The category is shown and stored in memory only when the picker returns one.
			String Classify_select=data.getStringExtra("Classify_select");
			if(Classify_select!=null){
				 playlist_style.setText(Classify_select);
				 mPlaylistInfo.setStyle(Classify_select);
			 }
			
		}
	}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap as PNG to img/<id>.png under a fixed folder on the SD card, making the
	 * folders first, so each playlist has one cover file that a new pick overwrites. Returns null
	 * for a null bitmap or when SDCardUtil gives no path; PNG is lossless, so the quality value of
	 * 90 has no effect.
	 */
	public String saveBitmap(String id, Bitmap mBitmap) {
		String url = null;
		if (mBitmap != null) {
			String path = SDCardUtil.getSDCardPath();
			if (path == null)
				return null;
			path += "/Coolpad/music/playlist/img";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			path += "/" + id + ".png";
			File f1 = new File(path);
			url = f1.getAbsolutePath();
			try {
				FileOutputStream out = new FileOutputStream(f1);
				try {
					mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	@Override
	public void doFinish() {
		finish();
		overridePendingTransition(0, 0);
	}
	/**
	 * Back runs the base class's finish animation instead of closing at once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinishAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finish(){
		// The caller always gets RESULT_OK with the launching intent; "change" is true only if
		// confirm was clicked at least once.
		if(change){
			getIntent().putExtra("change", true);
		}else getIntent().putExtra("change", false);
		setResult(RESULT_OK,getIntent());
		super.finish();
	}
}
