/*
 * Base fragment activity with the same imitation action mode as BatchActivity. It also adds an
 * exit item to the options menu. startActionMode stores a BatchMode and runs the callback's create
 * and prepare steps with a null menu. Back finishes an active mode, and finish clears the stored
 * mode through showNormalBar. Choosing exit broadcasts a stop command to the music service and
 * closes every activity in ForceCloseAllActivities.
 */
package com.miraro.music.main.baseclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.miraro.music.R;
import com.miraro.music.utils.ForceCloseAllActivities;

/**
 * Base FragmentActivity that emulates an action mode for batch operations.
 */
public class BatchFragmentActivity extends BaseFragmentActivity {
	private BatchMode mBatchMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity for close-all, in addition to what BaseFragmentActivity.onCreate
		// does.
		ForceCloseAllActivities.getInstance().add(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ForceCloseAllActivities.getInstance().remove(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {

		// Back is consumed only while a batch mode is active; otherwise the missing break sends it
		// on to default.
		case KeyEvent.KEYCODE_BACK: {
			ActionMode mActionMode = getBatchMode();
			if (mActionMode != null) {
				mActionMode.finish();
				result = true;
				break;
			}

		}

		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	private void showNormalBar() {
		// Clearing the mode returns back-key handling to the superclass.
		mBatchMode = null;
	}

	private void showBatchBar(View view) {
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		ActionMode mActionMode = null;
		if (callback != null) {
			// The mode is stored before the callbacks run, so getBatchMode already returns it
			// inside them.
			mActionMode = mBatchMode = new BatchMode(callback);
			// The callbacks get a null Menu, since BatchMode has no real menu.
			callback.onCreateActionMode(mBatchMode, null);
			callback.onPrepareActionMode(mBatchMode, null);
		}

		return mActionMode;
	}

	public ActionMode getBatchMode() {
		return mBatchMode;
	}

	public class BatchMode extends ActionMode {

		private ActionMode.Callback selectCallback;
		public BatchMode(Callback callback) {
			selectCallback = callback;
		}

		@Override
		public void setCustomView(View view) {
			if (view != null) {
				showBatchBar(view);
			}
		}

		@Override
		public void setTitle(CharSequence title) {

		}

		@Override
		public void setTitle(int resId) {

		}

		@Override
		public void setSubtitle(CharSequence subtitle) {

		}

		@Override
		public void setSubtitle(int resId) {

		}

		@Override
		public void invalidate() {
			// invalidate only repeats the prepare step.
			if (selectCallback != null) {
				selectCallback.onPrepareActionMode(this, null);
			}
		}

		@Override
		public void finish() {
			if (selectCallback != null) {
				// Teardown runs first, then the stored mode is dropped.
				selectCallback.onDestroyActionMode(this);
				showNormalBar();
			}
		}

		@Override
		public Menu getMenu() {
			return null;
		}

		@Override
		public CharSequence getTitle() {
			return null;
		}

		@Override
		public CharSequence getSubtitle() {

			return null;
		}

		@Override
		public View getCustomView() {
			return null;
		}

		@Override
		public MenuInflater getMenuInflater() {
			return null;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Group 0, item id 1, order 0; the id 1 is what onOptionsItemSelected matches.
		menu.add(0, 1, 0, getString(R.string.mmmusic_setting_exit));
		return true;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		switch (item.getItemId()) {
		// The exit item added in onCreateOptionsMenu.
		case 1:
			// stop playback and close every open activity
        	getApplicationContext().sendBroadcast(new Intent("com.android.music.musicservicecommand.stop"));
			// Uses the application context because the close-all run may finish this activity too.
			ForceCloseAllActivities.getInstance().finishAll(getApplicationContext());
			
		// Exit falls through here with no effect, and every item reports handled by returning
		// true.
		default:
			break;
		}
		return true;
	
	}
}
