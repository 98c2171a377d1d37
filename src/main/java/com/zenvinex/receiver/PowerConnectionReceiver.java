/*
 * Stores battery status and percentage from each battery broadcast. In driving mode it warns the
 * user, and later quits, when the battery is low and not charging. Both values are stored first,
 * so isCharging and the delayed check read the latest broadcast. Warnings are limited to one per
 * five minutes using the stored exit time. After a warning, a background task waits one minute and
 * checks again before the final notice and Util.exit.
 */
package com.zenvinex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;

import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.act.MainApplication;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.Util;

public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {

		Log.v("XIM", "PowerConnectionReceiver  onReceive");

		try {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
					BatteryManager.BATTERY_STATUS_UNKNOWN);

			// Stored before the low-battery check because isCharging reads this saved value, not
			// the intent.
			PersistenceDataUtil.setBatteryStatus(context, status);

			// 当前电池量
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// 最大容量
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			/* 百分比 */
			float batteryPct = (float) level / scale;

			// For example, level 8 and scale 100 give 0.08, which is stored as 8 percent and is
			// below the 0.10 threshold.
			PersistenceDataUtil.setBatteryPct(context, (int) (batteryPct * 100));

			if (PersistenceDataUtil.isDrivingMode(context)
					&& batteryPct < 0.10 && false == isCharging(context)) {
				/* 如果退出未超过五分钟，不在提示 */
				if (System.currentTimeMillis()
						- PersistenceDataUtil.getExitTime(context) > 300000) {
					exit(context);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

	}

	/**
	 * Both charging and full count as charging. The status comes from the last stored broadcast.
	 */
	public static boolean isCharging(Context context) {
		int status = PersistenceDataUtil.getBatteryStatus(context);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		return isCharging;
	}

	private void exit(final Context context) {
		// Saved first so that broadcasts during the one-minute wait skip a second warning.
		PersistenceDataUtil.setExitTime(context, System.currentTimeMillis());
		SpeekUtil.getInstance(MainApplication.getInstance()).play(
				"驿道伴侣小易提示，您的电量不足，请充电，否则小易将在1分钟后退出", null);
		new AsyncTask<Object, Object, Object>() {

			protected Object doInBackground(Object... params) {
				try {
					// The wait runs off the main thread, and onPostExecute runs on the main thread
					// after 60000 ms.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// The check again uses a 50 percent limit on the stored value. Plugging in or
				// leaving driving mode during the minute cancels the exit.
				if (PersistenceDataUtil.isDrivingMode(context)
						&& PersistenceDataUtil.getBatteryPct(context) < 50
						&& false == isCharging(context)) {
					SpeekUtil
							.getInstance(MainApplication.getInstance())
							.play("驿道伴侣小易提示，为节约电力，小易现在退出",
									new SpeekStateListener() {

										@Override
										public void stop(boolean isError) {
											// The app quits only after the final notice has
											// finished speaking, even if playback reported an
											// error.
											Util.exit(MainApplication
													.getInstance());
										}

										@Override
										public void start() {

										}
									});
				}
			}
		}.execute("");

	}

}
