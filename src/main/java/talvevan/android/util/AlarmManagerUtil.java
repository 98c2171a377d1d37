package talvevan.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * The repeating alarm that wakes XWServices with the action DO_CHECK (connection keep-alive, position report),
 * and whether the screen is on.
 */
public class AlarmManagerUtil {
	/** Period of the check, in milliseconds. */
	public static final long INTERVAL = 5000;
	private static Context appContext;

	private static PendingIntent checkIntent(Context context) {
		Intent intent = new Intent(ConstantValue.CMD_DOCHECK);
		intent.setClassName(context, "talvevan.android.service.XWServices");
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void registerAlarm(Context context) {
		appContext = context.getApplicationContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL,
				checkIntent(context));
	}

	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(checkIntent(context));
	}

	/** True while the screen is on (also when no alarm was registered yet to know the device by). */
	public static boolean getScreenOn() {
		if (appContext == null) {
			return true;
		}
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}
}
