/*
 * Static getters and setters keep app settings and session data in two SharedPreferences stores,
 * one named by XWDataCenter.PackageName and one named "edao", and keep larger objects as
 * serialized files in the app's files directory through ObjectIO. Several keys are per account:
 * they append the current user name, which getCurAccount rebuilds on every call from LOGIN_USER
 * through getLoginUser_new, so saveLoginUser must run before those keys point at the right user.
 * The location setter also updates static coordinate fields on XWDataCenter, and the driving-mode
 * pair only touches the in-memory XWDataCenter.xwDC instance. Writes go through apply(), which
 * updates the in-memory store at once and writes to disk in the background.
 */
package talvevan.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.sqlite.DBManager;

/**
 * 描述:数据持久化工具类 Todo:取值、存值
 */
public class PersistenceDataUtil {

    public static boolean isRecPermission() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        return settings.getBoolean("rec_permission", false);
    }

    public static void setRecPermission(boolean permission) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putBoolean("rec_permission", permission).apply();
    }

    /**
     * Rotation is stored as an int with no range check; 0 is returned until a value has been
     * saved.
     */
    public static int getNaviRotation() {
        SharedPreferences settings = MainApplication.getInstance().getSharedPreferences(XWDataCenter.PackageName,
                Context.MODE_PRIVATE);
        return settings.getInt("navi_rotation", 0);
    }

    public static void setNaviRotation(int rotation) {
        SharedPreferences settings = MainApplication.getInstance().getSharedPreferences(XWDataCenter.PackageName,
                Context.MODE_PRIVATE);
        settings.edit().putInt("navi_rotation", rotation).apply();
    }

    /**
     * History is one string of bracketed entries, e.g. "[A][B]"; removing "B" deletes the exact
     * token "[B]" and stores "[A]", and nothing is written when the token is absent.
     */
    public static void removeNavigationPlace(Context context, String place) {
        String places = getNavigationPlace();
        if (places != null) {
            if (places.contains("[" + place + "]")) {
                places = places.replace("[" + place + "]", "");
                // Getting the store by the same name through the given context reaches the same
                // "edao" file that getNavigationPlace read through the application instance.
                SharedPreferences shareData = context.getSharedPreferences(
                        "edao", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shareData.edit();
                editor.putString("place", places);
                editor.apply();
            }
        }
    }

    /**
     * Returns "" both when nothing is stored and when reading the store throws, so callers get a
     * string in either case.
     */
    public static String getNavigationPlace() {// 得到所有导航过的目的地
        String places = null;
        try {
            SharedPreferences shareData = MainApplication.getInstance()
                    .getSharedPreferences("edao", Context.MODE_PRIVATE);
            places = shareData.getString("place", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            places = "";
        }
        return places;
    }

    /**
     * Appends "[place]" only when that token is not present, so each destination appears once, in
     * first-visit order: "[A]" plus "B" gives "[A][B]", and adding "A" again writes nothing.
     */
    public static void setNavigationPlace(Context context, String place) {
        String places = getNavigationPlace();
        if (places == null || !places.contains("[" + place + "]")) {
            places += "[" + place + "]";

            System.out.println("导航过的目的地" + places);

            SharedPreferences shareData = context.getSharedPreferences(
                    "edao", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shareData.edit();
            editor.putString("place", places);
            editor.apply();
        }
    }

    public static String getIP(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        // An empty string comes back when no address has been stored.
        return shareData.getString("ip", "");
    }

    public static void setIP(Context context, String ip) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putString("ip", ip);
        editor.apply();
    }

    public static boolean isFloatLogo(Context context) {// 是否显示悬浮按钮
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        // Defaults differ per flag: float_logo and wake read as true until set, shake reads as
        // false.
        return shareData.getBoolean("float_logo", true);
    }

    public static void setFloatLogo(Context context, boolean floatlogo) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putBoolean("float_logo", floatlogo);
        editor.apply();
    }

    public static boolean isWake(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        return shareData.getBoolean("wake", true);
    }

    public static void setWake(Context context, boolean isShake) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        // The argument is stored under "wake" whatever its parameter name says.
        editor.putBoolean("wake", isShake);
        editor.apply();
    }

    public static boolean isShake(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        return shareData.getBoolean("shake", false);
    }

    public static void setShake(Context context, boolean isShake) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putBoolean("shake", isShake);
        editor.apply();
    }

    public static int getBatteryStatus(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        // Battery values are stored as given, without range checks, and read as 0 until first set.
        return shareData.getInt("status", 0);
    }

    public static void setBatteryStatus(Context context, int status) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt("status", status);
        editor.apply();
    }

    public static int getBatteryPct(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        return shareData.getInt("batteryPct", 0);
    }

    public static void setBatteryPct(Context context, int batteryPct) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt("batteryPct", batteryPct);
        editor.apply();
    }

    public static long getExitTime(Context context) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        // Stored as a long; 0 means no exit time has been saved yet.
        return shareData.getLong("ExitTime", 0);
    }

    public static void setExitTime(Context context, long exitTime) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putLong("ExitTime", exitTime);
        editor.apply();
    }

    /**
     * TeachingModel is written to the "edao" store; no method in this class reads it back.
     */
    public static void setTeachingModel(Context context, int index) {
        SharedPreferences shareData = context.getSharedPreferences("edao",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        editor.putInt("TeachingModel", index);
        editor.apply();
    }

    /**
     * Not persisted: reads isLogin on the XWDataCenter.xwDC instance and answers false when that
     * instance does not exist.
     */
    public static boolean isDrivingMode(Context context) {
        return ((XWDataCenter.xwDC != null) ? XWDataCenter.xwDC.isLogin : false);
    }

    /**
     * Writes the same in-memory field, so the value does not outlive the process, and does nothing
     * at all when xwDC is null.
     */
    public static void setDrivingMode(Context context, boolean drivingMode) {
        if (XWDataCenter.xwDC != null) {
            XWDataCenter.xwDC.isLogin = drivingMode;
        }
    }

    /**
     * Deserializes the "navigatonBean" file; null comes back when the file is missing, unreadable
     * or holds another type, because the cast's exception is caught with the rest.
     */
    public static NavigatonBean getNavigation(Context context) {
        try {
            NavigatonBean navigatonBean = null;
            Object obj = ObjectIO.readObject(MainApplication.getInstance().getFilesDir().toString() + "/navigatonBean");
            if (obj != null) {
                navigatonBean = (NavigatonBean) obj;
                return navigatonBean;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Overwrites the file; failures are only printed, so the caller cannot tell whether the save
     * worked.
     */
    public static void setNavigation(NavigatonBean bean) {
        try {
            ObjectIO.saveObject(bean, MainApplication.getInstance().getFilesDir().toString() + "/navigatonBean");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the cached location and, when both XWDataCenter coordinates are non-zero, overrides
     * the file's latitude and longitude with them, e.g. file 30.0/120.0 and statics 31.2/121.5
     * give 31.2/121.5; if either static is 0.0 the file values stay. The address is never
     * overridden.
     */
    public static MLocation getLocation(Context context) {
        try {
            MLocation mLocation = null;
            Object obj = ObjectIO.readObject(MainApplication.getInstance().getFilesDir().toString() + "/location");
            if (obj != null) {
                mLocation = (MLocation) obj;
                if (XWDataCenter.dLatitude != 0.0 && XWDataCenter.dLongitude != 0.0) {
                    mLocation.Latitude = XWDataCenter.dLatitude;
                    mLocation.Longitude = XWDataCenter.dLongitude;
                }
                return mLocation;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return null;

    }

    /**
     * The static fields are set before saving, so getLocation in this process returns the new
     * coordinates even if the file write fails; a null argument throws inside the try, is printed,
     * and changes nothing.
     */
    public static void setLocation(MLocation mLocation) {
        try {
            XWDataCenter.dLatitude = mLocation.Latitude;
            XWDataCenter.dLongitude = mLocation.Longitude;
            XWDataCenter.sAdderss = mLocation.Address;
            ObjectIO.saveObject(mLocation, MainApplication.getInstance().getFilesDir().toString() + "/location");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Never returns null: an empty list stands in for a missing file or a failed read. The cast is
     * unchecked, so wrong element types only surface when elements are used.
     */
    public static ArrayList<MLocation> getOrbitLocation(Context context) {
        try {
            ArrayList<MLocation> orbitLocation = null;
            Object obj = ObjectIO.readObject(MainApplication.getInstance().getFilesDir().toString() + "/orbitLocation");
            if (obj != null) {
                orbitLocation = (ArrayList<MLocation>) obj;
                return orbitLocation;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<MLocation>();
        }

        return new ArrayList<MLocation>();

    }

    public static void setOrbitLocation(ArrayList<MLocation> location) {
        try {
            ObjectIO.saveObject(location, MainApplication.getInstance().getFilesDir().toString() + "/orbitLocation");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取用户在线状态
     */
    public static String getStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(XWDataCenter.PackageName, Context.MODE_PRIVATE);
        // Falls back to a fixed default status text when nothing has been saved.
        return settings.getString("LOGIN_STATUS", "联机");

    }

    /**
     * Returns false with no change when xwDC is null, the current user's node info for cid is
     * missing, or status is null. Otherwise the trimmed status is set on the node info first; a
     * failure of SetLoginStatus is only printed, while a failure of updateFNInfo returns false
     * with the node info already changed and LOGIN_STATUS left as before. Only full success stores
     * the new status.
     */
    public static boolean setStatus(Context context, String status) {
        if (XWDataCenter.xwDC == null) {
            return false;
        }
        FriendNodeInfo fni = XWDataCenter.xwDC.getFNInfoFromID(XWDataCenter.xwDC.cid);
        if (fni == null) {
            return false;
        }
        if (status == null) {
            return false;
        }
        status = status.trim();
        fni.setOnline_status(status);
        try {
            // Text handed to XWDataCenter is converted by XWCodeTrans.doTransInput, given a
            // trailing NUL and encoded in GBK, the terminated byte form these calls take here.
            XWDataCenter.xwDC.SetLoginStatus((XWCodeTrans.doTransInput(status) + "\0").getBytes("GBK"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Re-sends the user's signature and converted status for cid together, with a lone
            // terminator and the bytes of "2" as the last two arguments.
            XWDataCenter.xwDC.updateFNInfo(XWDataCenter.xwDC.cid,
                    (fni.getSignName() + "\0").getBytes("GBK"),
                    (XWCodeTrans.doTransInput(fni.getOnline_status()) + "\0").getBytes("GBK"),
                    ("\0").getBytes("GBK"), "2".getBytes("GBK"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences(XWDataCenter.PackageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LOGIN_STATUS", status);
        editor.apply();
        return true;
    }

    public static void setPageData(String data) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putString("pagedata", data).apply();
    }

    public static String getPageData() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // Page data reads as an empty string until setPageData has stored something.
        return settings.getString("pagedata", "");
    }

    /**
     * 用户语音状态
     */
    public static void setVoiceStatus(boolean status) {
        // Writes VOICE_STATUS, the key isVoiceOpen reads with a default of true.
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putBoolean("VOICE_STATUS", status).apply();
    }

    public static boolean isKeepScreenOpen() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // SCREEN_STATUS reads as true until setKeepScreen stores false.
        return settings.getBoolean("SCREEN_STATUS", true);
    }

    public static void setKeepScreen(boolean b) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putBoolean("SCREEN_STATUS", b).apply();
    }

    /**
     * 保存当前zoom
     */
    public static void setCurZoom(float f) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putFloat("zoom", f).apply();
    }

    public static float getCurZoom() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // 0.0f is returned when no zoom has been saved.
        return settings.getFloat("zoom", 0.0f);
    }

    public static boolean isVoiceOpen() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        return settings.getBoolean("VOICE_STATUS", true);
    }

    /**
     * 存储用户的赞的得分
     *
     * @param score
     */
    public static void setBizScore(int score) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // The key carries the current account, e.g. account "1001" gives "bizscore_1001", so each
        // user keeps a separate score in the shared store; it is rebuilt on each call and follows
        // whoever is in LOGIN_USER at that moment.
        String key = "bizscore_" + getCurAccount();
        settings.edit().putInt(key, score).apply();
    }

    public static void clearAdBiz() {
        // Removes only the "biz_ad" entry from the application's ACache; other cached entries
        // stay.
        ACache aCache = ACache.get(MainApplication.getInstance());
        aCache.remove("biz_ad");
    }

    public static int getBizScore() {
        // 存储用户的赞的得分
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        String key = "bizscore_" + getCurAccount();
        return settings.getInt(key, 0);
    }

    // 被推荐的得分
    public static void setBizRecommanScore(int score) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // Same per-account scheme as the score keys, with prefix "bizrecommad_".
        String key = "bizrecommad_" + getCurAccount();
        settings.edit().putInt(key, score).apply();
    }

    public static int getBizRecommanScore() {
        // 被推荐的得分
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        String key = "bizrecommad_" + getCurAccount();
        return settings.getInt(key, 0);
    }

    /**
     * 获取当前用户的用户名
     */
    public static String getCurAccount() {
        // 33-byte buffers hold up to 32 characters plus a terminator; trim then strips the NUL
        // padding as well as spaces, since it drops every character up to U+0020, e.g. bytes
        // '1','0','0','1',0,0… give "1001".
        byte[] nums = new byte[33];
        byte[] pass = new byte[33];
        getLoginUser_new(nums, pass);
        String account = new String(nums).trim();
        return account;
    }

    /**
     * 获取当前用户的密码
     */
    public static String getCurPasswd() {
        // Same path as getCurAccount but keeps the password buffer instead.
        byte[] nums = new byte[33];
        byte[] pass = new byte[33];
        getLoginUser_new(nums, pass);
        String account = new String(pass).trim();
        return account;
    }

    /**
     * 存储登录信息
     */
    public static void saveLoginUser(byte[] number, byte[] passwd,
                                     int login_status) {
        // login_status is only printed. Trimming drops the NUL padding of the fixed-size arrays;
        // the preferences are applied before DBManager.initTable runs for the user, so a failure
        // there leaves the login saved while the exception is printed.
        try {
            System.out.print(login_status);
            String sUser = new String(number).trim();
            String sPass = new String(passwd).trim();
            SharedPreferences settings = MainApplication.getInstance()
                    .getSharedPreferences(XWDataCenter.PackageName,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("LOGIN_USER", sUser);
            editor.putString("LOGIN_PASSWORD", sPass);
            editor.apply();
            DBManager.initTable(sUser);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否游客
     *
     * @param is
     */
    public static void setTourist(boolean is) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putBoolean("tourist", is).apply();
    }

    /**
     * 获取是否绑定开放平台的状态
     */
    public static boolean isOpenidBind() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // Per-account key "isbind_" plus user name, false until setOpenidBind stores a value for
        // that user.
        String key = "isbind_" + getCurAccount();
        return settings.getBoolean(key, false);
    }

    /**
     * 设置是否绑定开放平台的状态
     */
    public static void setOpenidBind(boolean bind) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        String key = "isbind_" + getCurAccount();
        settings.edit().putBoolean(key, bind).apply();
    }

    /**
     * 设置当前频道
     */
    public static void setCurChannel(String f) {
        SharedPreferences settings;
        // One alias channel name is saved under the name used as the default; other values pass
        // unchanged, and a null value given to putString acts as removing the key in Android, so
        // getCurChannel then returns its default.
        if (f != null && f.equals("公共频道")) {
            f = "公共车友会";
        }
        settings = MainApplication.getInstance().getSharedPreferences(XWDataCenter.PackageName,
                Context.MODE_PRIVATE);
        settings.edit().putString("channel", f).apply();
    }

    public static String getCurChannel() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        String str = settings.getString("channel", "公共车友会");
        // The stored value "XWBOARD" maps to the same name as the default, so both read back as
        // one channel.
        if (str.equals("XWBOARD")) {
            str = "公共车友会";
        }
        return str;
    }

    public static boolean isTrafficShow() {
        // Always true; no stored setting is read.
        return true;
    }

    public static void setNaviMode(int i) {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        settings.edit().putInt("navimode", i).apply();
    }

    public static int getNaviMode() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        // Navigation mode reads as 0 until setNaviMode stores another value.
        return settings.getInt("navimode", 0);
    }

    public static boolean isTourist() {
        SharedPreferences settings = MainApplication.getInstance()
                .getSharedPreferences(XWDataCenter.PackageName,
                        Context.MODE_PRIVATE);
        boolean isT = settings.getBoolean("tourist", false);
        // The user counts as a tourist when the flag is set or the current account is empty, as it
        // is when LOGIN_USER was never stored, so a logged-out state reads as tourist whatever the
        // flag says.
        if (getCurAccount() == null || getCurAccount().length() < 1) {
            isT = true;
        }
        return isT;
    }

    /**
     * 加载最近登录的用户
     */
    public static int getLoginUser_new(byte[] number, byte[] passwd) {
        // Copies each stored value plus a trailing NUL into the caller's array from index 0, at
        // most the array's length; bytes beyond the copy keep what the caller put there, which is
        // why callers pass fresh zeroed arrays. A 40-character value in a 33-byte array keeps its
        // first 33 bytes and no terminator. The result is always 0, and exceptions are only
        // printed.
        try {
            SharedPreferences settings = MainApplication.getInstance()
                    .getSharedPreferences(XWDataCenter.PackageName,
                            Context.MODE_PRIVATE);
            String sUser = settings.getString("LOGIN_USER", "");
            System.arraycopy((sUser + "\0").getBytes(), 0, number, 0,
                    Math.min(sUser.length() + 1, number.length));
            String sPass = settings.getString("LOGIN_PASSWORD", "");
            System.arraycopy((sPass + "\0").getBytes(), 0, passwd, 0,
                    Math.min(sPass.length() + 1, passwd.length));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

}
