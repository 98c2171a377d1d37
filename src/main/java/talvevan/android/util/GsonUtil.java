package talvevan.android.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson工具类：bean与JSON互转，以及名片和二维码所用的base64包装
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String gsonString, Class<T> cls) {
		return gson.fromJson(gsonString, cls);
	}

	public static <T> List<T> GsonToList(String gsonString, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		JsonArray array = JsonParser.parseString(gsonString).getAsJsonArray();
		for (JsonElement elem : array) {
			list.add(gson.fromJson(elem, cls));
		}
		return list;
	}

	public static String getBase64(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String getFromBase64(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
