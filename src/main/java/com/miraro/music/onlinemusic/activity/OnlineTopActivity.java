/*
 * Shows the online top-chart list. onCreate keeps the activity as context, and onCreateView finds
 * the views and builds an OnlineTopListAdapter over OnlineConstants.param_top_list_type before
 * checking the network. The adapter is attached by showListView only when the network is up,
 * either from onLoadData or from refreshViews, which rebuilds the views and adapter and checks the
 * network again each time.
 */
package com.miraro.music.onlinemusic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.common.view.NetworkDisableView;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.main.baseclass.AbstractCPBaseSlidingFragment;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.onlinemusic.adapter.OnlineTopListAdapter;
import com.miraro.music.utils.StatisticUtils;

public class OnlineTopActivity extends AbstractCPBaseSlidingFragment {

	private Context mContext;
	private View mContentView;
	private ListView mListView;
	private NetworkDisableView mNetworkDisableView;
	/**
	 * Overwritten by initNetworkView on every check.
	 */
	private boolean isNetworkEnable = true; 
	private OnlineTopListAdapter mAdapter;
	private LinearLayout mLayerWaiting;
	private TextView mListTitle;
	private ImageView mBack;
	private View mSearch;
	
	public void onCreate(Bundle onSavedInstantceState){
		super.onCreate(onSavedInstantceState);
		
		this.mContext = this.getActivity();
	}
	
	/**
	 * Must run after initView, which assigns mLayerWaiting used here.
	 */
	private void initNetworkView() {
		mNetworkDisableView = (NetworkDisableView) mContentView.findViewById(R.id.network_disable_layout);
		mNetworkDisableView.show();
		if(!mNetworkDisableView.isNetWorkDisableUIShow()) {
			isNetworkEnable = true;
			// Online, the waiting layer stays visible until showListView hides it.
			mLayerWaiting.setVisibility(View.VISIBLE);
		} else {
			isNetworkEnable = false;
			mLayerWaiting.setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshViews() {
		super.refreshViews();
		// Recreates the adapter and listeners before rechecking the network, so a recovered
		// connection gets a fresh adapter.
		this.initView();
		this.initNetworkView();
		
		if (isNetworkEnable) {
			this.showListView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container,
				savedInstanceState);
		this.initView();
		this.initNetworkView();
		StatisticUtils.StatisticCount(mContext,
				"count_online_Toplist_HomePage", true);
		return v;
	}
	
	private void showListView() {
		// Attaching the adapter and hiding the waiting layer happen together, so the list becomes
		// visible only once it has an adapter.
		mListView.setAdapter(mAdapter);
		mLayerWaiting.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadData() {
		super.onLoadData();
		if(isNetworkEnable) {
			this.showListView();
		}
	}

	private void initView() {
		String[] types = OnlineConstants.param_top_list_type;
		mListView = (ListView)mContentView.findViewById(R.id.list_top_list);
		mAdapter = new OnlineTopListAdapter(mContext, types);
		
		mLayerWaiting = (LinearLayout) mContentView.findViewById(R.id.layer_waiting_load);
		
		mListTitle = (TextView) mContentView.findViewById(R.id.title_text);
		mListTitle.setText(R.string.online_Rank);
		
		mBack = (ImageView) mContentView.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
			    finish();
			}
		});
		
		mSearch = mContentView.findViewById(R.id.playback_actionbar_search);
		mSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				doSearch();
			}
		});
	}

	public void onDeatroy(){
		super.onDestroy();
	}
	
	public int getContentRootLayout(){
		return R.layout.mmmusic_online_top_list_layer;
	}
	
	public void setContentRootView(View cv){
		mContentView = cv;
	}
	
	private void doSearch(){
		// The host activity must be a CPBaseActivity, or the cast throws ClassCastException; the
		// search screen is opened with no arguments.
		CPFragmentManager.getInstance((CPBaseActivity) getActivity()).startFragment(SearchActivity.class, null);
	}

}
