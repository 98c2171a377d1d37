/*
 * Collects static helpers for vibration, making and reading QR codes, decoding URL and HTML text,
 * labelling dates against today, distance and compass direction between two coordinates, shrinking
 * and recompressing images, copying files, and converting screen units. Most helpers stand alone.
 * Shared state lives in the MainApplication singleton and XWDataCenter.xwDC, apart from the cached
 * display density sDensity. The date labels build on isYeaterday, and the direction labels build
 * on GeoUtils distances and JWD angles. Many failures are caught and printed rather than thrown,
 * so callers get null, an empty string, zero or an unchanged file instead of an exception.
 */
package talvevan.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.RGBLuminanceSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import talvevan.android.SmileyParser;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.JWD;

/**
 * 通用工具方法的静态函数
 * */
public class Util {
	
	/**
	 * Target length in pixels of the longer image side used by compressImgFile.
	 */
	public static final int NORMAL_WH = 1280;

	/**震动手机*/
	public static void startVibrator() {
		Vibrator vibrator = (Vibrator) MainApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// Android vibration pattern: wait 0 ms, vibrate 10 ms, pause 100 ms, vibrate 50 ms; the -1
		// repeat index plays it once.
		long[] pattern = {0,10,100,50};
        vibrator.vibrate(pattern,-1);
	}	
	/**停止震动*/
	public static void stopVibrator() {
	}
	
	/*************************************************************************
	 ***                           Parts 1 property                        ***                           
	 ************************************************************************/

	/**获取笑脸解析器对象 **/
	public static SmileyParser getParser() {
		// Lazily creates the shared data center and then its parser, so every caller gets the same
		// SmileyParser instance.
		if (XWDataCenter.xwDC == null) {
			MainApplication.getInstance().initXWDC();
		}
		if (XWDataCenter.xwDC.parser == null) {
			XWDataCenter.xwDC.parser = new SmileyParser();
		}
		return XWDataCenter.xwDC.parser;
	}
	/**解析来自url的encode*/
	public static String XWdecodeurl(String surl,String sCharSet) {
		String decoderul = null;
		try {
			if(surl == null)
				return decoderul;
			if(sCharSet == null || sCharSet.length() == 0)
				sCharSet = "GBK";
			// Decoding as ISO-8859-1 maps each %XX escape to exactly one char, so getBytes below
			// recovers the original raw bytes, which are then read in the requested charset (GBK
			// by default).
			surl = URLDecoder.decode(surl, "iso-8859-1");
			decoderul = new String(surl.getBytes("iso-8859-1"), sCharSet);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null URL yields null, but a decoding failure yields an empty string.
			decoderul = "";
		}
		return decoderul;
	}
	
