/*
 * Detects shakes from the accelerometer, sampling slowly until motion appears and then switching
 * to game-rate sampling. Each event's acceleration magnitude minus gravity is compared with two
 * thresholds. Four strong readings at least 300 ms apart, with no long quiet gap between them,
 * fire onShake. Slow listening starts only when the shake preference is on. The counters are
 * static, so all instances share them. Events are dropped while the screen reports off.
 */
package talvevan.android.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import talvevan.android.act.MainApplication;
import talvevan.android.util.PersistenceDataUtil;

//重力传感监听器.
public class ShakeListener implements SensorEventListener {
	// 两次摇晃计数之间的最短间隔（毫秒）
	private static final int UPTATE_TIME = 300;
	/**
	 * Time of the last counted shake, or 0 after a reset; it starts at class load time.
	 */
	public static long shakeUpdateTime = System.currentTimeMillis();
	public static int shakeTime = 0;
	private OnShakeListener onShakeListener;
	private Context mContext;
	private Sensor sensor;
	private SensorManager sensorManager = null;

	/**
	 * True once game-rate sampling is active; only start() sets it back to false.
	 */
	private boolean bIsHigh = false;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	public void start() {
		// Unregistering first keeps repeated start calls from registering the listener twice.
		stop();
		if (PersistenceDataUtil.isShake(MainApplication.getInstance())) {
			bIsHigh = false;
			sensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				sensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (sensor != null) {
					// 采样间隔，单位微秒
					sensorManager.registerListener(this, sensor,
							300000);
				}
			}
			System.out
					.println(" -------------------低频模式-------------------- ");
		}
	}

	public void startHighSpeed() {
		bIsHigh = true;
		stop();
		// Zeroing both counters makes the high-rate phase begin a fresh count with no timing
		// window.
		shakeUpdateTime = 0;
		shakeTime = 0;
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
		System.out
				.println(" -------------------高频模式-------------------- ");
	}

	public void stop() {
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			PowerManager mPowerManager = (PowerManager) MainApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			if (mPowerManager == null) {
				return;
			} else {
				if (!mPowerManager.isScreenOn()) {
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		float x = event.values[0]; // x轴方向的重力加速度，向右为正
		float y = event.values[1]; // y轴方向的重力加速度，向前为正
		float z = event.values[2]; // z轴方向的重力加速度，向上为正

		double medumValue = 9.8;
		float upValue = (float) (1.2 * medumValue);
		// 低频阀值
		double upLowValue = 0.5 * medumValue;

		double data = Math.abs(Math
				.sqrt((x * x + y * y + z * z))
				- 9.8f);

		// The low threshold is 4.9 of deviation from 9.8. Crossing it in slow mode switches to
		// high-rate sampling and notifies the callback. For example, a magnitude of 15 gives a
		// data value of 5.2, which is at least 4.9.
		if (!bIsHigh && data >= upLowValue) {
			startHighSpeed();
			if (onShakeListener != null) {
				onShakeListener.startHighSpeed();
			}
		}
		// A gap of 5 s or more since the last counted shake resets both the count and the
		// timestamp.
		if(shakeUpdateTime > 0)
		{
			if(System.currentTimeMillis()-shakeUpdateTime >= 5000)
			{
				shakeUpdateTime = 0;
				shakeTime = 0;
			}
		}
		// The strong threshold is 11.76 (1.2 × 9.8). With shakeUpdateTime at 0 the interval equals
		// the current time, so the first strong reading always counts.
		if (data >= upValue) {
			long interval = System.currentTimeMillis() - shakeUpdateTime;
			if (interval >= UPTATE_TIME) {
				shakeTime ++ ;
				shakeUpdateTime = System.currentTimeMillis();
				Log.v("XIM","shacke shakeTime:"+shakeTime);
			}
		}else{
			// A weak reading more than 1200 ms after the last counted shake clears the count but
			// keeps the timestamp.
			if(shakeUpdateTime > 0 && System.currentTimeMillis()-shakeUpdateTime > 4*UPTATE_TIME)
			shakeTime = 0;
		}
		// Four counted shakes fire onShake once and restart the count from zero. For example,
		// strong readings at 0, 350, 700 and 1050 ms fire on the fourth.
		if(shakeTime >=4)
		{
			shakeTime = 0;
			if (onShakeListener != null)
			{
				Log.v("XIM","onShake");
				onShakeListener.onShake();
			} 
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	//摇一摇事件接口
	public interface OnShakeListener {
		/**
		 * onShake is called after four counted shakes; startHighSpeed is called when a reading
		 * first crosses the low threshold.
		 */
		public void onShake();
		public void startHighSpeed();
	}

}
