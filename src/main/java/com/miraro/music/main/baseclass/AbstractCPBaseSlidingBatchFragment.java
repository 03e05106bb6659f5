/*
 * Adds a batch-selection mode to the sliding fragment using its own ActionMode, which the caller's
 * Callback drives without the system action bar. startActionMode runs the callback's create and
 * prepare steps, hides the host's bottom view and locks the sliding pager. BatchMode.finish undoes
 * these steps, and the back key finishes an active batch mode before any other back handling.
 */
package com.miraro.music.main.baseclass;

import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.miraro.music.utils.LogHelper;

public abstract class AbstractCPBaseSlidingBatchFragment extends  AbstractCPBaseSlidingFragment {
	private static final String TAG = LogHelper.__FILE__();
	
    /**
     * Non-null while batch mode is active; showNormalBar clears it during finish.
     */
    private BatchMode mBatchMode;
	
	/**
	 * A null callback returns null and changes nothing. The create and prepare callbacks receive a
	 * null Menu, so they must not depend on one.
	 */
	public ActionMode startActionMode(ActionMode.Callback callback) {
        if (callback != null) {
            mBatchMode = new BatchMode(callback);
            callback.onCreateActionMode(mBatchMode, null);
            callback.onPrepareActionMode(mBatchMode, null);
            FragmentActivity mActivity = getActivity();
            if(mActivity instanceof CPBaseFragmentActivity){
            	View bottomView = ((CPBaseFragmentActivity)mActivity).getBottomView();
            	if (null != bottomView && View.VISIBLE == bottomView.getVisibility())
            		bottomView.setVisibility(View.GONE);
            }
		  // Swiping is locked so that the slide-to-close gesture cannot fire while items are being
		  // selected.
		  if (null != getRootPager())
			  getRootPager().setCanScroll(false);
            return mBatchMode;
        } else {
            return null;
        }
    }
    
    public ActionMode getBatchMode() {
        return mBatchMode;
    }
    
    /**
     * Title and subtitle setters are ignored and every getter returns null; only setCustomView,
     * invalidate and finish do anything.
     */
    public class BatchMode extends ActionMode{
        private ActionMode.Callback selectCallback;
        
        public BatchMode(ActionMode.Callback callback){
            selectCallback = callback;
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
		public void setCustomView(View view) {
			if (view != null) {
				showBatchBar(view);
			}
		}

		@Override
		public void invalidate() {
			if (selectCallback != null) {
				selectCallback.onPrepareActionMode(this, null);
			}
		}

		@Override
		public void finish() {
			if (selectCallback != null) {
				selectCallback.onDestroyActionMode(this);
				showNormalBar();
			}
			FragmentActivity mActivity = getActivity();
            if(mActivity instanceof CPBaseFragmentActivity){
            	View bottomView = ((CPBaseFragmentActivity)mActivity).getBottomView();
            	if (null != bottomView && View.VISIBLE != bottomView.getVisibility())
            		bottomView.setVisibility(View.VISIBLE);
            }
            if (null != getRootPager())
				  getRootPager().setCanScroll(true);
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
    
	private void showBatchBar(View customView) {
        
    }

    private void showNormalBar() {
    	mBatchMode = null;
    }
    
    @Override
	public boolean onFragmentKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		// A back press with an active batch mode only ends that mode and reports the event as
		// consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				ActionMode mActionMode = getBatchMode();
				if (null != mActionMode) {
					mActionMode.finish();
					result = true;
					break;
				}
			}
				// no batch mode: fall through to the default handling
			default:
				result = super.onFragmentKeyDown(keyCode, keyEvent);
			break;
		}
		return result;
	}
}
