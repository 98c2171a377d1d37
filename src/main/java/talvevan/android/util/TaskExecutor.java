package talvevan.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background pool, and hands work back to the main thread.
 */
public class TaskExecutor {
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static Handler mainHandler;

	public static void executeTask(Runnable task) {
		pool.execute(task);
	}

	public static synchronized void runOnUIThread(Runnable task) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(task);
	}
}
