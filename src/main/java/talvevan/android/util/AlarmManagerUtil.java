package talvevan.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

/**
 * 定时以DO_CHECK唤醒XWServices的闹钟（保持连接、上报位置），以及屏幕是否亮着
 */
public class AlarmManagerUtil {
	/** 检查周期（毫秒） */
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

	/** 屏幕亮着时为true（尚未注册闹钟、无从查询时也为true） */
	public static boolean getScreenOn() {
		if (appContext == null) {
			return true;
		}
		PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}
}
