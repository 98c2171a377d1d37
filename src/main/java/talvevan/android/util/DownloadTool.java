package talvevan.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 后台下载新版本的apk到文件，在主线程通知监听者，然后安装
 */
public class DownloadTool {

	public interface DownLoadListener {
		void DownLoadOver();
	}

	private final Context context;
	private final String savePath;
	private DownLoadListener listener;

	public DownloadTool(Context context, String savePath) {
		this.context = context;
		this.savePath = savePath;
	}

	public void setListener(DownLoadListener listener) {
		this.listener = listener;
	}

	public void download(final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (ImageUtils.downFile(context, url, savePath, null) && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.DownLoadOver();
						}
					});
				}
			}
		}.start();
	}

	public void installApk() {
		File apk = new File(savePath);
		if (!apk.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
