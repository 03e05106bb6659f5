/*
 * Pushes CPBaseFragment screens onto the support fragment back stack. Each transaction and
 * fragment is tagged with its class name, so stack entries can be mapped back to fragments. A
 * back-stack listener compares the new entry count with the last seen count. It pauses the
 * fragment now covered or resumes the one newly on top, and falls back to the activity's own pause
 * and resume hooks when no fragment applies. onResume, onPause and onKeyDown route events the same
 * way. getInstance returns the existing instance whatever activity is passed, so a new activity
 * gets its own manager only after onClear or onDestroy has cleared the singleton.
 */
package com.miraro.music.main.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.miraro.music.R;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.baseclass.CPBaseFragment;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * 管理 Activity 中的 fragment 回退栈.
 */
public class CPFragmentManager {

    private static final String TAG = LogHelper.__FILE__();

    /**
     * Process-wide singleton, set by getInstance and reset to null by onClear and onDestroy.
     */
    private static CPFragmentManager instance = null;

    /**
     * Stored for callers only; hasTopStatusHeight is true only for positive values, so the initial
     * 0 counts as unset.
     */
    private int mTopStatusHeight = 0;

    private FragmentManager mFragmentManager;
    /**
     * Back-stack entry count seen at the last listener callback; getTopFragment reads this cached
     * value instead of asking the fragment manager.
     */
    private int mCurrentFragmentCount;
    private CPBaseActivity mActivity;
    private FragmentManager.OnBackStackChangedListener mBackStackListener;

