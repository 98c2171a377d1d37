package talvevan.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.zenvinex.util.RobotUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import talvevan.android.act.BaseActivity;
import talvevan.android.bean.NewsBean;
import talvevan.android.lbs.MLocation;

/**
 * 语音助手本地处理或向外部服务查询的内容：GPS（WGS-84）、高德（GCJ-02）、百度（BD-09）坐标互转，
 * 按名称查已安装应用，地点搜索和海拔（Google网络服务），图灵机器人的回答、新闻和笑话。服务密钥为占位值
 */
public class LocalAnalyzeUtil {
	public static final String[] TL_KEYS = { "YOUR_TULING_KEY" };
	public static String CUR_TLKEY = TL_KEYS[0];
	public static final String GOOGLE_KEY = "YOUR_GOOGLE_KEY";
	/** 待播报的新闻，按先后顺序 */
	public static List<NewsBean> NewsList = new ArrayList<NewsBean>();

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static String getRandomKey() {
		return TL_KEYS[new Random().nextInt(TL_KEYS.length)];
	}

	// ---- 坐标

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/** WGS-84转GCJ-02，原地修改 */
	private static void wgsToGcj(MLocation loc) {
		if (outOfChina(loc.Latitude, loc.Longitude)) {
			return;
		}
		double dLat = transformLat(loc.Longitude - 105.0, loc.Latitude - 35.0);
		double dLon = transformLon(loc.Longitude - 105.0, loc.Latitude - 35.0);
		double radLat = loc.Latitude / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		loc.Latitude += dLat;
		loc.Longitude += dLon;
	}

	/**
	 * GPS位置转百度坐标，原地修改。fromGcj02：位置已是GCJ-02（在国内用Google查到的地点），不是原始GPS
	 */
	public static boolean Gps2BaiDu(MLocation loc, boolean fromGcj02) {
		if (loc == null || (loc.Latitude == 0 && loc.Longitude == 0)) {
			return false;
		}
		if (!fromGcj02) {
			wgsToGcj(loc);
		}
		return GaoDe2BaiDu(loc);
	}

	/** 高德（GCJ-02）转百度（BD-09），原地修改 */
	public static boolean GaoDe2BaiDu(MLocation loc) {
		if (loc == null || (loc.Latitude == 0 && loc.Longitude == 0)) {
			return false;
		}
		double x = loc.Longitude, y = loc.Latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		loc.Longitude = z * Math.cos(theta) + 0.0065;
		loc.Latitude = z * Math.sin(theta) + 0.006;
		return true;
	}

	/** 百度（BD-09）转高德（GCJ-02），原地修改 */
	public static void BaiDu2Gaode(Context context, MLocation loc) {
		double x = loc.Longitude - 0.0065, y = loc.Latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		loc.Longitude = z * Math.cos(theta);
		loc.Latitude = z * Math.sin(theta);
	}

	// ---- 应用

	/** 名称包含appName（或被其包含）的已安装应用的启动入口；没有返回null */
	public static ResolveInfo getAppInfo(Context context, String appName) {
		if (appName == null || appName.length() == 0) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String wanted = appName.toUpperCase();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			String label = info.loadLabel(pm).toString().toUpperCase();
			if (label.contains(wanted) || wanted.contains(label)) {
				return info;
			}
		}
		return null;
	}

	// ---- 外部网络服务

	/** 按地址或名称查地点（Google地理编码，国内为GCJ-02）；查不到时为空 */
	public static ArrayList<MLocation> searchPlaceGoogle(Context context, String address) {
		ArrayList<MLocation> list = new ArrayList<MLocation>();
		try {
			String reply = HttpGetUtil.get(context, "https://maps.googleapis.com/maps/api/geocode/json?language=zh-CN&key="
					+ GOOGLE_KEY + "&address=" + URLEncoder.encode(address, "UTF-8"));
			if (reply == null) {
				return list;
			}
			JSONArray results = new JSONObject(reply).optJSONArray("results");
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject r = results.getJSONObject(i);
				JSONObject loc = r.getJSONObject("geometry").getJSONObject("location");
				MLocation m = new MLocation();
				m.Latitude = loc.getDouble("lat");
				m.Longitude = loc.getDouble("lng");
				m.Address = r.optString("formatted_address");
				list.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** "lat,lng"处的海拔（米，Google海拔服务），查不到返回null */
	public static String getAltitude(String locations) {
		if (locations == null || locations.length() == 0) {
			return null;
		}
		try {
			String reply = HttpGetUtil.get(null, "https://maps.googleapis.com/maps/api/elevation/json?key=" + GOOGLE_KEY
					+ "&locations=" + locations);
			if (reply == null) {
				return null;
			}
			JSONArray results = new JSONObject(reply).getJSONArray("results");
			return results.length() == 0 ? null : "" + Math.round(results.getJSONObject(0).getDouble("elevation"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static JSONObject tuling(String info) throws Exception {
		String reply = HttpGetUtil.get(null, "http://www.tuling123.com/openapi/api?key=" + CUR_TLKEY + "&info="
				+ URLEncoder.encode(info, "UTF-8"));
		return reply == null ? null : new JSONObject(reply);
	}

	/** 图灵机器人对msg的文字回答，没有返回null */
	public static String getTuLingResult(Context context, String msg) {
		try {
			JSONObject reply = tuling(msg);
			return reply == null ? null : reply.optString("text", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 城市天气，返回播报的文字 */
	public static String getWeather(String city) {
		return getTuLingResult(null, city + "天气");
	}

	/** 用机器人对msg给出的新闻填充NewsList */
	public static void getNewsResult(Context context, String msg) {
		try {
			JSONObject reply = tuling(msg);
			JSONArray list = reply == null ? null : reply.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				NewsBean bean = new NewsBean();
				bean.setTitle(item.optString("article"));
				bean.setDesc(item.optString("source"));
				NewsList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 讲完一个笑话后：助手界面还在时接着讲下一个 */
	public static void jokeTask(final Context context) {
		if (!BaseActivity.bIsLightShowing) {
			RobotUtil.postCommand(-1);
			return;
		}
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return getTuLingResult(context, "笑话");
			}

			@Override
			protected void onPostExecute(String text) {
				if (!BaseActivity.bIsLightShowing || text == null || text.length() == 0) {
					RobotUtil.postCommand(-1);
					return;
				}
				SpeekUtil.getInstance(context).play(text, new SpeekStateListener() {
					@Override
					public void stop(boolean isError) {
						if (isError) {
							RobotUtil.postCommand(-1);
						} else {
							jokeTask(context);
						}
					}

					@Override
					public void start() {
						RobotUtil.postCommand(1);
					}
				});
			}
		}.execute();
	}
}
