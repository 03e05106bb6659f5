/*
 * Panel that, on show(), reads a network status code from QueryLogic, sets its message and chooses
 * which of two settings buttons to display. Status 3 shows both buttons, status 2 only the WLAN
 * one, and any other code hides the panel. The buttons open the general settings or the Wi-Fi
 * settings screen. Child views are looked up by id on each call, so the layout holding those ids
 * must already be inside this view before show() or setContextText runs.
 */
package com.miraro.music.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.discovery.net.QueryLogic;

public class NetworkDisableView extends RelativeLayout
	implements View.OnClickListener{

	private static final String TAG = "NoNetworkView";
	private TextView Text;
	private Button btMobileNetwork;
	private Button btWlan;
	/**
	 * Set by getNetworkStatus() on each show(); both stay false until show() has run.
	 */
	private boolean mWifi = false;
	private boolean mMobile = false;
	public NetworkDisableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public void show() {
		getNetworkStatus();
		
		Log.d(TAG, 
			"WIFI:" + mWifi
			+ " Mobile:" + mMobile);
		
		btMobileNetwork = (Button) findViewById(R.id.mobile_network);
		btWlan = (Button) findViewById(R.id.wlan);
		// Listeners are attached only to buttons that are made visible. A button hidden later
		// keeps any listener set earlier.
		if (mMobile || mWifi) {
			
			if (mWifi) {
				btWlan.setVisibility(View.VISIBLE);
				btWlan.setOnClickListener(this);
			} else {
				btWlan.setVisibility(View.GONE);
			}
			
			if (mMobile) {
				btMobileNetwork.setVisibility(View.VISIBLE);
				btMobileNetwork.setOnClickListener(this);
			} else {
				btMobileNetwork.setVisibility(View.GONE);
			}
			
			setVisibility(View.VISIBLE);
		} else {
			hide();
		}
	}
	
	public void hide(int stye) {
		// Any other value, VISIBLE included, is logged and treated as GONE.
		if (stye==View.GONE) {
			setVisibility(View.GONE);
		} else if (stye==View.INVISIBLE) {
			setVisibility(View.INVISIBLE);
		} else {
			Log.d(TAG, "hide:" + stye);
			setVisibility(View.GONE);
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void setContextText(String text) {
		Text = (TextView) findViewById(R.id.no_network_text);
		Text.setText(text);
	}
	
	public void setContextText(int text) {
		Text = (TextView) findViewById(R.id.no_network_text);
		Text.setText(text);
	}
	
	public boolean isNetWorkDisableUIShow() {
		// Reflects the flags from the last show(), not the current visibility, so it stays true
		// after hide().
		if (mWifi||mMobile) {
			return true;
		}
		
		return false;
	}
	
	private void enableMobilebutton(boolean flag) {
		mMobile = flag;
	}
	
	private void enableWifibutton(boolean flag) {
		mWifi = flag;
	}
	
	private void getNetworkStatus() {
		int Type = QueryLogic.getNetworkStatus(getContext());
		
		// Only codes 3 and 2 change the message; any other code leaves the previous text in place.
		if (Type==3) {
			setContextText(R.string.mmmusic_no_network_text);
			enableWifibutton(true);
			enableMobilebutton(true);
		} else if (Type==2) {
			setContextText(R.string.mmmusic_not_wifi_mode);
			enableWifibutton(true);
			enableMobilebutton(false);
		} else {
			enableWifibutton(false);
			enableMobilebutton(false);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mobile_network:
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				getContext().startActivity(intent);
				break;
			case R.id.wlan:
				// Opens the Wi-Fi settings screen by its action string; the mobile button above
				// opens the general settings screen.
				Intent intent2 = new Intent("android.settings.WIFI_SETTINGS");
				getContext().startActivity(intent2);
				break;
			default:
				Log.d(TAG, "arg0.getId():"+v.getId());
				break;
		}
	}
}
