package talvevan.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 未捕获异常的处理：把异常与设备信息写入应用目录下 crash/ 的日志文件，再交给系统原来的处理者
 */
public class XWCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "XWCrashHandler";
	private static final XWCrashHandler INSTANCE = new XWCrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private XWCrashHandler() {
	}

	public static XWCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(ex);
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		pw.println(time);
		pw.println("MODEL=" + Build.MODEL + " SDK=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.close();
		Log.e(TAG, sw.toString());

		File dir = new File(mContext.getFilesDir(), "crash");
		if (!dir.exists() && !dir.mkdirs())
			return;
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(sw.toString().getBytes("UTF-8"));
		fos.close();
	}
}
