/*
 * Lets the user scan the device for local music through one button that moves between three
 * states: INIT (ready), SCAN (a FileScanner thread running with a looping animation) and COMPLETE
 * (results shown). The scanner reports through scanHandler, where what 4097 carries the current
 * path and 4098 marks the end, and the handler reads counts straight from the scanner. onBackKey
 * routes the back key to the same button, and onDestroy stops the scanner and empties the handler
 * queue.
 */
package com.miraro.music.mymusic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.mymusic.utils.FileScanner;
import com.miraro.music.utils.StatisticUtils;

/**
 * 扫描本地音乐
 */
public class LocalScanFragment extends Fragment implements View.OnTouchListener{

    View fragView;
    
    private View mScanNumContainView;
    private TextView mScanNumView, mScanPathView, mScanNumNewUnitView, mScanNumNewView;
    private Button mScanActionBotton;
    ImageView mScanAnimationView, mScanSuccessView;
    private CheckBox mCheckBox;
    private View mScanFilterView;
    private FileScanner mScanThread;
    private Handler scanHandler;

    /**
     * Starts at INIT_STATUS and changes only through the button click and the completion message.
     */
    private int mStatus = INIT_STATUS;
    /**
     * The three states are 0x10, 0x11 and 0x12.
     */
    public static final int INIT_STATUS = 0x10;
    public static final int SCAN_STATUS = INIT_STATUS + 1;
    public static final int COMPLETE_STATUS = INIT_STATUS + 2;
    ScaleAnimation animation;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Passes null, so no saved state reaches the base class.
    	super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.mmmusic_local_scan_layout, container, false);
        mScanNumContainView = fragView.findViewById(R.id.scan_num_layout);
        mScanPathView = (TextView)fragView.findViewById(R.id.scan_path);
        mScanNumView = (TextView)fragView.findViewById(R.id.scan_num);
        mScanActionBotton = (Button)fragView.findViewById(R.id.scan_button);
        mScanAnimationView = (ImageView)fragView.findViewById(R.id.scan_progress);
        mScanSuccessView = (ImageView)fragView.findViewById(R.id.scan_success);
        mCheckBox = (CheckBox)fragView.findViewById(R.id.checkBox1);
        mScanFilterView = fragView.findViewById(R.id.scan_filter);
        mScanNumNewView = (TextView)fragView.findViewById(R.id.scan_num_new);
        mScanNumNewUnitView = (TextView)fragView.findViewById(R.id.scan_num_new_unit);

        // At first only the start button and the filter area are shown, while path, count, result
        // and animation stay hidden; the checkbox starts checked, so filtering is on by default.
        mScanPathView.setVisibility(View.INVISIBLE);
        mScanNumContainView.setVisibility(View.INVISIBLE);
        mScanActionBotton.setVisibility(View.VISIBLE);
        mScanActionBotton.setText(R.string.scan_start_to_scan);
        
        mScanFilterView.setVisibility(View.VISIBLE);
        mScanNumNewView.setVisibility(View.GONE);
        mScanNumNewUnitView.setVisibility(View.GONE);
        mScanSuccessView.setVisibility(View.GONE);
        mScanAnimationView.setVisibility(View.GONE);
        mCheckBox.setChecked(true);
        
        // Width stays fixed while height grows from 0 to full size from the top-left corner,
        // restarting each pass without end, so the image sweeps downward.
        animation= new ScaleAnimation(1f, 1f, 0f,1f);  
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART); 
        animation.setInterpolator(new LinearInterpolator());//不停顿匀速播放  
        //(1200  0~1 用1200ms走完0-1的路程)
        animation.setDuration(1200);// 1次变换消耗的时间  
        // The listener reads scanHandler only when clicked, after onCreateView has assigned it
        // below, so the scanner gets a non-null handler.
        mScanActionBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mStatus == INIT_STATUS) {
                    mScanActionBotton.setText(R.string.scan_cancel_to_scan);
                    mScanNumContainView.setVisibility(View.VISIBLE);
                    mScanPathView.setVisibility(View.VISIBLE);
                    mScanAnimationView.setVisibility(View.VISIBLE);
                    mScanAnimationView.startAnimation(animation);
                    
                    mScanFilterView.setVisibility(View.GONE);
                    
                    mStatus = SCAN_STATUS;
                    // A new scanner is made for each scan, taking the checkbox state as its filter
                    // flag.
                    mScanThread = new FileScanner(getActivity(), scanHandler);
                    mScanThread.setFilter(mCheckBox.isChecked());
                    mScanThread.start();
                    StatisticUtils.StatisticCount(getActivity(), "count_Scan", false);
                } else if (mStatus == SCAN_STATUS) {
                    // Cancelling calls both stop methods, stops the animation and puts every view
                    // back as it was at first, so the next click starts a fresh scan.
                    mScanThread.interrupt(true);
                    mScanThread.interrupt();
                    animation.cancel(); 
                    mScanFilterView.setVisibility(View.VISIBLE);
                    mScanPathView.setVisibility(View.INVISIBLE);
                    mScanNumContainView.setVisibility(View.INVISIBLE);
                    mScanActionBotton.setVisibility(View.VISIBLE);
                    mScanActionBotton.setText(R.string.scan_start_to_scan);
                    mScanNumNewView.setVisibility(View.GONE);
                    mScanNumNewUnitView.setVisibility(View.GONE);
                    mScanSuccessView.setVisibility(View.GONE);
                    mScanAnimationView.setVisibility(View.GONE);
                    mStatus = INIT_STATUS;
                } else if (mStatus == COMPLETE_STATUS) {
                    // In COMPLETE the button means go back: it closes the activity with a
                    // slide-out to the right.
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.mmmusic_slide_out_to_right);
                    mStatus = INIT_STATUS;
                }
            }

        });
        
        scanHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 扫描进度
                    case 4097:
                        // Drops queued progress messages so the screen shows this path instead of
                        // working through a backlog; the count is read from the scanner, so it
                        // stays current.
                        if (hasMessages(4097)) {
                            removeMessages(4097);
                        }
                        String mCurrentPath = (String)msg.obj;
                        // An empty or null path leaves the last shown path in place.
                        if (!TextUtils.isEmpty(mCurrentPath)) {
                            mScanPathView.setText(mCurrentPath);
                        }
                        mScanNumView.setText(mScanThread.getScannedCount() + "");
                        break;
                    // 扫描完成
                    case 4098:
                        if (animation != null){
                            animation.cancel();
                        }
                        mStatus = COMPLETE_STATUS;
                        mScanNumView.setText(mScanThread.getScannedCount() + "");
                        mScanAnimationView.setVisibility(View.VISIBLE);
                        mScanSuccessView.setVisibility(View.VISIBLE);
                        mScanActionBotton.setText(R.string.scan_back_to_local);
                        mScanNumContainView.setVisibility(View.VISIBLE);
                        mScanFilterView.setVisibility(View.VISIBLE);
                        mScanPathView.setVisibility(View.INVISIBLE);
                        // New songs are shown only when there are some: 5 new gives "5" followed
                        // by the unit string; otherwise the text is cleared and both views are
                        // hidden.
                        if (mScanThread.getNewCount()>0) {
                            mScanNumNewView.setVisibility(View.VISIBLE);
                            mScanNumNewUnitView.setVisibility(View.VISIBLE);
                            mScanNumNewUnitView.setText(mScanThread.getNewCount() + getString(R.string.mmmusic_local_shou));
                        } else {
                            mScanNumNewUnitView.setText("");
                            mScanNumNewView.setVisibility(View.GONE);
                            mScanNumNewUnitView.setVisibility(View.GONE);
                        }
                        break;
					default:
						break;
                }
            }
        };

        return fragView;
    }

    /**
     * Returns one of the three status constants.
     */
    public int getCurrentStatus() {
        return mStatus;
    }

    @Override
    public void onDestroy() {
        // Stops a running scanner so it no longer posts to the handler once the fragment is gone.
        if (mScanThread != null) {
            mScanThread.interrupt(true);
            mScanThread.interrupt();
        }
        if (scanHandler != null) {
            // A null token removes every pending message and callback.
            scanHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 手机返回按钮逻辑处理
     */
    public void onBackKey() {
    	// The back key does whatever the button would do in the current state: start a scan in
    	// INIT, cancel one in SCAN, leave in COMPLETE; before the view exists it does nothing.
    	if(mScanActionBotton != null)
    		mScanActionBotton.performClick();
    }


	
	interface updatascan{
		public void updata();
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch to other handlers.
		return false;
	}
}
