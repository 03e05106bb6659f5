/*
 * Detects shakes from the accelerometer and reports each finished shake to an OnShakeListener. The
 * constructor picks a speed threshold from the sensitivity level, and init looks up the default
 * accelerometer. start registers at game rate and stop unregisters, with isRegist preventing a
 * double registration or unregistration. onSensorChanged samples at most once every 70 ms and
 * turns the change in x, y and z into a speed. It marks movement when the speed reaches the
 * threshold, and fires onShake once readings stay below it for more than 700 ms after the last
 * fast one. setOnShakeListener must be called before a shake ends, since onShake is invoked
 * without a null check.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * 监听手机的摇晃改变
 * 
 * 
 */
public class ShakeListener implements SensorEventListener {

	private static final int SPEED_SHRESHOLD_LEAST_SENSITIVE = 4500;
	private static final int SPEED_SHRESHOLD_MIDDLE_SENSITIVE = 3500;
	private static final int SPEED_SHRESHOLD_HIGHEST_SENSITIVE = 2000;
	/**
	 * Static, so it is shared by all instances and the last constructor's sensitivity wins; for a
	 * level other than 0, 1 or 2 it keeps its previous value, starting at -1, which every computed
	 * speed reaches.
	 */
	private static int SPEED_SHRESHOLD = -1;
	/**
	 * Minimum gap in milliseconds between two processed sensor samples.
	 */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private final Context mContext;

	private SensorManager sensorManager;
	private Sensor sensor;

	/**
	 * Previous readings start at 0, so the first processed sample measures its change from zero.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;

	/**
	 * Starts at 0, so the first event always passes the 70 ms interval check.
	 */
	private long lastUpdateTime;
	private long lastCallBackTime;

	private OnShakeListener onShakeListener;

	String	TAG		= "ShakeListener";
	/**
	 * 0: least sensitive, 1: middle, 2: most sensitive
	 */
	int		mSensitive;

	public static final int	MOVE_FRONT	= -1, MOVE_BACK = 1;
	/**
	 * Set while a fast reading has been seen and the 700 ms quiet period has not yet passed.
	 */
	private boolean			isMoved			= false;
	private boolean			isRegist		= false;

	public ShakeListener(Context context, int sensitive) {
		super();

		mContext = context;
		Log.d("Setting", context.getApplicationContext().toString());

		mSensitive = sensitive;
		if (mSensitive == 0) {
			SPEED_SHRESHOLD = SPEED_SHRESHOLD_LEAST_SENSITIVE;
		} else if (mSensitive == 1) {
			SPEED_SHRESHOLD = SPEED_SHRESHOLD_MIDDLE_SENSITIVE;
		} else if (mSensitive == 2) {
			SPEED_SHRESHOLD = SPEED_SHRESHOLD_HIGHEST_SENSITIVE;
		}

		init();
	}

	/** 摇晃监听接口 */
	public interface OnShakeListener {
		public void onShake();
	}

	public void init() {
		Log.d("ly_debug_shake", "ShakeListener init() : beginning !");
		// 获取感应器服务
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null) {
			// 获取加速度传感器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		} else {
			Log.d("ly_debug_shake", "ShakeListener init() : senserManager is null");
		}

	}

	public void start() {
		Log.d("ly_debug_shake", "ShakeListener start() beginning and isRegist is :" + isRegist);
		// Without an accelerometer, sensor is null and start does nothing; the flag blocks a
		// second registration.
		if (sensor != null && !isRegist) {
			Log.d("ly_debug_shake", "ShakeListener start() --> call the registerListener() function !");
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			isRegist = true;
			Log.d("Setting", "" + mContext.getApplicationContext().toString());
		}
	}

	/** 取消监听 */
	public void stop() {
		Log.d("Setting", "Unregistering ");
		// Unregistering only when registered keeps repeated stop calls harmless.
		if (isRegist) {
			Log.d("ly_debug_shake", "ShakeListener start() --> call the unregisterListener() function !");
			sensorManager.unregisterListener(this);
			isRegist = false;
		}
	}

	/** 设置监听 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		long currentUpdateTime = System.currentTimeMillis();

		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;

		// 判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;
		
		// 获取x y z 坐标

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 获取x y z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		// 将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;

		// Change magnitude per millisecond, scaled by 10000: a change of 30 over 100 ms gives 30 /
		// 100 * 10000 = 3000, which passes the most sensitive threshold of 2000 but not 3500.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

		// 达到速度阀值后记录，摇晃停止超过700ms时回调
		if (speed >= SPEED_SHRESHOLD) {
			isMoved = true;
			// Each fast reading pushes back the moment the quiet period is measured from.
			lastCallBackTime = System.currentTimeMillis();
		} else {
			if (isMoved) {
				long delta = currentUpdateTime - lastCallBackTime;
				// Fires only after more than 700 ms without a reading at or above the threshold,
				// so one continuous shake produces one callback.
				if (System.currentTimeMillis() - lastCallBackTime > 700) {
					isMoved = false;
					lastCallBackTime = currentUpdateTime;
					onShakeListener.onShake();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
}
