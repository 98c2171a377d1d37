package cn.ralsavik.keyboard.emoticon.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.ralsavik.keyboard.EmoticonEntity;
import cn.ralsavik.keyboard.R;

/**
 * 表情库：initEmoticonsDB 把表情（键盘自带的 emoji、应用的表情文字、自定义表情）存入本地，
 * getInstance 读出供键盘的表情面板使用。
 */
public class EmoticonHandler {
	private static final String PREFS = "chat_keyboard_emoticons";
	private static final String KEY_DATA = "data", KEY_SUCCESS = "init_success";
	private static final String DRAWABLE = "drawable://";

	private static EmoticonHandler instance;

	private final List<EmoticonEntity> emoticons = new ArrayList<EmoticonEntity>();

	private EmoticonHandler(Context context) {
		String data = prefs(context).getString(KEY_DATA, "[]");
		try {
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				emoticons.add(new EmoticonEntity(o.getInt("type"), o.getString("tag"), o.optString("uri", null)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized EmoticonHandler getInstance(Context context) {
		if (instance == null) {
			instance = new EmoticonHandler(context);
		}
		return instance;
	}

	public List<EmoticonEntity> getEmoticons() {
		return emoticons;
	}

	public static boolean isInitSuccess(Context context) {
		return prefs(context).getBoolean(KEY_SUCCESS, false);
	}

	/** 存入表情：showEmoji 时先放键盘自带的 emoji，再放 texts 中的表情文字，最后是自定义表情 */
	public static synchronized void initDB(Context context, boolean showEmoji, List<EmoticonEntity> userDefs, String[] texts) {
		List<EmoticonEntity> all = new ArrayList<EmoticonEntity>();
		if (showEmoji) {
			for (Map.Entry<Integer, String> e : emojiDrawables().entrySet()) {
				all.add(new EmoticonEntity(EmoticonEntity.TYPE_TEXT, new String(Character.toChars(e.getKey())),
						DRAWABLE + e.getValue()));
			}
		}
		if (texts != null) {
			for (String t : texts) {
				if (t != null && t.length() > 0)
					all.add(new EmoticonEntity(EmoticonEntity.TYPE_TEXT, t, null));
			}
		}
		if (userDefs != null)
			all.addAll(userDefs);
		try {
			JSONArray arr = new JSONArray();
			for (EmoticonEntity e : all) {
				JSONObject o = new JSONObject();
				o.put("type", e.type);
				o.put("tag", e.tag);
				if (e.uri != null)
					o.put("uri", e.uri);
				arr.put(o);
			}
			prefs(context).edit().putString(KEY_DATA, arr.toString()).putBoolean(KEY_SUCCESS, true).commit();
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** uri 为 "drawable://名字" 时返回键盘自带图片的资源 id，否则 0 */
	public static int getDrawableRes(String uri) {
		if (uri == null || !uri.startsWith(DRAWABLE))
			return 0;
		try {
			return R.drawable.class.getField(uri.substring(DRAWABLE.length())).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 键盘自带的 emoji 图片（名字 emoji_0x码位），按码位排序 */
	private static TreeMap<Integer, String> emojiDrawables() {
		TreeMap<Integer, String> map = new TreeMap<Integer, String>();
		for (Field f : R.drawable.class.getFields()) {
			if (f.getName().startsWith("emoji_0x"))
				map.put(Integer.parseInt(f.getName().substring(8), 16), f.getName());
		}
		return map;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
