package talvevan.android.util;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运行时把本进程的logcat写入日志目录下按日期命名的文件（调试版）
 */
public class LogcatHelper {
	private static LogcatHelper instance;
	private String logDir;
	private LogDumper dumper;

	public static synchronized LogcatHelper getInstance() {
		if (instance == null) {
			instance = new LogcatHelper();
		}
		return instance;
	}

	public void logcatHelperInit(String dir) {
		logDir = dir;
		new File(dir).mkdirs();
	}

	public synchronized boolean isRunning() {
		return dumper != null && dumper.isAlive();
	}

	public synchronized void start() {
		if (logDir == null || isRunning()) {
			return;
		}
		String name = "log-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt";
		dumper = new LogDumper(new File(logDir, name));
		dumper.start();
	}

	public synchronized void stop() {
		if (dumper != null) {
			dumper.stopLogs();
			dumper = null;
		}
	}

	private static class LogDumper extends Thread {
		private final File file;
		private volatile boolean running = true;
		private java.lang.Process logcat;

		LogDumper(File file) {
			this.file = file;
		}

		void stopLogs() {
			running = false;
			if (logcat != null) {
				logcat.destroy();
			}
			interrupt();
		}

		@Override
		public void run() {
			FileOutputStream out = null;
			try {
				logcat = Runtime.getRuntime().exec(
						new String[] { "logcat", "-v", "time", "--pid=" + Process.myPid() });
				BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
				out = new FileOutputStream(file, true);
				String line;
				while (running && (line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (logcat != null) {
					logcat.destroy();
				}
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
