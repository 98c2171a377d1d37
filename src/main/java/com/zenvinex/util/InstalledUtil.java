/*
 * Checks whether a package is installed, stages APK data from the app's assets onto external
 * storage, and checks that external storage is mounted with free space. Installed first empties
 * the target file through InitFile, then appends each asset in order through loading, so the parts
 * join into one file named after the package. isInstalled also applies version rules to one
 * hard-coded package.
 */
package com.zenvinex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import talvevan.android.util.UriConfig;

public class InstalledUtil {

	/*
	 * 本地是否已经安装
	 */
	public static boolean isInstalled(Context context,String packagename) {
		PackageInfo packageInfo = null;

		try {
			// A missing package throws NameNotFoundException, which is swallowed so packageInfo
			// stays null and the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (packageInfo != null) {
			Log.v("XIM", "BaiDu versioncode:" + packageInfo.versionCode);
			// Any versionCode other than exactly 475 only shows a warning; the package still
			// counts as installed unless the next check applies.
			if (packagename.equals("com.baidu.BaiduMap")&&packageInfo.versionCode != 475) {
				Toast.makeText(
						context,
						"您当前的百度地图版本可能不兼容，如发生问题,请先卸载百度地图,再启动e道伴侣重新安装!",
						Toast.LENGTH_LONG).show();
			}
			// For example, 420 returns false, while 450 shows the warning and returns true.
			if (packagename.equals("com.baidu.BaiduMap")&&packageInfo.versionCode < 430) {
				return false;
			}
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	public static void initInstalled(Context context){
		String assetsApk = "baiduditu.apk";
		if (!ApkInstaller.installFromAssets(context, assetsApk)) {
			Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 把对应地图的文件拷贝到SD卡里面并返回是否成功
	 */
	public static boolean Installed(Context context,String packagename,String[] paths) {
		// For example, package "a.b" gives <save path>/apk/a.b.apk.
		String savePath = UriConfig.getSavePath()+"/apk/"+packagename+".apk";
		InitFile(savePath);
		boolean isOk = true;
		FileOutputStream output = null;
		for (String path : paths) {
			InputStream is = null;
			try {
				is = context.getAssets().open(path);
				// Append mode adds each asset after the previous one, and InitFile has already
				// emptied the file.
				output = new FileOutputStream(savePath, true);
				loading(output, is);
			} catch (Exception e) {
				isOk = false;
				e.printStackTrace();
				// The first failing asset stops the loop and returns false, leaving a partly
				// written file.
				break;
			}finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					output = null;
				}		
			}
		}
		return isOk;
	}

	public static boolean isSdcardAvailable() {
		boolean isExists = true;
		try {
		        String sdcard = Environment.getExternalStorageState();
		        if (!Environment.MEDIA_MOUNTED.equals(sdcard)) {
		                //不存在     
		                isExists = false;
		        } 
		        else {
		                File sd = Environment.getExternalStorageDirectory();
		                StatFs sf = new StatFs(sd.getPath());
		                long blockSize = sf.getBlockSize();
		                long blockCount = sf.getAvailableBlocks();  
		                // For example, 4096 × 7 = 28672 bytes is at most 30 × 1024 = 30720, so
		                // storage counts as unavailable.
		                long availCount = blockSize * blockCount;
		                //有存在，但可用空间小于30K     
		                if (availCount <= 30 * 1024) {
		                    isExists = false;
		                }
		        }
		}catch(Exception e){
		        isExists = false;
		}
		return isExists;
	}

	public static void loading(FileOutputStream memoryFile, InputStream inStream) throws IOException {
		byte[] buffer = new byte[1024 * 4];
		int offset = -1;
		// Only the bytes actually read are written from each chunk, until read returns -1.
		while ((offset = inStream.read(buffer)) != -1) {
			memoryFile.write(buffer, 0, offset);
			memoryFile.flush();
		}
		memoryFile.flush();
	}

	public static void InitFile(String savePath) {
		File mFile = new File(savePath);
		mFile.delete();
		if (!mFile.isFile()) {
			// The parent directories are created first because createNewFile cannot create them.
			mFile.getParentFile().mkdirs();
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