	/**创建二维码图片
	 * @param qr_image   ImageView
	 * @param content    内容
	 * @param width      宽度
	 * @param height     高度
	 */
	public static void createQRImage(ImageView qr_image, String content, int width, int height) {
		// Empty or null content leaves the ImageView untouched.
		if(content != null && 
				!"".equals(content) && content.length() >= 1) {
			try {
				QRCodeWriter writer = new QRCodeWriter(); 
				writer.encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height); // 图像数据转换，使用了矩阵转换 
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(); 
				// UTF-8 is set so non-ASCII content encodes correctly.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints); 
				int[] pixels = new int[width * height];
				// 下面这里按照二维码的算法,逐个生成二维码的图片,// 两个for循环是图片横列扫描的结果 
				for (int y = 0; y < height; y++) { 
				   for (int x = 0; x < width; x++) { 
					  // Pixels are filled row-major (index y * width + x), with opaque black for
					  // set modules and opaque white otherwise.
					  if (bitMatrix.get(x, y)) 
						  pixels[y * width + x] = 0xff000000; 
					  else 
						  pixels[y * width + x] = 0xffffffff; 
				   } 
				}
				// 生成二维码图片的格式，使用ARGB_8888 
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
				qr_image.setImageBitmap(bitmap);
			} catch (WriterException e) { 
				e.printStackTrace(); 
			}
			
		}
	}
	
	/**根据二维码获取地址
	 * @param qr_image ImageView
	 */
	public static String decodeQRImage(ImageView qr_image) {
		String ret = null;
		try {
			Result result = null;
			// 解码设置编码方式为：utf-8， 
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>(); 
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			// The drawing cache gives a bitmap snapshot of what the view currently shows.
			qr_image.setDrawingCacheEnabled(true);
			Bitmap bitmap = qr_image.getDrawingCache(); 
			RGBLuminanceSource source = new RGBLuminanceSource(bitmap); 
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			result = reader.decode(bitmap1, hints); 
			qr_image.setDrawingCacheEnabled(false);
			// Returns null when the image holds no readable QR code or any step throws.
			ret = result.getText();
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		return ret;
	}

	/**获取hashcode**/
	public static int getSafeHashCode(String hashcode){
		int hashcode_int = -1;
		if(hashcode == null)
			return hashcode_int;
		hashcode_int = hashcode.hashCode();
		// Math.abs(Integer.MIN_VALUE) is still negative, so mapping it to MIN_VALUE + 1 keeps the
		// result negatable; a null string gives -1.
		if(hashcode_int == Integer.MIN_VALUE)
			hashcode_int = Integer.MIN_VALUE +1;
		return hashcode_int;
	}
	/**检测是否为合法的url**/
	public static boolean isUrl(String pInput) {
		boolean ret = false;
		if (pInput != null) {
			try {
				// Only checks that java.net.URL accepts the syntax and protocol, so a string with
				// no scheme returns false.
				URL url = new URL(pInput);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	public static String StringFromHtml(String str){
		if(str != null && str.length() > 0){
			// Entities are unescaped with &amp; first, so "&amp;lt;b&amp;gt;" becomes "<b>", which
			// Html.fromHtml then treats as a tag and strips.
			if(str.contains("&amp;"))
				str = str.replaceAll("&amp;", "&");
			if(str.contains("&lt;"))
				str = str.replaceAll("&lt;", "<");
			if(str.contains("&gt;"))
				str = str.replaceAll("&gt;", ">");
			if(str.contains("&quot;"))
				str = str.replaceAll("&quot;", "\"");
			Spanned tmp = Html.fromHtml(str);
			if(tmp != null)
				str = tmp.toString();
		}
		return str;
	}	
	/*************************************************************************
	 ***                           Parts 1 end                             ***                           
	 ************************************************************************/
	/*************************************************************************
	 ***                           Parts 2 Time                            ***                           
	 ************************************************************************/

	/**
	 * 判断时间格式 str 例如：HH:mm
	 * */
	public static boolean isValidTime(String str) {
		boolean convertSuccess = true;		
		// 指定日期格式
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		try {
			// 设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			format.setLenient(false);
			format.parse(str);
		} catch (ParseException e) {
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**时间转换**/
	public static String toDateTime(long ltime, String stime) {
		Date mDate = new Date(ltime);
		SimpleDateFormat sdf = new SimpleDateFormat(stime);
		String dstr = sdf.format(mDate);
		return dstr;
	}
	
	/**时间转换：格式以yyyy开头时，今天和昨天显示为文字**/
	public static String timeToString(long ltime, String stime){
		Date mDate = new Date(ltime);
		String dstr;
		// Only year-first patterns get the today and yesterday words; any other pattern is
		// formatted directly.
		if(stime.startsWith("yyyy")){
			int ret = isYeaterday(mDate, null);
			if(ret != 1){
				dstr = ret == -1 ? "今天" : "昨天";
				return dstr;
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(stime);
		dstr = sdf.format(mDate);
		return dstr;
	}
	
	public static String toDayTime(long ltime, String stime){
		Date mDate = new Date(ltime);
		SimpleDateFormat sdf = new SimpleDateFormat(stime);
		String ret = sdf.format(mDate);
		// -1 keeps the given pattern for today, 0 prefixes "昨天" for yesterday, and any other day
		// switches to "MM-dd HH:mm".
		int send = Util.isYeaterday(mDate, null);
		if(send != -1){
			if(send == 0)
				ret = "昨天" + ret;
			else if(send > 0){
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
				ret = sdf2.format(mDate);
			}
		}
		return ret;
	}
	
	public static String timeDifferenceToString(long ltime){
		long diff = System.currentTimeMillis() - ltime;
		// Under one minute gives an empty string; over one hour counts whole hours, else whole
		// minutes. For example, 5,400,000 ms gives "在1小时前" and exactly 3,600,000 ms gives
		// "在60分钟前".
		if(diff < 60000)
			return "";
		return (diff > 3600000)?("在"+diff / (3600000)+"小时前"):("在"+diff / (60000)+"分钟前");
	}
	public static String directionFaint(double mLat,double mLon,double lat,double lon,int iflag ){
		String direction = directionFaint(mLat,mLon,lat,lon);
		// With flag 0, results under 1000 m (ending in "米处") are dropped, so only kilometre
		// distances are shown.
		if( iflag == 0 && direction.endsWith("米处"))
			direction = "";
		return direction;
	}
	public static String getDistance(double mLat,double mLon,double lat,double lon){
		String direction = "";
		// A point at (0, 0) is treated as an unknown location and yields an empty string.
		if((mLat == 0 && mLon ==0) || (lat == 0 && lon ==0)){
			return direction;
		}
		// The result is treated as metres: under 1000 it prints whole metres, otherwise whole
		// kilometres truncated, so 2,750 m gives "2公里".
		double distance = GeoUtils.DistanceOfTwoPoints(lon, lat, mLon, mLat, GeoUtils.GaussSphere.Beijing54);
		if(distance < 1000)
			direction += (int)distance + "米";
		else
			direction += (int)(distance / 1000.0) +"公里";
		return direction;
	}
	/**得到和自己所处地点的方位偏差**/
	public static String directionFaint(double mLat,double mLon,double lat,double lon){
		String direction ="";
		if((mLat == 0 && mLon ==0) || (lat == 0 && lon ==0)){
			return direction;
		}
		double distance = GeoUtils.DistanceOfTwoPoints(lon, lat, mLon, mLat, GeoUtils.GaussSphere.Beijing54);
		JWD A = new JWD(mLon, mLat);
		JWD B = new JWD(lon, lat);
		// Truncates the bearing from JWD.angle to a multiple of 10 degrees before choosing one of
		// eight sectors. For example, 47.8 becomes 47, then 40, which gives "东北方".
		int rag = (int)JWD.angle(A, B) % 360 / 10 * 10;
		direction ="";;
		if(rag >= 338 || rag<=23 ){
			direction = "北方";
		}if(rag>23 && rag <= 68){
			direction = "东北方";
		}if(rag >68 && rag <= 113){
			direction = "东方";
		}else if(rag > 113 && rag <= 158){
			direction = "东南方";
		}if(rag > 158 && rag <= 203){
			direction = "南方";
		}else if(rag > 203 && rag <= 248){
			direction = "西南方";
		}if(rag >248 && rag <= 293){
			direction = "西方";
		}else if(rag > 293 && rag < 338){
			direction = "西北方";
		}
		// The distance is appended after a comma whatever direction was chosen.
		if(distance < 1000)
			direction += "，" + (int)distance + "米处";
		else
			direction += "，" + (int)(distance / 1000.0) +"公里处";
		return direction;
	}
	public static int isYeaterday(Date time,Date newDate){
		//return value : 1 other day like yeaterday, -1 that is today ,0 yeaterday 
		int ret = 1;
		if(newDate == null){
			newDate = new Date();
		}
		try {
			SimpleDateFormat smf =  new SimpleDateFormat("yyyy-MM-dd");
			String myDate = smf.format(newDate);
			Date now = smf.parse(myDate);
			// now is midnight of newDate's day. A time up to 24 h before it returns 0 (yesterday),
			// a time from midnight up to 24 h after returns -1 (today), and anything else returns
			// 1. For example, 23:00 the previous day gives 0.
			if(now.getTime() - time.getTime() > 0 && now.getTime() - time.getTime() <= 24 * 3600 * 1000){
				ret = 0;
			}else if(now.getTime() - time.getTime() <= 0 && now.getTime() - time.getTime() > -24 * 3600 * 1000){
				ret = -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();  
		}
		return ret;
	}
	/*************************************************************************
	 ***                           Parts 2 end                             ***                           
	 ************************************************************************/
	/*************************************************************************
	 ***                           Parts 3                                 ***                           
	 ************************************************************************/
	/**呼叫了退出*/
	public static void exit(Context act){
		Log.v("XIM", "Util.exit");
		// Driving mode is cleared before the activity finishes and the application is told to
		// terminate.
		PersistenceDataUtil.setDrivingMode(act, false);
		try{
			if(act != null && act instanceof Activity){
				if(!((Activity)act).isFinishing())
					((Activity)act).finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		MainApplication.getInstance().onTerminate();
	}
	public static void getIntentPic(Context context, Intent intent,String curPicPath){
		if(context == null || intent == null || curPicPath == null)
			return;
		InputStream inputStream = null;
		try {  
			ContentResolver cr = context.getContentResolver();
			Uri originalUri = intent.getData(); 
            BitmapFactory.Options op = new BitmapFactory.Options(); 
            // First pass reads only the dimensions, so the full image is not loaded just to size
            // it.
            op.inJustDecodeBounds = true;
            inputStream = cr.openInputStream(originalUri);
            BitmapFactory.decodeStream(inputStream, null, op);
            int MaxValue = Math.max(op.outHeight, op.outWidth);
            // Sample size is the longer side divided by 1024, floored, with a minimum of 1. For
            // example, 4000×3000 gives 3.
            int be = (int)(MaxValue/(float)1024);
            if(be <= 0)
            	be = 1;       
            op.inSampleSize = be;
            op.inJustDecodeBounds = false;
            // The first stream was consumed by the bounds pass, so a fresh one is opened for the
            // real decode.
            Bitmap tempPhoto = BitmapFactory.decodeStream(cr.openInputStream(originalUri), null, op);
            if (tempPhoto != null) {
				File f = new File(curPicPath);
				// delete old file
				try {
					if (f.exists())
						f.delete();
					f.createNewFile();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// save the file
				try {
					FileOutputStream fOut = new FileOutputStream(f);
					// Saves as JPEG at quality 60, replacing any existing file at curPicPath.
					tempPhoto.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
					fOut.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(inputStream != null)
			    try {
			    	inputStream.close();
			    } catch (IOException e) {
			    }
		}  
	}
	public static void compressImgFile(String curPicPath,String destPath){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(curPicPath, options);
	        options.inJustDecodeBounds = false;
	        int h = 0;
	        int w = 0;
	        int MaxValue = Math.max(options.outHeight, options.outWidth);
	        // For example, 4000×3000 gives be = 3 and a target of 1280×960. Images whose longer
	        // side is under 1280 get be = 1 and no rescale, because h and w stay 0.
	        int be = MaxValue / NORMAL_WH;
	    	Log.e("", "maxvalue" + MaxValue +",be" +be );
	    	if(be<=0)
	    		be = 1;
	        else{
	            if(options.outHeight>options.outWidth){
	            	h = NORMAL_WH;
	            	w = options.outWidth * NORMAL_WH / MaxValue;
	        	}else{
	        		w = NORMAL_WH;
	            	h = options.outHeight * NORMAL_WH / MaxValue;
	            }
	        } 
	        options.inSampleSize = be;
			Bitmap bitmap = BitmapFactory.decodeFile(curPicPath, options);
			if(h>0 && w>0)
	            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			File f = new File(destPath);
			// delete old file
			try {
				if (f.exists())
					f.delete();
				f.createNewFile();
			} catch (Exception ex) {
				ex.printStackTrace();		
			}

			// save the file
			try {
				FileOutputStream fOut = new FileOutputStream(f);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int oq = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, oq, baos);
				// Integer division means the loop runs while the JPEG is at least 101 KB, stepping
				// quality down by 10 each time from 100.
				while(baos.toByteArray().length / 1024 > 100){
					baos.reset();
					oq -=10;
					bitmap.compress(Bitmap.CompressFormat.JPEG, oq, baos);
				}
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG,oq, fOut);
				fOut.close();
				// The compressed file written at destPath is then renamed over curPicPath, so the
				// source path ends up holding the smaller image.
				f.renameTo(new File(curPicPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 复制文件，返回复制的大小
	 */
	public static long copyFile(File srcFile,String destFilePath) {
		long copySize = 0;
		// Creates the destination file and its parent folders before the streams open.
		Util.InitFile(destFilePath);
		FileChannel fcin = null;
		FileChannel fcout = null;
		FileInputStream fs = null;
		FileOutputStream fo = null;
		try {
			fs = new FileInputStream(srcFile);
			fo = new FileOutputStream(new File(destFilePath));
			fcin = fs.getChannel();
			fcout = fo.getChannel();
			//要拷贝的大小
			long size = fcin.size();
			//从输入通道传输到目标通道
			fcin.transferTo(0, fcin.size(), fcout);
			// Reports the source channel size as the copied size; any failure leaves 0.
			copySize = size;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fcin != null) {
					fcin.close();
				}
				if (fcout != null) {
					fcout.close();
				}
				if (fs != null) {
					fs.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("", "copySize:" + copySize);
		return copySize;
	}
	static public void InitFile(String path) {
		File mFile = new File(path);
		// A directory at the path is removed first so a file can take its place; File.delete only
		// succeeds on an empty directory.
		if(mFile.isDirectory()){
			mFile.delete();
		}
		if (!mFile.isFile()) {
			File parent = mFile.getParentFile();// 获取目录路径
			parent.mkdirs();// 递归创建 创建目录如果不存在创建
			try {
				mFile.createNewFile(); // 文件不存在的时候自动创建，但是当上级文件夹不存在时会抛出异常，所以通过前一条语句自动创建目录，递归创建
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	/**
	 * 点转像素
	 */
	public static int dipTopx(Context mContext,float dipValue){
	    float scale = mContext.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dip at density
	    // 1.5 gives 5.
	    return (int)(dipValue * scale + 0.5f);
	}
	
	/**
	 * 浮点数截取2为小数点
	 */
	public static String format(float bt){
		// Uses the default locale's number format, so grouping and decimal separators follow the
		// device. For example, 3.14159 gives "3.14".
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
	    df.setMaximumFractionDigits(2);
	    return df.format(bt);
	}

	/**
	 * 创建view
	 */
	public static View activityToView(Activity parent, Class<?> target,Bundle b){
		// Hosts the target activity inside a local manager and returns its window's decor view;
		// the result is null when no window is started.
		LocalActivityManager mLocalActivityManager = new LocalActivityManager(parent, true);
		mLocalActivityManager.dispatchCreate(b);
		mLocalActivityManager.dispatchResume();
		mLocalActivityManager.dispatchDestroy(true); 
		Intent intent = new Intent(parent, target);
		Window w = mLocalActivityManager.startActivity(target.getName(), intent);
		View v = null;
		if (w != null) {
			v = w.getDecorView();
		}
		if(v!= null){
			v.setVisibility(View.VISIBLE);
			v.setClickable(true);
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			((ViewGroup)v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}
		return v;
	}
	/**
	 * 获取屏幕宽度
	 */
	public static int getWidthPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	/**
	 * 获取屏幕高度
	 */
	public static int getHeightPixels(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * 设置音量
	 */
	public static void setVolum(){

		MainApplication.getInstance().adjustSpeakerOut();
		
	}
	/**
	 * 检查指定包名的进程是否在运行
	 * @param msg 包名
	 */
	public static boolean checkBrowser(Context context, String msg) {
		if (msg == null || "".equals(msg))
			return false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ra : run) {
			// System and phone processes are skipped; a match needs the exact process name.
			if (ra.processName.equals("system") || ra.processName.equals("com.android.phone"))
				continue;
			if (ra.processName.equals(msg))
				return true;
		}
		return false;
	}
	/**
	 *  根据手机的分辨率从 DIP(设备独立像素值) 的单位 转成为 PX(pixels)
	 */ 
    public static int dipToPixel(Context context, int nDip) 
    {
    	// Density is read once and cached in sDensity for all later calls. The result is
    	// truncated, not rounded, so 3 dip at 1.5 gives 4, unlike dipTopx.
    	if( sDensity == 0 ) {
    		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	    DisplayMetrics dm = new DisplayMetrics();
    	    wm.getDefaultDisplay().getMetrics(dm);
    	    sDensity = dm.density;
    	}
		return (int)(sDensity * nDip);
    }
    /**
     * Zero means not yet read; set on the first dipToPixel call.
     */
    private static float sDensity = 0;

}
