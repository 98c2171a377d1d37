/*
 * Detects phone shakes from the accelerometer and reports them through OnShakeListener. The
 * constructor calls start(), which registers a slow 300 ms sampling rate, but only when the
 * persisted shake setting is on. The first reading that is 4.9 or more away from gravity switches
 * to startHighSpeed() at game rate and notifies the listener. onSensorChanged then counts strong
 * peaks at least 300 ms apart in the static shakeTime and shakeUpdateTime, which every instance
 * shares, and fires onShake at three. Readings are ignored while the screen is off.
 */
package talvevan.android.act;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import talvevan.android.XWDataCenter;
import talvevan.android.util.PersistenceDataUtil;

public class ShakeListener implements SensorEventListener {

	private static final int SPEED_SHRESHOLD = 2000;
	private static final int UPTATE_INTERVAL_TIME = 70;
	/**
	 * Time of the last counted peak; 0 means none yet, so the next peak always counts, because now
	 * minus 0 clears 300 ms.
	 */
	public static long shakeUpdateTime = System.currentTimeMillis();
	public static int shakeTime = 0;
	private static final int UPTATE_TIME = 300;
	private SensorManager sensorManager = null;
	private Sensor sensor;
	private float lastX;
	private float lastY;
	private float lastZ;
	private OnShakeListener onShakeListener;
	private Context mContext;
	private boolean bIsHigh = false;

	// 构造器
	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	// 开始
	public void start() {
		// Unregistering first keeps repeated calls from registering this listener twice.
		stop();
		// With the setting off, the listener stays unregistered, since stop() has already run.
		if (!PersistenceDataUtil.isShake(MainApplication.getInstance())) {
			return;
		}
		bIsHigh = false;
		// 获得传感器管理器
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// 获得加速传感器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// 注册（采样间隔为微秒）
		if (sensor != null) {
			// 300000 microseconds is a 300 ms sampling period.
			sensorManager.registerListener(this, sensor, 300000);
		}
		System.out.println(" -------------------低频模式-------------------- ");
	}

	public void startHighSpeed() {
		bIsHigh = true;
		stop();
		// Clearing both counters means peaks seen at the slow rate don't count toward the three.
		shakeUpdateTime = 0;
		shakeTime = 0;
		// 获得传感器管理器
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// 获得加速传感器
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		// 注册
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
		System.out.println(" -------------------高频模式-------------------- ");
	}

	// 停止检测
	public void stop() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// Removes this listener from every sensor, at whichever rate it was registered.
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			PowerManager pm = (PowerManager) XWDataCenter.xwContext
					.getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				return;
			}

			if (!pm.isScreenOn()) {
				return;
			}
		} catch (Exception e) {
		}

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 加速度偏离重力的幅度
		double tsum = Math.abs(Math.sqrt(x * x + y * y + z * z) - 9.8f);
		if (!bIsHigh && tsum >= 4.9) {
			startHighSpeed();
			if (onShakeListener != null) {
				onShakeListener.startHighSpeed();
			}
		}
		if (shakeUpdateTime > 0
				&& System.currentTimeMillis() - shakeUpdateTime >= 5000) {
			shakeUpdateTime = 0;
			shakeTime = 0;
		}

		// This is 1.2 times 9.8; a reading of 22 gives tsum 12.2 and counts as a peak.
		if (tsum >= 11.760000467300415) {
			if (System.currentTimeMillis() - shakeUpdateTime >= 300) {
				shakeTime++;
				shakeUpdateTime = System.currentTimeMillis();
				Log.v("XIM", "shacke shakeTime:" + shakeTime);
			}
		} else if (shakeUpdateTime > 0
				&& System.currentTimeMillis() - shakeUpdateTime > 900) {
			shakeTime = 0;
		}
		if (shakeTime >= 3) {
			if (onShakeListener != null) {
				Log.v("XIM", "onShake");
				onShakeListener.onShake();
			}
			// After firing, the next onShake needs three new peaks.
			shakeTime = 0;
		}
	}

	public interface OnShakeListener {
		public void onShake();

		public void startHighSpeed();
	}
}
