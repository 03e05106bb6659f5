/*
 * Lets the user pick up to three tag views and returns their texts, joined by "、", as the result
 * extra "Classify_select". Selection state is a map from each tapped view to its text.
 * playlist_classify_click adds or removes entries and updates a title that counts the remaining
 * picks; confirming builds the string from the map and finishes.
 */
package com.miraro.music.mymusic.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.AlphaTextView;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @description 选择标签分类
 */
public class PlaylistClassifyActivity extends AbstractBaseSlidingActivity
		implements View.OnClickListener {
	private View mContentView;
	TextView title;
	private TextView playlist_edit_confirm;
	/**
	 * Keyed by view, so tapping the same tag again finds it and deselects it. The values are the
	 * texts returned to the caller.
	 */
	HashMap<TextView, String> Classify = new HashMap<TextView, String>();

	@Override
	protected void onCreate(Bundle arg0) {
		boolean bHasTopStatus = false;
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			bHasTopStatus = true;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(arg0);
		if (bHasTopStatus) {
			int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
			// mContentView is only set in setContentRootView, so it must be assigned before
			// super.onCreate returns.
			LinearLayout topStatus = (LinearLayout) mContentView.findViewById(R.id.batch_top_status);
			ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
			topParams.height = statusHeight;
		}
		// Stops the inherited pager from scrolling, so this single page can't be swiped.
		mPager.setCanScroll(false);
		ImageView bgView = (ImageView) mContentView.findViewById(R.id.background);
		Bitmap map = GaussBitmapManager.getInstance().getCurrentbkImage(PlaylistClassifyActivity.this);
		// The blurred background is applied only when both the view and the bitmap exist;
		// otherwise the layout's own background stays.
		if (bgView != null && map != null) {
			bgView.setImageBitmap(map);
		}

		title = (TextView) mContentView.findViewById(R.id.title_text);
		// The formatted count starts at the maximum of three picks.
		title.setText(getString(R.string.mmmusic_playlist_select, 3));
		mContentView.findViewById(R.id.back_a).setOnClickListener(this);
		playlist_edit_confirm = (TextView) mContentView.findViewById(R.id.playlist_edit_confirm);
		playlist_edit_confirm.setVisibility(View.VISIBLE);
		playlist_edit_confirm.setOnClickListener(this);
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
			case R.id.back_a:
				doFinishAnimation();
				break;
			case R.id.playlist_edit_confirm:
				StringBuffer ss = new StringBuffer();
				// With no picks no result is set, and the page just finishes. HashMap iteration
				// order is not the order of tapping, so the joined texts may appear in any order.
				if (Classify.size() > 0) {
					Set<Map.Entry<TextView, String>> classify = Classify.entrySet();
					Iterator<Map.Entry<TextView, String>> iter = classify.iterator();
					while (iter.hasNext()) {
						Map.Entry<TextView, String> entry = iter.next();
						ss.append(entry.getValue());
						if (iter.hasNext()) {
							ss.append("、");
						}
					}
					getIntent().putExtra("Classify_select", ss.toString());
					// -1 is Activity.RESULT_OK; the original intent is reused to carry the extra
					// back.
					this.setResult(-1, getIntent());
				}
				doFinishAnimation();
				break;
			default:
				break;
		}
	}

	public void playlist_classify_click(View v) {
		AlphaTextView mTextView = (AlphaTextView) v;
		// The cast requires getText to return a plain String; styled text would throw
		// ClassCastException.
		String s = (String) mTextView.getText();
		if (Classify.get(mTextView) == null) {
			// A fourth pick is ignored while three are selected; deselecting one frees a slot.
			if (Classify.size() < 3) {
				Classify.put(mTextView, s);
				mTextView.setBackgroundResource(R.drawable.mmmusic_playlist_classify_text_select);
			}
		} else {
			Classify.remove(mTextView);
			// Deselecting replaces the selection drawable with a fixed colour.
			mTextView.setBackgroundColor(Color.parseColor("#26ffffff"));
		}
		// Example: with two tags chosen the title is formatted with 3 - 2 = 1.
		title.setText(getString(R.string.mmmusic_playlist_select, 3 - Classify.size()));
	}

	// 按返回键时以动画结束页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinishAnimation();
			// Returning true consumes the back key, so only the animated finish runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public int getContentRootLayout() {
		return R.layout.mmmusic_playlist_classify;
	}

	@Override
	public void doFinish() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void setContentRootView(View mContentView) {
		this.mContentView = mContentView;
	}
}
