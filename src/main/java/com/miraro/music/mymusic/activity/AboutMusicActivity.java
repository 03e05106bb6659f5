/*
 * Shows an about screen inside a sliding base activity. The base hands over the inflated root view
 * through setContentRootView, and onCreate then sizes a status-bar spacer, sets up the title bar
 * and fills in the version and team texts. The version comes from a version.txt asset when it has
 * a matching line, otherwise from MusicUtils. The back button, the home menu item and the Back key
 * all close through doFinishAnimation.
 */
package com.miraro.music.mymusic.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AboutMusicActivity extends AbstractBaseSlidingActivity {

	private static final String TAG = LogHelper.__FILE__();
	private View mContentView;
	private View mBackView;
	private View mShareButton ,mBackButton;
	private View mShareView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records whether the window was made translucent, because only then does the layout need
		// a spacer under the status bar; older systems go fullscreen instead.
		boolean bHasTopStatus=false;
		if (Build.VERSION.SDK_INT >= 19) { 
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    Log.i(TAG, "VERSION.SDK_INT ="+Build.VERSION.SDK_INT);
		    bHasTopStatus=true;
		}else
			{
			Log.i(TAG, "SDK 小于19不设置状态栏透明效果");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		// Must run before any use of mContentView: the root view is stored only when the base
		// class calls setContentRootView, which is expected to happen during this call.
		super.onCreate(savedInstanceState);
		
		
		if(bHasTopStatus)
			{ //构造状态栏
			int id_top_status;
			 id_top_status=ScreenUtils.getStatusBarHeight( this.getBaseContext());
			 LinearLayout mLinearLayout_top_status=(LinearLayout)mContentView.findViewById(R.id.top_status);
			ViewGroup.LayoutParams params_topstatus = mLinearLayout_top_status.getLayoutParams();
			// Sizes the top_status spacer to the status bar height so the content starts below the
			// translucent bar.
			params_topstatus.height=id_top_status;
			
			}
		
	
		
		
		
		mBackView = mContentView.findViewById(R.id.back);
		mBackView.setOnClickListener(fadeOut);

		mContentView.findViewById(R.id.playback_titlebar_singertitle).setVisibility(
				View.GONE);
		((TextView) mContentView.findViewById(R.id.playback_titlebar_songtitle)).setText(R.string.mmmusic_setting_about_title);
		mShareButton = mContentView
				.findViewById(R.id.playback_titlebar_shareimage);
		mShareView = mContentView.findViewById(R.id.playback_titlebar_share);
		// The share controls are hidden with INVISIBLE rather than GONE, so they keep their place
		// in the title bar layout.
		mShareButton.setVisibility(View.INVISIBLE);
		mShareView.setVisibility(View.INVISIBLE);
		
		
		TextView version = (TextView) mContentView.findViewById(R.id.about_version);
		version.setText(getString(R.string.version_name) + getVersion());

		TextView des = (TextView) mContentView.findViewById(R.id.about_des);
		des.setText(getString(R.string.develop_team));

	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				doFinishAnimation();
			break;
			default:
				result = super.onMenuItemSelected(featureId, item);
				break;
		}

		return result;
	}
	
	
	/**
	 * Starts from MusicUtils.getVertion and replaces it with the first asset line that begins with
	 * "[" or contains ":v" or ":V". That line is cut from its first lowercase v, else from its
	 * first V, else kept whole; for example, "build:v2.3" gives "v2.3". A missing asset or a read
	 * error leaves the default.
	 */
	private String getVersion() {
		String res = MusicUtils.getVertion(this);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open("version.txt"), Charset.forName("UTF-8")));
			String line = reader.readLine();
			while (line != null) {
				line = line.trim();
				if (line.startsWith("[") || line.contains(":v") || line.contains(":V")) {
					int index = line.indexOf("v");
					if (index < 0) {
						index = line.indexOf("V");
					}
					if (index < 0) {
						index = 0;
					}
					res = line.substring(index, line.length());
					break;
				}
				line = reader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return  res;

	}
	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_about_layout;
	}
	@Override
	public void doFinish() {
		finish();
		// Passing 0, 0 suppresses the window transition animation on close.
		overridePendingTransition(0, 0);
	}
	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;

	}
	View.OnClickListener fadeOut = new View.OnClickListener() {
		@Override
		public void onClick(View v) {


			doFinishAnimation();

		}
	};
	/** 监听后退键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		switch (keyCode) {
			// Back is always consumed, so the screen closes through doFinishAnimation instead of
			// the default handling.
			case KeyEvent.KEYCODE_BACK:
				flag = true;

				doFinishAnimation();


				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}
	

}
