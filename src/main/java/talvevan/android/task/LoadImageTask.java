/*
 * Downloads a URL to a local path on a background thread, then on the UI thread shows a 240x160
 * thumbnail of the saved file in the given ImageView. The constructor sets all three fields that
 * doInBackground and onPostExecute read. Exceptions are printed and swallowed, so display still
 * runs afterwards.
 */
package talvevan.android.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import talvevan.android.util.ImageUtils;

public class LoadImageTask extends AsyncTask<String, Integer, String> {
	private String savePath;
	private String downUrl;
	private ImageView imgView;

	@Override
	protected String doInBackground(String... params) {
		try {
			// An existing file is kept only when its byte length equals the server's reported
			// content length; otherwise, or when no file exists, it is fetched again.
			if (isFileExist(savePath)) {
				if (!isFileSame(savePath, downUrl)) {
					downLoadFile(savePath, downUrl);
				}
			} else
				downLoadFile(savePath, downUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs whether or not the download succeeded, so any file left at savePath is shown; a
		// null imgView skips display.
		if (this.isFileExist(savePath)&&imgView!=null) {
			imgView.setImageResource(0);
			Bitmap bitmap = ImageUtils.getImageThumbnail(
					savePath, 240, 160);
			imgView.setImageBitmap(bitmap);
		}
	}

	public LoadImageTask(String saveString, String downUrl, ImageView imgView) {
		this.savePath = saveString;
		this.downUrl = downUrl;
		this.imgView = imgView;
	}

	private boolean isFileExist(String path) {
		if (path == null)
			return false;
		else {
			File mFile = new File(path);
			boolean isEx = mFile.exists();
			Log.e("", "isFileExist" + isEx);
			return isEx;
		}
	}

	private boolean isFileSame(String filePath, String downPath) {
		boolean res = false;
		try {
			URL u = new URL(downPath);
			HttpURLConnection urlcon = (HttpURLConnection) u.openConnection();
			// Returns -1 when the server sends no length, which never equals a file length, so the
			// file is downloaded again.
			int fileLength = urlcon.getContentLength();
			urlcon.disconnect();
			File mfile = new File(filePath);
			if (mfile.length() == fileLength) {
				res = true;
				Log.e("", "isFileSametrue,size" + fileLength);
			} else {
				Log.e("", "isFileSamefalse,size src" + mfile.length() + ","
						+ fileLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any URL or network error leaves res false, which makes the caller re-download.
		return res;
	}

	private void downLoadFile(String savePath, String downPath) {
		HttpURLConnection conn = null;
		FileOutputStream output = null;
		InputStream is = null;
		try {
			URL url = new URL(downPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.connect();
			is = conn.getInputStream();

			File saveFile = new File(savePath);
			if (saveFile.exists()) {
				// The old file is removed only after the connection and input stream open, so a
				// failed connect leaves it in place.
				saveFile.delete();
			}
			output = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[1024];
			int readnum = 0;
			// Copies in 1 KB chunks until read returns -1; a read of 0 also ends the loop.
			do {
				readnum = is.read(buffer);
				if (readnum != -1)
					output.write(buffer, 0, readnum);
			} while (readnum > 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (output != null)
					output.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
