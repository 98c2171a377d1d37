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
 * What the voice assistant works out itself or asks outside services for: coordinate conversions between GPS
 * (WGS-84), GaoDe (GCJ-02) and Baidu (BD-09), installed apps by name, place search and altitude (Google web
 * services), the Tuling robot's answers, news and jokes. The service keys are placeholders.
 */
public class LocalAnalyzeUtil {
	public static final String[] TL_KEYS = { "YOUR_TULING_KEY" };
	public static String CUR_TLKEY = TL_KEYS[0];
	public static final String GOOGLE_KEY = "YOUR_GOOGLE_KEY";
	/** News still to be read out, first first. */
	public static List<NewsBean> NewsList = new ArrayList<NewsBean>();

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static String getRandomKey() {
		return TL_KEYS[new Random().nextInt(TL_KEYS.length)];
	}

	// ---- coordinates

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

	/** WGS-84 to GCJ-02, in place. */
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
	 * A GPS position to Baidu's coordinates, in place. fromGcj02: the position is already GCJ-02 (places found with
	 * Google in China), not raw GPS.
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

	/** GaoDe (GCJ-02) to Baidu (BD-09), in place. */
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

	/** Baidu (BD-09) to GaoDe (GCJ-02), in place. */
	public static void BaiDu2Gaode(Context context, MLocation loc) {
		double x = loc.Longitude - 0.0065, y = loc.Latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		loc.Longitude = z * Math.cos(theta);
		loc.Latitude = z * Math.sin(theta);
	}

	// ---- apps

	/** The launcher entry of the installed app whose name contains appName (or the reverse); null if none. */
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

	// ---- outside web services

	/** Places for an address or name (Google geocoding, GCJ-02 in China); empty when nothing is found. */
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

	/** Height in metres above sea level at "lat,lng" (Google elevation), or null. */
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

	/** The Tuling robot's text answer to msg, or null. */
	public static String getTuLingResult(Context context, String msg) {
		try {
			JSONObject reply = tuling(msg);
			return reply == null ? null : reply.optString("text", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The weather of a city, as text to read out. */
	public static String getWeather(String city) {
		return getTuLingResult(null, city + "天气");
	}

	/** Fills NewsList with the robot's news for msg. */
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

	/** After a joke: tells the next one while the assistant's screen is showing. */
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
