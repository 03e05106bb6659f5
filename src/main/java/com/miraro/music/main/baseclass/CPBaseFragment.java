/*
 * Base fragment that forwards onResume and onPause to overridable hooks and gives a default key
 * hook that handles nothing. finish pops the activity's back stack only when the top entry's name
 * equals this fragment's tag. hide commits a transaction that hides the fragment without removing
 * it.
 */
package com.miraro.music.main.baseclass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class CPBaseFragment extends Fragment {
	
	private static final String TAG = LogHelper.__FILE__();
	
	public void onFragmentResume() {
		CoolLog.d(TAG, "onFragmentResume");
	}
	
	public void onFragmentPause(){
		CoolLog.d(TAG, "onFragmentPause");
	}
	
    @Override
    public void onResume() {
            super.onResume();
            onFragmentResume();
    }
    
    @Override
    public void onPause() {
            super.onPause();
            onFragmentPause();
    }
	
	/**
	 * Returning false means the key is unhandled; subclasses override this to consume keys.
	 */
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void finish() {
		int count = getActivity().getSupportFragmentManager()
				.getBackStackEntryCount();
		// An empty back stack, a top entry with no name, or a top entry for another fragment
		// leaves the stack untouched.
		if (count > 0) {
			String mFragmentName = getActivity().getSupportFragmentManager()
					.getBackStackEntryAt(count - 1).getName();
			
			if (TextUtils.isEmpty(mFragmentName)) {
				return;
			}
			
			// only pop when this fragment is the top back stack entry
			if (getTag().equals(mFragmentName)) {
				getActivity().getSupportFragmentManager().popBackStack();
				
				CoolLog.d(TAG, "to finish fragment:" + getTag());
			}

		}
	}	
	
	public void hide() {
		final FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.hide(this);
		// The commit is asynchronous, and the fragment stays attached to the manager while hidden.
		ft.commit();
	}
}