    private CPFragmentManager(CPBaseActivity activity) {
        mActivity = activity;
        mCurrentFragmentCount = 0;
        mTopStatusHeight = 0;
        mFragmentManager = mActivity.getSupportFragmentManager();
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = mFragmentManager.getBackStackEntryCount();
                CoolLog.d(TAG, "onBackStackChanged count:" + count + ",pre count:" + mCurrentFragmentCount);
                // 入栈时暂停下面一层, 出栈时恢复栈顶; 栈中没有 fragment 时交给 Activity
                if (mCurrentFragmentCount < count) {
                    mCurrentFragmentCount = count;
                    // Growing stack: going from 1 to 2 entries pauses the fragment at index 0,
                    // while going from 0 to 1 has no lower fragment, so the activity is paused.
                    if (count >= 2) {
                        CPBaseFragment fragment = getFragmentFromStack(count - 2);
                        // Null when the entry has no name or no fragment carries that tag; the
                        // activity then gets the callback instead.
                        if (fragment != null) {
                            fragment.onFragmentPause();
                            return;
                        }
                    }
                    mActivity.onActivityPause();
                } else {
                    // Shrinking or unchanged stack: popping from 2 to 1 resumes the fragment at
                    // index 0, and popping to 0 resumes the activity.
                    mCurrentFragmentCount = count;
                    if (count >= 1) {
                        CPBaseFragment fragment = getFragmentFromStack(count - 1);
                        if (fragment != null) {
                            fragment.onFragmentResume();
                            return;
                        }
                    }
                    mActivity.onActivityResume();
                }
            }
        };
        // Stays registered for the life of this instance; only onClear removes it.
        mFragmentManager.addOnBackStackChangedListener(mBackStackListener);
        CoolLog.d(TAG, "new CPFragmentManager");
    }

    /**
     * Lazily creates the singleton under the class lock and rechecks inside it, so two racing
     * callers build only one manager.
     */
    public static CPFragmentManager getInstance(CPBaseActivity activity) {
        if (instance != null) {
            return instance;
        }

        synchronized (CPFragmentManager.class) {
            if (instance == null) {
                instance = new CPFragmentManager(activity);
            }
        }

        return instance;
    }

    /**
     * 恢复栈顶的 Fragment, 栈为空时恢复 Activity.
     */
    public void onResume() {
        int count = mFragmentManager.getBackStackEntryCount();
        if (count >= 1) {
            CPBaseFragment fragment = getFragmentFromStack(count - 1);
            if (fragment != null) {
                fragment.onFragmentResume();
                return;
            }
        }
        mActivity.onActivityResume();
    }

    /**
     * Mirror of onResume: pauses the top fragment, or the activity when the stack is empty or the
     * top entry has no matching fragment.
     */
    public void onPause() {
        int count = mFragmentManager.getBackStackEntryCount();
        if (count >= 1) {
            CPBaseFragment fragment = getFragmentFromStack(count - 1);
            if (fragment != null) {
                fragment.onFragmentPause();
                return;
            }
        }
        mActivity.onActivityPause();
    }

    /**
     * Pops every entry (a null name with POP_BACK_STACK_INCLUSIVE). It ignores the
     * IllegalStateException the fragment manager throws after state has been saved, then detaches
     * the listener and drops the singleton.
     */
    public void onClear() {
        try {
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }
        mFragmentManager.removeOnBackStackChangedListener(mBackStackListener);
        instance = null;
    }

    /**
     * Unlike onClear, this leaves the back stack and listener in place and nulls the fragment
     * manager, so this object must not be used afterwards.
     */
    public void onDestroy() {
        instance = null;
        mFragmentManager = null;
    }

    /**
     * The top fragment sees the key first; the activity handles it only when there is no top
     * fragment or the fragment returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CPBaseFragment fragment = getTopFragment();
        if (fragment != null) {
            if (fragment.onFragmentKeyDown(keyCode, event)) {
                return true;
            }
        }
        return mActivity.onActivityKeyDown(keyCode, event);
    }

    /**
     * Maps a stack position to its fragment through the entry name, which startFragment sets to
     * the class name and also uses as the tag. Unnamed entries yield null, and index must be a
     * valid position.
     */
    private CPBaseFragment getFragmentFromStack(int index) {
        CPBaseFragment basefragment = null;
        BackStackEntry bkstack = mFragmentManager.getBackStackEntryAt(index);
        String tag = bkstack.getName();
        if (!TextUtils.isEmpty(tag)) {
            basefragment = (CPBaseFragment) mFragmentManager.findFragmentByTag(tag);
        }
        return basefragment;
    }

    /**
     * Relies on mCurrentFragmentCount, so it reflects the stack as of the last back-stack
     * callback.
     */
    public CPBaseFragment getTopFragment() {
        if (mCurrentFragmentCount > 0) {
            BackStackEntry entry = mFragmentManager.getBackStackEntryAt(mCurrentFragmentCount - 1);
            String name = entry.getName();
            if (!TextUtils.isEmpty(name)) {
                return (CPBaseFragment) mFragmentManager.findFragmentByTag(name);
            }
        }
        return null;
    }

    public FragmentManager getCPFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Defaults to animated transitions.
     */
    public void startFragment(Class<? extends CPBaseFragment> clazz, Bundle args) {
        startFragment(clazz, args, true);
    }

    public void startFragment(Class<? extends CPBaseFragment> clazz, Bundle args, boolean bAnimation) {
        if (clazz == null) {
            throw new IllegalArgumentException("startFragment need no empty clazz");
        }

        // Lookup by class name means each fragment class has at most one tagged instance handled
        // here.
        Fragment fragment = mFragmentManager.findFragmentByTag(clazz.getName());
        if (fragment != null && fragment.isAdded()) {
            CoolLog.d(TAG, clazz.getName() + " already added");
            // 已在栈中则退回到它; 否则移除后重新加入栈顶
            if (!mFragmentManager.popBackStackImmediate(clazz.getName(), 0)) {
                // popBackStackImmediate with flag 0 pops everything above the entry named after
                // the class, leaving it on top. It returns false when no such entry exists; the
                // fragment is then removed and added again as a new top entry.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
                // Running the removal now detaches the fragment before the same object is added in
                // the next transaction.
                mFragmentManager.executePendingTransactions();
                transaction = mFragmentManager.beginTransaction();
                if (bAnimation) {
                    // Arguments are enter, exit, popEnter and popExit; the all-zero call below
                    // turns animations off.
                    transaction.setCustomAnimations(R.anim.mmmusic_slide_in_from_right, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.mmmusic_slide_out_to_right);
                } else {
                    transaction.setCustomAnimations(0, 0, 0, 0);
                }
                transaction.add(R.id.fragmentconent, fragment, clazz.getName());
                // The entry name equals the tag, which getFragmentFromStack and getTopFragment
                // depend on.
                transaction.addToBackStack(clazz.getName());
                transaction.commitAllowingStateLoss();
                // Runs the committed transaction immediately instead of on a later main-loop pass.
                mFragmentManager.executePendingTransactions();
  
            }
        } else {
            try {
                // newInstance needs an accessible no-argument constructor; its reflective failures
                // are rethrown as IllegalArgumentException. args may be null.
                CPBaseFragment fg = clazz.newInstance();
                fg.setArguments(args);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                if (bAnimation) {
                    transaction.setCustomAnimations(R.anim.mmmusic_slide_in_from_right, R.anim.slide_out_left,
                            R.anim.slide_in_right, R.anim.mmmusic_slide_out_to_right);
                } else {
                    transaction.setCustomAnimations(0, 0, 0, 0);
                }
                transaction.add(R.id.fragmentconent, fg, clazz.getName());
                transaction.addToBackStack(clazz.getName());
                transaction.commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            } catch (InstantiationException e) {
                throw new IllegalArgumentException("startFragment need default Fragment Constructor");
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("startFragment need default Fragment Constructor");
            }
        }
    }

    public void setTopStatusHeight(int height) {
        mTopStatusHeight = height;
    }

    public boolean hasTopStatusHeight() {
        return mTopStatusHeight > 0;
    }

    public int getTopStatusHeight() {
        return mTopStatusHeight;
    }
}
