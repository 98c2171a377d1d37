package talvevan.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程池执行任务，并把任务交回主线程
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
