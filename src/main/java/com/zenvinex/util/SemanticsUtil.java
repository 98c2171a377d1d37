/*
 * Turns one recognized utterance into a command and carries it out. analyze runs the text through
 * an ordered chain of substring, regular-expression and pinyin matchers, and the first hit fixes a
 * TYPE_ code plus any extracted text. result then acts on that code by starting activities,
 * speaking through SpeekUtil, running AsyncTasks or posting RobotUtil commands, while upRecord
 * logs the request on a background thread. Place requests go through trimaidwords and
 * navigation(String, boolean), which try a business query, then PoiSearchUtil, then
 * searchPlaceGoogle, before navigation(ArrayList) asks the user to confirm or pick a number and
 * navigationStart hands off to BNDemoMainActivity. The only field of this class written at run
 * time is sLastQueryMsg, and most spoken flows end by posting postCommand(-1) from a playback or
 * recognition callback.
 */
package com.zenvinex.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.baidu.tts.client.SpeechSynthesizer;
import com.zenvinex.act.CallAct;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.RobotChatAct;
import com.zenvinex.act.SmsAct;
import com.zenvinex.act.SpeakPlaceAct;
import com.zenvinex.receiver.NotificationMonitor;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvevan.android.XWDataCenter;
import talvevan.android.act.BaseActivity;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.bean.BizNearbyResult;
import talvevan.android.bean.NewsBean;
import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.service.ShakeService;
import talvevan.android.ui.AMapUI;
import talvevan.android.util.CityOperateUtil;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.HttpGetUtil;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.Lunar;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

/**
 * Every member is static, so callers use the class directly; apart from the constants and the help
 * text, the only field written at run time is sLastQueryMsg.
 */
public class SemanticsUtil {

    /**
     * Set by analyze to the extracted place text of a TYPE_VAGUE or TYPE_NAVIGATION match, and
     * read later, inside a playback callback, by navigation(ArrayList) to name the query that
     * found nothing. It keeps its old value for every other command type, and nothing guards it
     * against overlapping analyze calls.
     */
    public static String sLastQueryMsg = "";

    /**
     * Command codes returned by analyze and switched on by result; TYPE_FAIL equals the -1 analyze
     * returns for rejected input, and teachingModelStart treats any other return value as a
     * command that has already been handled.
     */
    public static final int TYPE_FAIL = -1;
    public static final int TYPE_NAVIGATION = 1;//导航
    public static final int TYPE_CALL = 2;//打电话
    public static final int TYPE_AROUND = 3;//周边查找
    public static final int TYPE_EXIT_ARTIFICIAL = 4;
    public static final int TYPE_EXIT_NAVIGATION = 5;
    public static final int TYPE_HELP = 6;
    public static final int TYPE_OPEN = 7;
    public static final int TYPE_SMS = 8;
    public static final int TYPE_PHONE = 9;
    public static final int TYPE_BOARD = 10;
    public static final int TYPE_VAGUE = 11;
    public static final int TYPE_SMS_ARTIFICIAL = 12;
    public static final int TYPE_MY_PLACE = 13;
    public static final int TYPE_STOP_NAVI = 14;
    public static final int TYPE_NOWTIME = 15;
    public static final int TYPE_WEATHER = 16;
    public static final int TYPE_WEIXIN = 17;
    public static final int TYPE_OPEN_SHAKE = 18;
    public static final int TYPE_CLOSE_SHAKE = 19;
    public static final int TYPE_REPAIR = 20;
    public static final int TYPE_NEWS = 21;
    public static final int TYPE_JOKE = 22;
    public static final int TYPE_BAIKE = 23;
    public static final int TYPE_MUSIC = 24;
    public static final int TYPE_CAMERA = 25;
    public static final int TYPE_OPEN_APP = 26;
    public static final int TYPE_STOP_MUSIC = 27;
    public static final int TYPE_OFFLINE = 28;
    public static final int TYPE_ONLINE = 29;
    public static final int TYPE_ALTITUDE = 30;
    public static final int TYPE_REROUTE = 31;//重新规划路线
    public static final int UPLOAD_WAKEUP = 1000;

    /**
     * Runs the matchers strictly in the order below and stops at the first hit, so earlier checks
     * win overlaps: a refusal word beats everything, stop-navigation beats the navigation
     * patterns, and calls and SMS beat place searches. Each branch calls result(type, data, msg)
     * to act and then upRecord to log. For example "附近有没有加油站" passes the refusal check because
     * "有没有" is exempt, and, if no earlier matcher fires, analyzeVague's second pattern returns
     * "加油站" as TYPE_VAGUE.
     */
    public static int analyze(String msg) {
        System.out.println("原数据:" + msg);
        int type;
        // data is "" only in the first three branches; once analyzeCall and SmsArtificial have
        // failed it holds null, so later branches that do not assign it pass null to result and
        // upRecord, which turns null into "".
        String data = "";
        // Null or one-character input is dropped without calling result or upRecord; a
        // SpeekPlayBean with cmd -1 is posted through RobotUtil.postEvent instead.
        if (msg == null || msg.length() < 2) {
            type = -1;
            SpeekPlayBean bean = new SpeekPlayBean();
            bean.setCmd(-1);
            RobotUtil.postEvent(new SpeekPlayEvent(bean));
            return type;
        }

        // Refusal words end the turn with -1, which result's default case turns into
        // postCommand(-1). "没有" alone counts as refusal but "有没有" does not, so questions like
        // "附近有没有…" continue; each test is a plain substring check anywhere in the text.
        if (msg.contains("不要") || (msg.contains("没有") && !msg.contains("有没有")) || msg.contains("不用") || msg.contains("不需要")
                ) {
            type = -1;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if((msg.contains("停止")||msg.contains("关闭")||msg.contains("退出")||msg.contains("取消")
                ||msg.contains("结束"))&&(msg.contains("百度")||msg.contains("导航")||msg.contains("地图"))){
            type = TYPE_STOP_NAVI;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if(stopMusic(msg)){
            type = TYPE_STOP_MUSIC;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if ((data = analyzeCall(msg)) != null) {
            type = TYPE_CALL;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if ((data = SmsArtificial(msg)) != null) {
            type = TYPE_SMS_ARTIFICIAL;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (readSMS(msg)) {
            type = TYPE_SMS;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (readPhone(msg)) {//播报未接电话
            type = TYPE_PHONE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (analyzeAround(msg)) {
            type = TYPE_AROUND;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if ((data = analyzeVague(msg)) != null) {//模糊查询
            type = TYPE_VAGUE;
            Log.v("XIM", "模糊查寻:" + data);
            sLastQueryMsg = data;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if(isRoutePlan(msg)){
            type = TYPE_REROUTE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if ((data = analyzeNavigation(msg)) != null) {
            type = TYPE_NAVIGATION;
            sLastQueryMsg = data;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (myPlace(msg)) {//查询自己的位置
            type = TYPE_MY_PLACE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (commandExit(msg)) {
            type = TYPE_EXIT_NAVIGATION;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (commandHelp(msg)) {
            type = TYPE_HELP;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (openShake(msg)) {
            type = TYPE_OPEN_SHAKE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (closeShake(msg)) {
            type = TYPE_CLOSE_SHAKE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (openYDX(msg)) {
            type = TYPE_OPEN;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (leaveWord(msg)) {
            type = TYPE_BOARD;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (nowTime(msg)) {
            type = TYPE_NOWTIME;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if((data=cityWeather(msg))!=null){
            type = TYPE_BAIKE;
            msg = data + "的天气";
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (isWeiXin(msg)) {
            type = TYPE_WEIXIN;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if (isCarRepair(msg)) {
            type = TYPE_REPAIR;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }  else if (isNews(msg)) {
            type = TYPE_NEWS;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (isJoke(msg)) {
            type = TYPE_JOKE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (isMusic(msg)) {
            type = TYPE_MUSIC;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        } else if (isCamera(msg)) {
            type = TYPE_CAMERA;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if ((data = openAPP(msg)) != null) {
            type = TYPE_OPEN_APP;
            msg = data;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if (isOffLine(msg)) {
            type = TYPE_OFFLINE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }else if (isOnLine(msg)) {
            type = TYPE_ONLINE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }
        else if (isAltitude(msg)) {
            type = TYPE_ALTITUDE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }
        else {
            type = TYPE_BAIKE;
            result(type, data, msg);
            upRecord(MainApplication.getInstance(), String.valueOf(type), data, msg, "", "");
            return type;
        }

    }

    /**
     * Builds a GET URL from UriConfig's template by turning each "[]" into "=%s&", then fills in,
     * in order, the current account, type, result, voice text, oper_log and oper_id. Each is
     * URL-encoded with the one-argument URLEncoder.encode, which uses the platform default
     * charset. Example: a template "u[]t[]" becomes "u=%s&t=%s&", and String.format ignores
     * arguments beyond the placeholders present. Nulls are replaced with "" first because
     * URLEncoder.encode throws on null.
     */
    public static void upRecord(final Context context, String type, String request_result, String voicetext, String oper_log, String oper_id) {
        String loguseraction = UriConfig.getLoguseraction();
        loguseraction = loguseraction.replace("[]", "=%s&");
        String getUrl = "";
        Log.v("XIM", "loguseraction: " + loguseraction);
        if (type == null) {
            type = "";
        }
        if (request_result == null) {
            request_result = "";
        }
        if (voicetext == null) {
            voicetext = "";
        }
        if (oper_log == null) {
            oper_log = "";
        }
        if (oper_id == null) {
            oper_id = "";
        }
        String sName = "";
        // A null current account is sent as an empty name.
        if (PersistenceDataUtil.getCurAccount() != null) {
            sName = PersistenceDataUtil.getCurAccount();
        }
        // If formatting throws, the stack trace is printed and getUrl keeps its initial value.
        try {
            getUrl = String.format(loguseraction, "" + URLEncoder.encode(sName), URLEncoder.encode(type), URLEncoder.encode(request_result), URLEncoder.encode(voicetext)
                    , URLEncoder.encode(oper_log), URLEncoder.encode(oper_id));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final String gtUrl = getUrl;
        Log.v("XIM", "loguseraction: " + getUrl);
        // The request runs on a new plain thread so callers such as analyze are not blocked by
        // network I/O; its outcome is never reported back and failures are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpGetUtil.get(context, gtUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Carries out a command code from analyze. Most cases either start an activity from the
     * application context, which requires FLAG_ACTIVITY_NEW_TASK, or speak through SpeekUtil and
     * post RobotUtil.postCommand(-1) from the listener's stop callback. Several cases run
     * AsyncTasks that fetch in doInBackground and check BaseActivity.bIsLightShowing in
     * onPostExecute before speaking.
     */
    public static void result(int type, String data, String msg) {
        System.out.println(type + "解析后的数据" + data);
        final Intent nextPage = new Intent();
        final Bundle bundlenew = new Bundle();
        switch (type) {
            case TYPE_NAVIGATION://自助导航
                // Navigation needs a saved location; without one the user hears a retry prompt and
                // the case returns early, so navigation is never called.
                if (PersistenceDataUtil.getLocation(MainApplication.getInstance()) == null) {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("系统还未获取当前位置,请稍后再试!", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                            RobotUtil.postCommand(1);
                        }
                    });
                    return;
                }
                navigation(data, false);
                break;
            case TYPE_CALL://打电话
                nextPage.setClass(MainApplication.getInstance(), CallAct.class);
                // filterPhoneCall trims filler words around the contact; null or empty data gives
                // CallAct an intent with no DATA extra.
                if (data != null && data.length() > 0) {
                    String skey = filterPhoneCall(data);
                    bundlenew.putString("DATA", skey);
                }
                nextPage.putExtras(bundlenew);
                nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(nextPage);
                break;
            case TYPE_AROUND://周边查询
                // Same map activity as other map views, distinguished only by the NearCar extra
                // set to true.
                bundlenew.putBoolean("NearCar", true);
                nextPage.putExtras(bundlenew);
                nextPage.setClass(MainApplication.getInstance(), AMapUI.class);
                nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(nextPage);
                break;
            case TYPE_EXIT_NAVIGATION:
                // Util.exit runs only after the farewell has finished playing, in the stop
                // callback, so the prompt is not cut off; the following postCommand(-1) has its
                // own try so an exception there is only printed.
                SpeekUtil.getInstance(MainApplication.getInstance()).play("驿道伴侣即将退出.", new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        Util.exit(MainApplication.getInstance());
                        try {
                            RobotUtil.postCommand(-1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void start() {
                    }
                });
                break;
            case TYPE_OPEN:
                // TYPE_OPEN and TYPE_BOARD both open MessageBoardAct; only TYPE_BOARD adds
                // BOARD=true.
                nextPage.setClass(MainApplication.getInstance(), MessageBoardAct.class);
                nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(nextPage);
                break;
            case TYPE_SMS://播报短信
                CustomServiceUtil.readSMS(MainApplication.getInstance());
                break;
            case TYPE_PHONE://播报未接电话
                CustomServiceUtil.readPhone(MainApplication.getInstance());
                break;
            case TYPE_HELP://播报命令帮助
                // Returns instead of breaking; teachingModelStart(0) plays the help text from its
                // first segment and takes over the turn.
                teachingModelStart(0);
                return;
            case TYPE_BOARD:
                bundlenew.putBoolean("BOARD", true);
                nextPage.putExtras(bundlenew);
                nextPage.setClass(MainApplication.getInstance(), MessageBoardAct.class);
                nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(nextPage);
                break;
            case TYPE_VAGUE:
                // Same location guard as TYPE_NAVIGATION, but the search then runs with bIsNearBy
                // set to true.
                if (PersistenceDataUtil.getLocation(MainApplication.getInstance()) == null) {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("系统还未获取当前位置,请稍后再试!", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });
                    return;
                } else {
                    navigation(data, true);
                }

                break;
            case TYPE_SMS_ARTIFICIAL:
                nextPage.setClass(MainApplication.getInstance(), SmsAct.class);
                if (data != null && data.length() > 0) {
                    String skey = filterPhoneCall(data);
                    bundlenew.putString("DATA", skey);
                }
                nextPage.putExtras(bundlenew);
                nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getInstance().startActivity(nextPage);
                break;
            case TYPE_STOP_NAVI:
                Log.v("XIM", "停止百度导航");
                try {
                    // A failure to stop navigation is only logged, and postCommand(-1) is posted
                    // either way.
                    BNDemoMainActivity.stopBaiDuNavi();
                }catch (Exception e){
                    Log.v("XIM", "停止百度导航出错:" + e.getMessage());
                }

                try {
                    RobotUtil.postCommand(-1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case TYPE_MY_PLACE:
                try {
                    MLocation loc = PersistenceDataUtil.getLocation(MainApplication.getInstance());
                    // The saved fix is used only if it is younger than 300000 ms (five minutes)
                    // and has a real address; a fix whose time is six minutes old, or whose
                    // Address is the literal text "null", gets the apology instead.
                    if (loc != null && System.currentTimeMillis() - loc.time < 300000 && loc.Address.length() > 0
                            && !loc.Address.equals("null")) {
                        String str = "您现在在" + loc.Address;

                        // Altitude is added only when lCurrentAltitude is positive, so zero is
                        // treated as unknown.
                        if (MainApplication.getInstance().lCurrentAltitude > 0) {
                            str += ",当前海拔:" + MainApplication.getInstance().lCurrentAltitude + "米。";
                        }
                        SpeekUtil.getInstance(MainApplication.getInstance()).play(str, new SpeekStateListener() {
                            @Override
                            public void stop(boolean isError) {
                                RobotUtil.postCommand(-1);
                            }

                            @Override
                            public void start() {
                            }
                        });
                    } else {
                        SpeekUtil.getInstance(MainApplication.getInstance()).play("抱歉，暂时无法获取到您的位置，请稍后重试。", new SpeekStateListener() {
                            @Override
                            public void stop(boolean isError) {
                                RobotUtil.postCommand(-1);
                            }

                            @Override
                            public void start() {
                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case TYPE_NOWTIME:
                // Chinese characters are not SimpleDateFormat pattern letters, so they pass
                // through as literal text; EEEE gives the full weekday name in the default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("现在是yyyy年MM月dd日 HH点mm分ss秒.EEEE.");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String timestr = formatter.format(curDate);
                try {
                    //创建阴历时间
                    Lunar lunar = new Lunar(Calendar.getInstance());
                    String lunarStr;
                    lunarStr = lunar.cyclical() + "(";
                    lunarStr += lunar.animalsYear() + ")年，";
                    //添加日期
                    lunarStr += lunar.datetoString();
                    timestr+="农历" + lunarStr;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SpeekUtil.getInstance(MainApplication.getInstance()).play(timestr, new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        RobotUtil.postCommand(-1);
                    }

                    @Override
                    public void start() {
                    }
                });
                break;
            case TYPE_WEATHER:
                // An empty or null city ends the turn with a spoken error; sCity is copied to a
                // final local so the anonymous AsyncTask can read it.
                if (data == null || data.length() == 0) {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("无法定位到您所在的城市!", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });

                    return;
                }
                final String sCity = data;
                Log.v("XIM", "Begin weather query.");
                // The weather text is fetched in doInBackground; onPostExecute speaks it only if
                // BaseActivity.bIsLightShowing is still true and the text is non-empty, otherwise
                // it just posts -1.
                new AsyncTask<Object, Object, Object>() {

                    String sWeatherText = null;

                    @Override
                    protected Object doInBackground(Object... params) {
                        Log.v("XIM", "LocalAnalyzeUtil.searchPlaceGoogle");
                        sWeatherText = LocalAnalyzeUtil.getWeather(sCity);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (BaseActivity.bIsLightShowing && sWeatherText != null && sWeatherText.length() > 0) {
                            SpeekUtil.getInstance(MainApplication.getInstance()).play(sWeatherText, new SpeekStateListener() {
                                @Override
                                public void stop(boolean isError) {
                                    RobotUtil.postCommand(-1);
                                }

                                @Override
                                public void start() {
                                    RobotUtil.postCommand(1);
                                }
                            });
                        } else {
                            RobotUtil.postCommand(-1);
                        }
                    }
                }.execute("");
                break;
            case TYPE_WEIXIN:
                String sText;
                // The spoken text depends only on NotificationMonitor.isAccessibilityEnabled.
                if (NotificationMonitor.isAccessibilityEnabled()) {
                    sText = "微信助手功能已配置好，在主程序登录后会为您自动播报微信。";
                } else {
                    sText = "微信助手功能尚未配置。如需使用微信阅读功能,请打开安卓系统辅助功能设置选项中的“e道伴侣”应用程序开关。“e道伴侣”团队保证读取数据只为方便用户，仅限程序内使用。";
                }

                SpeekUtil.getInstance(MainApplication.getInstance()).play(sText, new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        // When playback ends without error the system accessibility settings
                        // screen is opened in both branches; postCommand(-1) is posted either way.
                        if (!isError) {
                            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainApplication.getInstance().startActivity(intent);
                        }
                        RobotUtil.postCommand(-1);
                    }

                    @Override
                    public void start() {
                    }
                });

                break;
            case TYPE_OPEN_SHAKE:
                Log.v("XIM", "TYPE_OPEN_SHAKE");
                // The shake setting is persisted before ShakeService receives its action, and the
                // turn ends at once with -1; the close case mirrors this with false and
                // ACTION_SHAKE_STOP.
                PersistenceDataUtil.setShake(MainApplication.getInstance(), true);
                Intent intentShake = new Intent(MainApplication.getInstance(), ShakeService.class);
                intentShake.setAction("ACTION_SHAKE");
                MainApplication.getInstance().startService(intentShake);
                RobotUtil.postCommand(-1);
                break;
            case TYPE_CLOSE_SHAKE:
                Log.v("XIM", "TYPE_OPEN_SHAKE");
                PersistenceDataUtil.setShake(MainApplication.getInstance(), false);
                Intent intentShake2 = new Intent(MainApplication.getInstance(), ShakeService.class);
                intentShake2.setAction("ACTION_SHAKE_STOP");
                MainApplication.getInstance().startService(intentShake2);
                RobotUtil.postCommand(-1);
                break;
            case TYPE_REPAIR:
                SpeekUtil.getInstance(MainApplication.getInstance()).play("正在为您预约附近的汽车维修店", new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        RobotUtil.postCommand(-1);
                    }

                    @Override
                    public void start() {
                    }
                });
                break;
            case TYPE_NEWS:
                // Speaker parameter "3" is set before the announcement; this case sets it back to
                // "0" only on the path where no news could be loaded.
                SpeekUtil.getInstance(MainApplication.getInstance()).setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
                SpeekUtil.getInstance(MainApplication.getInstance()).play("下面为您播报一则新闻", new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        // Cached LocalAnalyzeUtil.NewsList entries are handed to
                        // XWDataCenter.XWMsghandle as message 41 without a new fetch; otherwise
                        // the list is loaded in the background with msg as input.
                        if (LocalAnalyzeUtil.NewsList != null && LocalAnalyzeUtil.NewsList.size() > 0) {
                            XWDataCenter.XWMsghandle.sendEmptyMessage(41);
                        } else {
                            new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object... params) {
                                    LocalAnalyzeUtil.getNewsResult(MainApplication.getInstance(), msg);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    // If BaseActivity.bIsLightShowing has turned false during the
                                    // load, the task returns without posting any command.
                                    if (!BaseActivity.bIsLightShowing) return;
                                    List<NewsBean> beanList = LocalAnalyzeUtil.NewsList;
                                    if (BaseActivity.bIsLightShowing && beanList != null && beanList.size() > 0) {
                                        XWDataCenter.XWMsghandle.sendEmptyMessage(41);
                                    } else {
                                        SpeekUtil.getInstance(MainApplication.getInstance()).setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                                        RobotUtil.postCommand(-1);
                                    }
                                }
                            }.execute("");
                        }
                    }

                    @Override
                    public void start() {
                        RobotUtil.postCommand(1);
                    }
                });
                break;
            case TYPE_JOKE:
                SpeekUtil.getInstance(MainApplication.getInstance()).play("下面为您播报一则笑话", new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        // The joke is fetched only after the announcement has finished, through
                        // getTuLingResult with the fixed text "笑话"; when the joke itself finishes
                        // playing, LocalAnalyzeUtil.jokeTask is called instead of ending the turn.
                        new AsyncTask<Object, Object, Object>() {
                            String text = null;

                            @Override
                            protected Object doInBackground(Object... params) {
                                text = LocalAnalyzeUtil.getTuLingResult(MainApplication.getInstance(), "笑话");
                                return text;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                if (BaseActivity.bIsLightShowing && text != null && text.length() > 0) {
                                    SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {
                                        @Override
                                        public void stop(boolean isError) {
                                            LocalAnalyzeUtil.jokeTask(MainApplication.getInstance());
                                        }

                                        @Override
                                        public void start() {
                                            RobotUtil.postCommand(1);
                                        }
                                    });
                                } else {
                                    RobotUtil.postCommand(-1);
                                }
                            }
                        }.execute("");
                    }

                    @Override
                    public void start() {
                    }
                });
                break;
            case TYPE_BAIKE:
                // If XWDataCenter.xwContext is already a RobotChatAct, the text goes straight to
                // its tulingTask; otherwise a new RobotChatAct is started with the text in DATA.
                if ((XWDataCenter.xwContext instanceof RobotChatAct) == true) {
                    ((RobotChatAct) XWDataCenter.xwContext).tulingTask(msg);
                } else {
                    nextPage.setClass(MainApplication.getInstance(), RobotChatAct.class);

                    bundlenew.putString("DATA", msg);
                    nextPage.putExtras(bundlenew);
                    nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getInstance().startActivity(nextPage);
                }
                break;
            case TYPE_MUSIC:
                // LocalAppUtil.searchAPP gets a fixed category word here and for TYPE_CAMERA, but
                // the spoken app name for TYPE_OPEN_APP.
                LocalAppUtil.searchAPP("音乐");
                break;
            case TYPE_CAMERA:
                LocalAppUtil.searchAPP("照相机");
                break;
            case TYPE_OPEN_APP:
                Log.e("semantics", "semantics open app:" + msg);
                LocalAppUtil.searchAPP(msg);
                break;
            case TYPE_STOP_MUSIC:
                // Stopping music is delegated to the handler as message 40; no command is posted
                // here.
                XWDataCenter.XWMsghandle.sendEmptyMessage(40);
                break;
            case TYPE_OFFLINE:
                // The boolean from setStatus picks the confirmation or the failure prompt; both
                // end the turn with -1 when playback stops.
                if (PersistenceDataUtil.setStatus(MainApplication.getInstance(), "脱机")) {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("已经隐身", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });
                } else {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("设置隐身失败", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });

                }

                break;
            case TYPE_ONLINE:
                if (PersistenceDataUtil.setStatus(MainApplication.getInstance(), "联机")) {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("已经在线", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });

                } else {
                    SpeekUtil.getInstance(MainApplication.getInstance()).play("设置在线失败", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            RobotUtil.postCommand(-1);
                        }

                        @Override
                        public void start() {
                        }
                    });
                }
                break;
            case TYPE_ALTITUDE:
                // Two chained AsyncTasks: the first resolves a place name through cityAltitude,
                // which makes a blocking network call and so stays in doInBackground; the second
                // turns that name into coordinates and an altitude. A null or empty name ends the
                // turn with a spoken error.
                new AsyncTask<Object, Object, Object>() {
                    String result;

                    @Override
                    protected Object doInBackground(Object... objects) {
                        result = cityAltitude(msg);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        if (result == null || result.length() == 0) {
                            SpeekUtil.getInstance(MainApplication.getInstance()).play("无法定位到您所在的位置!", new SpeekStateListener() {
                                @Override
                                public void stop(boolean isError) {
                                    RobotUtil.postCommand(-1);
                                }

                                @Override
                                public void start() {
                                }
                            });
                            return;
                        } else {
                            final String sCity = result;
                            new AsyncTask<Object, Object, Object>() {
                                String sAltitudeText = "";

                                @Override
                                protected Object doInBackground(Object... params) {
                                    String locations = null;
                                    // A place inside the current city (MyLocationListenner.City
                                    // contains sCity) uses the cached lCurrentAltitude if
                                    // positive, else the current fix. Any other place is looked up
                                    // with searchPlaceGoogle, each result converted in place with
                                    // Gps2BaiDu, and the first with positive latitude and
                                    // longitude is used; locations stays null if none qualifies.
                                    if (MyLocationListenner.City != null && MyLocationListenner.City.contains(sCity)) {
                                        if (MainApplication.getInstance().lCurrentAltitude > 0) {
                                            sAltitudeText += MainApplication.getInstance().lCurrentAltitude;
                                            return null;
                                        }
                                        MLocation mLocation = MainApplication.getInstance().mLocation;
                                        if (mLocation != null && mLocation.Latitude > 0 && mLocation.Longitude > 0) {
                                            locations = mLocation.Latitude + "," + mLocation.Longitude;
                                        }

                                    } else {
                                        ArrayList<MLocation> locationList = LocalAnalyzeUtil.searchPlaceGoogle(MainApplication.getInstance(), sCity);
                                        if (locationList != null && locationList.size() > 0) {
                                            if (locationList != null && locationList.size() > 0) {
                                                for (int i = 0; i < locationList.size(); i++) {
                                                    LocalAnalyzeUtil.Gps2BaiDu(locationList.get(i), true);
                                                }
                                            }
                                            for (MLocation loc : locationList) {
                                                if (loc != null && loc.Latitude > 0 && loc.Longitude > 0) {
                                                    locations = loc.Latitude + "," + loc.Longitude;
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                    // getAltitude receives "lat,lon" or null.
                                    sAltitudeText = LocalAnalyzeUtil.getAltitude(locations);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    if (sAltitudeText == null || sAltitudeText.length() <= 0) {
                                        SpeekUtil.getInstance(MainApplication.getInstance()).play("无法定位具体位置", new SpeekStateListener() {
                                            @Override
                                            public void stop(boolean isError) {
                                                RobotUtil.postCommand(-1);
                                            }

                                            @Override
                                            public void start() {
                                                RobotUtil.postCommand(1);
                                            }
                                        });
                                        return;
                                    }
                                    // The same city test picks the wording: "当前海拔高度为:" for the
                                    // current city, or the place name as prefix otherwise; an
                                    // altitude text of "43" for another place gives
                                    // "<place>海拔高度为:43米".
                                    if (MyLocationListenner.City != null && MyLocationListenner.City.contains(sCity)) {
                                        sAltitudeText = "当前海拔高度为:" + sAltitudeText + "米";
                                    } else {
                                        sAltitudeText = sCity + "海拔高度为:" + sAltitudeText + "米";
                                    }
                                    SpeekUtil.getInstance(MainApplication.getInstance()).play(sAltitudeText, new SpeekStateListener() {
                                        @Override
                                        public void stop(boolean isError) {
                                            RobotUtil.postCommand(-1);
                                        }

                                        @Override
                                        public void start() {
                                            RobotUtil.postCommand(1);
                                        }
                                    });

                                }
                            }.execute("");
                        }
                    }
                }.execute("");

                break;

            case TYPE_REROUTE:
                String text = "小e将重新为您搜索最优线路";
                // reRoutePlan is called only after the announcement has finished playing.
                SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        BNDemoMainActivity.reRoutePlan();
                        RobotUtil.postCommand(-1);
                    }

                    @Override
                    public void start() {
                    }
                });
                break;
            case TYPE_FAIL:
            default:
                // TYPE_FAIL and any unknown code just end the turn.
                RobotUtil.postCommand(-1);
        }
    }

    /**
     * 去除导航的多余字符
     */
    public static String trimaidwords(String msg) {
        // Strips leading filler words and cuts at trailing route words, each rule working on the
        // previous result. Prefix rules fire only when the word sits at the very start ("我想" and
        // "告诉" may also start at index 1); suffix rules keep only the text before the first
        // occurrence. Example: "我想去天安门怎么走" becomes "去天安门怎么走", then "天安门怎么走" by the 去 rule, then
        // "天安门" by the 怎么走 rule.
        String cityKey = msg;
        String sVirtualWord = "我想";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 2) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "告诉";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 2) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "我";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "去";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "往";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "到";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "找";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "查";
        if (cityKey.contains(sVirtualWord) && cityKey.indexOf(sVirtualWord) < 1) {
            cityKey = cityKey.substring(cityKey.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "的地方";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }
        sVirtualWord = "怎么走";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }
        sVirtualWord = "的路";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }
        sVirtualWord = "路线";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }
        sVirtualWord = "的位置";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }
        // 的位置 is cut before 位置 so the particle 的 goes with it; with the order swapped a trailing 的
        // would remain.
        sVirtualWord = "位置";
        if (cityKey.contains(sVirtualWord)) {
            cityKey = cityKey.substring(0, cityKey.indexOf(sVirtualWord));
        }


        return cityKey;
    }

    /**
     * 导航
     *
     * @param bIsNearBy 是否只查找附近地点
     */
    public static void navigation(String msg, final boolean bIsNearBy) {
        // Resolves spoken place text into navigation candidates. Too-short input opens
        // SpeakPlaceAct; otherwise the text is trimmed, a city and search key are derived, and,
        // given a saved location, a background business query is tried first. Its hits are used
        // directly; if there are none, PoiSearchUtil.Search runs, and its failure falls back to
        // searchPlaceGoogle. Candidate lists from all three searches go to navigation(ArrayList).
        Log.v("XIM", "navigation:" + msg);
        // Null or a single character, including the "" analyzeNavigation can return, gives no
        // usable place, so SpeakPlaceAct is opened to ask for one.
        if (msg == null || msg.length() <= 1) {
            Intent nextPage = new Intent();
            nextPage.setClass(MainApplication.getInstance(), SpeakPlaceAct.class);
            nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getInstance().startActivity(nextPage);
            return;
        }
        Log.v("XIM", "navigation 2:" + msg);

        String cityKey = trimaidwords(msg);
        // cityKey2 keeps the trimmed text before any "政府" suffix is added; the fallback search
        // uses it.
        final String cityKey2 = cityKey;

        String city = null;
        // When the key names an administrative area, that area becomes city and "政府" is appended
        // so the search targets its seat: "郑州市" gives city "郑州市" and key "郑州市政府". && binds tighter
        // than ||, so the "超市" exclusion applies only to the 市 test. Keys ending in "社旗" get "县政府"
        // instead.
        if (cityKey.endsWith("社旗")) {
            city = cityKey;
            cityKey += "县政府";
        }else if (cityKey.endsWith("市") && cityKey.endsWith("超市") == false
                || cityKey.endsWith("县") || cityKey.endsWith("旗") || cityKey.endsWith("盟") || cityKey.endsWith("自治州") || cityKey.endsWith("自治区")) {
            city = cityKey;

            cityKey += "政府";
            Log.v("XIM", "Transform to zhengfu 1:" + cityKey);
        } else if (cityKey.contains("市") && cityKey.contains("超市") == false || cityKey.contains("县")) {
            int pos = cityKey.indexOf("市");
            if (pos < 0) {
                pos = cityKey.indexOf("县");
            }
            if (pos >= 0) {
                if (pos > 1) {
                    city = cityKey.substring(0, pos);
                } else {
                    city = cityKey.substring(0, pos + 1);
                }
                city = CityOperateUtil.revMatch(city);
            }

        } else {
            Log.v("XIM", "Transform to zhengfu 2:" + cityKey);
            try {
                // Otherwise CityOperateUtil.getSearchCity looks for a city; if the key ends with
                // it and citysSet maps it to a value, that value plus "政府" is appended. Exceptions
                // are printed, and city may stay null.
                city = CityOperateUtil.getSearchCity(cityKey);
                if (city != null && cityKey.endsWith(city)) {
                    String sret = MainApplication.getInstance().citysSet.get(city);
                    if (sret != null) {
                        cityKey += sret + "政府";
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        final ArrayList<String> datas = new ArrayList<>();
        datas.add(cityKey);
        MLocation mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
        // Without a saved location no search is made and the turn ends with -1.
        if(mLocation!=null) {
            double lat = mLocation.Latitude;
            double lon = mLocation.Longitude;
            LatLng geoPoint = new LatLng(lat, lon);

            Log.v("XIM", "Baidu search begin");
            final String city2 = city;
            new AsyncTask<String, Integer, List<BizNearbyBean>>() {

                @Override
                protected List<BizNearbyBean> doInBackground(String... strings) {
                    List<BizNearbyBean> locations = null;
                    try {
                        // The query carries the current latitude and longitude, the key
                        // URL-encoded as GBK, scope=100 and the account credentials; the reply is
                        // URL-decoded as GBK and parsed by GsonUtil. Any exception is printed and
                        // null returned, which sends the flow to the map search.
                        String url = Http.getBizQueryUrl() + "?lat=" + mLocation.Latitude +
                                "&lon=" + mLocation.Longitude + "&keyword=" + URLEncoder.encode(datas.get(0), "GBK") + "&scope=100&companyusername=&username=" +
                                PersistenceDataUtil.getCurAccount() + "&password=" + XWDataCenter.getWEBAccessPassword();
                        String result = NetTaskUtil.getDataTaskSync(url);
                        Log.e("semant","net url:"+Http.getBizQueryUrl());
                        if (result != null) {
                            result = URLDecoder.decode(result, "GBK");
                            BizNearbyResult bizNearbyResult = GsonUtil.GsonToBean(result, BizNearbyResult.class);
                            if (bizNearbyResult != null)
                                locations = bizNearbyResult.getResult();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return locations;

                }

                @Override
                protected void onPostExecute(List<BizNearbyBean> bizNearbyBeen) {
                    // If BaseActivity.bIsLightShowing turned false during the query, the result is
                    // dropped and no command is posted.
                    if (!BaseActivity.bIsLightShowing) return;
                    // Business-query hits take precedence: each becomes an MLocation from its
                    // service address and latitude and longitude strings,
                    // PoiSearchUtil.nearbyLocations picks from them, and the map search is
                    // skipped.
                    if (bizNearbyBeen != null && bizNearbyBeen.size() >= 1) {
                        //先判断是不是养修点,有的话,不进行百度地图搜索
                        List<MLocation> locations = new ArrayList<MLocation>();
                        for (BizNearbyBean bean : bizNearbyBeen) {
                            MLocation ml = new MLocation();
                            ml.Address = bean.getServiceaddr();
                            ml.Latitude = Double.parseDouble(bean.getServiceLat());
                            ml.Longitude = Double.parseDouble(bean.getServiceLon());
                            locations.add(ml);
                        }
                        navigation(PoiSearchUtil.nearbyLocations(locations));
                    } else {
                        //不属于养修点,需要进行百度地图搜索
                        PoiSearchUtil.init();
                        // The map search gets the current point, the one-element key list,
                        // bIsNearBy and the derived city; an empty success list is handled exactly
                        // like fail().
                        PoiSearchUtil.Search(MainApplication.getInstance(), geoPoint, datas, new PoiSearchUtil.OnSearchListener() {
                            @Override
                            public void success(ArrayList<MLocation> locations) {
                                Log.v("XIM", "Baidu search return:" + locations);

                                if (locations != null && locations.size() > 0) {
                                    navigation(PoiSearchUtil.nearbyLocations(locations));
                                } else {
                                    fail();
                                }
                            }

                            @Override
                            public void fail() {
                                Log.v("XIM", "Baidu search failed.");

                                // With BaseActivity.bIsLightShowing false the fallback search is
                                // skipped and the turn ends.
                                if (BaseActivity.bIsLightShowing == false) {
                                    try {
                                        RobotUtil.postCommand(-1);
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                    return;
                                }

                                Log.v("XIM", "Begin google search.");
                                // This prompt's stop callback is empty; the background task below
                                // waits for the prompt to finish instead.
                                SpeekUtil.getInstance(MainApplication.getInstance()).play("正在努力为您搜索。", new SpeekStateListener() {
                                    @Override
                                    public void stop(boolean isError) {
                                    }

                                    @Override
                                    public void start() {
                                        RobotUtil.postCommand(1);
                                    }
                                });
                                new AsyncTask<Object, Object, Object>() {
                                    ArrayList<MLocation> locations;

                                    @Override
                                    protected Object doInBackground(Object... params) {
                                        long lBegin = System.currentTimeMillis();
                                        Log.v("XIM", "LocalAnalyzeUtil.searchPlaceGoogle");
                                        // The fallback searches with cityKey2, the trimmed text
                                        // without any appended "政府", and converts each result in
                                        // place with Gps2BaiDu before use.
                                        locations = LocalAnalyzeUtil.searchPlaceGoogle(MainApplication.getInstance(), cityKey2);
                                        if (locations != null && locations.size() > 0) {
                                            for (int i = 0; i < locations.size(); i++) {
                                                LocalAnalyzeUtil.Gps2BaiDu(locations.get(i), true);
                                            }
                                        }
                                        // After the search, the task polls isSpeaking every 500 ms
                                        // until the prompt ends or 10000 ms have passed since
                                        // lBegin, so the result is not spoken over the prompt; a
                                        // search taking 3 s leaves at most about 7 s of waiting.
                                        while ((System.currentTimeMillis() - lBegin <= 10000)
                                                && SpeekUtil.getInstance(MainApplication.getInstance()).isSpeaking()) {
                                            try {
                                                Thread.sleep(500);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object o) {
                                        navigation(PoiSearchUtil.nearbyLocations(locations));
                                    }
                                }.execute("");
                            }
                        }, bIsNearBy, city2);
                    }
                }

            }.execute("");

        }else{
            RobotUtil.postCommand(-1);
        }
    }

    /**
     * An empty or null list speaks that sLastQueryMsg was not found. One place asks for
     * confirmation: a yes per PinYinUtil.contrastTo4 starts navigation, anything else removes that
     * address from the saved navigation places. Several places are read out through
     * getSpeechForMLocation and the user picks one by spoken number.
     */
    private static void navigation(final ArrayList<MLocation> locations) {
        if (locations == null || locations.size() == 0) {
            SpeekUtil.getInstance(MainApplication.getInstance()).play("无法查询到您要找的“" + sLastQueryMsg + "”", new SpeekStateListener() {
                @Override
                public void stop(boolean isError) {
                    RobotUtil.postCommand(-1);
                }

                @Override
                public void start() {
                    RobotUtil.postCommand(1);
                }
            });
            return;
        }

        if (locations.size() == 1) {
            final MLocation l = locations.get(0);
            SpeekUtil.getInstance(MainApplication.getInstance()).play("您是否要去" + l.City + "，" + l.Address + "（在" + PoiSearchUtil.getDirectInfo(l) + ")", new SpeekStateListener() {
                @Override
                public void stop(boolean isError) {
                    if (isError) {
                        RobotUtil.postCommand(-1);
                    } else {
                        // postCommand(2) precedes each recognition; an empty recognition list ends
                        // the turn with -1.
                        RobotUtil.postCommand(2);

                        SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
                            @Override
                            public void stop(ArrayList<String> mdata) {
                                if (mdata.size() == 0) {
                                    RobotUtil.postCommand(-1);
                                    return;
                                } else if (PinYinUtil.contrastTo4(mdata)) {
                                    navigationStart(l);
                                } else {
                                    PersistenceDataUtil.removeNavigationPlace(MainApplication.getInstance(), l.Address);
                                    RobotUtil.postCommand(-1);
                                }
                            }
                        });
                    }
                }

                @Override
                public void start() {
                    RobotUtil.postCommand(1);
                }
            });
        } else if (locations.size() > 1) {
            SpeekUtil.getInstance(MainApplication.getInstance()).play(PoiSearchUtil.getSpeechForMLocation(locations), new SpeekStateListener() {
                @Override
                public void stop(boolean isError) {

                    if (isError) {
                        RobotUtil.postCommand(-1);
                    } else {
                        RobotUtil.postCommand(2);
                        SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
                            @Override
                            public void stop(ArrayList<String> mdata) {
                                if (mdata.size() == 0) {
                                    RobotUtil.postCommand(-1);
                                    return;
                                }
                                Log.v("XIM", "address option :" + mdata.get(0));
                                // analyzeNumber is used 1-based here: a reply matching the
                                // "2"/"er" group gives 2 and selects locations.get(1). A result of
                                // 0, -1 or above the list size ends the turn, and since
                                // analyzeNumber never returns more than 5, only the first five
                                // places can be chosen.
                                int index = analyzeNumber(mdata);
                                if (index > 0 && index <= locations.size()) {
                                    navigationStart(locations.get(index - 1));
                                } else {
                                    RobotUtil.postCommand(-1);
                                }
                            }
                        });
                    }
                }

                @Override
                public void start() {
                    RobotUtil.postCommand(1);
                }
            });
        }

    }

    /**
     * Announces the destination, then in the stop callback launches
     * BNDemoMainActivity.launchNavigator2 from the XWDataCenter position and address to the chosen
     * place; this path posts no -1 of its own.
     */
    public static void navigationStart(MLocation l) {
        SpeekUtil.getInstance(MainApplication.getInstance()).play("正在为您导航到，" + l.City + "，" + l.Address + ",将根据大数据自动为您避开拥堵路段。", new SpeekStateListener() {
            @Override
            public void stop(boolean isError) {
                //百度地图导航
                BNDemoMainActivity.launchNavigator2(XWDataCenter.dLatitude, XWDataCenter.dLongitude,
                        XWDataCenter.sAdderss, l.Latitude, l.Longitude, l.Address);
            }

            @Override
            public void start() {
                RobotUtil.postCommand(1);
            }
        });
    }

    /**
     * Tests the groups from 0 to 5 in order, so the first group any recognized string matches
     * wins, and returns -1 when none matches. Each group lists the digit together with pinyin
     * forms, such as "lin" and "nin" for 0 or "shan" for 3.
     */
    public static int analyzeNumber(ArrayList<String> mdata) {
        int index = -1;
        if (PinYinUtil.contrastToPinYin(mdata, new String[]{"0", "ling", "lin", "ning", "nin"})) {
            index = 0;
        } else if (PinYinUtil.contrastToPinYin(mdata, new String[]{"1", "yi"})) {
            index = 1;
        } else if (PinYinUtil.contrastToPinYin(mdata, new String[]{"2", "er", "o"})) {
            index = 2;
        } else if (PinYinUtil.contrastToPinYin(mdata, new String[]{"3", "san", "shan"})) {
            index = 3;
        } else if (PinYinUtil.contrastToPinYin(mdata, new String[]{"4", "si", "shi"})) {
            index = 4;
        } else if (PinYinUtil.contrastToPinYin(mdata, new String[]{"5", "wu"})) {
            index = 5;
        }

        Log.v("XIM", "analyzeNumber" + index);
        return index;
    }

    /**
     * 附近车友
     */
    public static boolean analyzeAround(String msg) {
        // Works on the pinyin of msg. Text containing LIUYAN or SHUOHUA is rejected first so
        // message-board requests can reach leaveWord. Otherwise a place word followed anywhere
        // later by a people word, or the literal YOUSHUi or YOUSHEI, counts; the while loop only
        // checks for a first find.
        boolean matched = false;
        //周边车友
        String source_data = PinYinUtil.getPingYin(msg);
        if (source_data.contains("LIUYAN") || source_data.contains("SHUOHUA")) {
            return false;
        }

        String[] regExs = {
                "(FUJIN|Z(H?)OUBIAN|Z(H?)OUWEI|TONGLU|SHUNLU)(.*)(REN|PENGYOU|C(H?)EZ(H?)U|YONGHU|C(H?)EYOU)|YOUSHUi|YOUSHEI"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("识别播放周边用户：" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 模糊查寻
     */
    public static String analyzeVague(String msg) {
        // Rejects question-like text through bIsBaiKe, then tries the patterns in order and uses
        // only the first find of the first pattern that matches. A target naming people or
        // messages returns null at once so analyze can try other matchers, and activity words are
        // mapped to a place category: "找个地方睡觉" matches the last pattern with group 4 "地方睡觉", which
        // contains 睡觉 and becomes "住宿".
        String data = null;
        if (bIsBaiKe(msg)) {
            return data;
        }
        // The fourth pattern can only fire for forms such as "哪有…" or "哪能…", because bIsBaiKe has
        // already returned for text containing 哪里 or 哪儿.
        String[] regExs = {
                "(附近|周边|周围|最近|旁边)(有没有|有哪些|有|的)?(.+)(的地方|么|吗)",
                "(附近|周边|周围|最近|旁边)(有没有|有哪些|的)?(.+)",
                "(附近|周边|周围|最近|旁边)?(有没有|有哪些|有)(.+)(的地方|么|吗)",
                "哪(里|儿|号)?(有|可以|能够|能)(.+)",
                "(找)(一|1)?(家|所|个|下)?(.+)"
        };
        // group[i] is the capture index holding the target for regExs[i]; the two arrays must stay
        // aligned when patterns are added or reordered.
        int[] group = {3, 3, 3, 3, 4};
        int index = 0;
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            while (mat.find()) {
                data = mat.group(group[index]);
                // Exact matches only: "附近的人" yields "人" through the second pattern and returns
                // null, while a longer target containing 人 passes.
                if (data.equals("人") || data.equals("用户") || data.equals("车主")
                        || data.equals("好友") || data.equals("朋友") || data.equals("谁")
                        || data.equals("短信") || data.equals("短消息") || data.equals("信息")
                        || data.equals("电话记录") || data.equals("来电") || data.equals("未接电话")) {
                    return null;
                }
                if (data.contains("上厕所") || data.contains("尿尿") || data.contains("小便") || data.contains("大便")) {
                    data = "厕所";
                    break;
                }
                if (data.contains("睡觉")) {
                    data = "住宿";
                    break;
                }
                if (data.contains("吃饭")) {
                    data = "餐馆";
                    break;
                }
                if (data.contains("存钱") || data.contains("取钱")) {
                    data = "银行";
                    break;
                }
                break;
            }
            index++;
            if (data != null) {
                return data;
            }
        }
        return data;
    }

    /**
     * True for text that reads as a question or as a ticket, distance or weather enquiry, so the
     * place matchers leave it to the chat path. 怎么 counts only when none of 走, 去, 到 or 往 appear,
     * keeping "去北京怎么走" a navigation request; 票 and 雨 must be the whole text. A null argument gives
     * false.
     */
    static boolean bIsBaiKe(String data) {
        return data != null && (data.contains("车票") || data.contains("机票") || data.contains("船票")
                || data.contains("多远") || data.contains("距离") || data.contains("航班") || data.contains("班次") || data.contains("列表")
                || data.contains("车次") || data.equals("票") || data.contains("什么") || data.contains("哪个")
                || data.contains("哪些") || data.contains("哪里") || data.contains("哪儿")
                || data.contains("如何") || data.contains("谁") || data.contains("几点") || data.contains("几时") || data.contains("几个")
                || data.contains("什么") || data.contains("问题") || data.contains("回答") || data.contains("告诉")
                || (data.contains("怎么") && !data.contains("走") && !data.contains("去") && !data.contains("到") && !data.contains("往"))|| data.contains("怎样")
                || data.contains("啥") || data.contains("下雨") || data.contains("打雷") || data.contains("刮风") || data.contains("大风")
                || data.contains("冰雹") || data.equals("雨") || data.contains("到底"));
    }

    /**
     * 导航
     */
    public static String analyzeNavigation(String msg) {
        // Returns null at once for bIsBaiKe text, else tries the patterns from the most specific
        // to the broadest and returns the group named at the same index of group[] from the first
        // find. Greedy (.+) backtracks to leave room for the required suffix: "去北京怎么走" matches the
        // first pattern with group 3 "北京", and "到北京去" matches the second with "北京".
        String data = null;

        if (bIsBaiKe(msg)) {
            return data;
        }
        //开出行车导航
        String[] regExs = {
                "(去|到|往)(那个|这个)?(.+)(去)?(怎么走|怎么去|怎么到|怎么导航|怎么找|咋走|请|帮|导航)",
                "(去|到|往)(那个|这个)?(.+)(去)",
                "(去|到|往)(那个|这个)?(.+)",
                "(导航|地图)(去|到|前往|往|至|上|返回|回)?(那个|这个)?(.*)(去)?(怎么走|怎么去|怎么到|怎么导航|怎么找|咋走|请|帮|导航)",
                "(导航|地图)(去|到|前往|往|至|上|返回|回)?(那个|这个)?(.*)",
                "(要|想)(上|回)(那个|这个)?(.+)(去)(怎么走|怎么去|怎么到|怎么导航|怎么找|咋走)?",
                "(要|想)(上|回)(那个|这个)?(.+)(去)?(怎么走|怎么去|怎么到|怎么导航|怎么找|咋走)",
                "(要|想)(上|回)(那个|这个)?(.+)",
                "(那个|这个)?(.+)(去)?(怎么走|怎么去|怎么到|怎么导航|怎么找|咋走)"
        };
        // group[i] pairs with regExs[i]. The third pattern accepts any 去, 到 or 往 followed by at
        // least one character, and the fifth any text containing 导航 or 地图, so text that reaches
        // them with those characters is treated as a destination request.
        int[] group = {3, 3, 3, 4, 4, 4, 4, 4, 2};
        int index = 0;
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                data = mat.group(group[index]);
                System.out.println(index + " ---分析自助导航 --- " + data);
                return data;
            }
            index++;
        }

        if (data == null && msg.contains("导航")) {
            data = "";
        }
        return data;
    }

    /**
     * 打电话
     */
    public static String analyzeCall(String msg1) {
        // Chinese numerals are replaced with digits first so spoken numbers match \d, which also
        // rewrites numerals inside names: "打电话给张三" becomes "打电话给张3", and the first pattern returns
        // group 5 "张3". Pinyin containing HUIBO or its listed variants skips matching and returns
        // MainApplication's sLastIncomeNumber instead.
        String data = null;
        if (msg1 != null) {
            String msg = msg1;
            msg = msg.replace("一", "1").replace("二", "2").replace("三", "3").replace("四", "4").replace("五", "5").replace("六", "6").replace("七", "7")
                    .replace("八", "8").replace("九", "9").replace("零", "0");
            String msgpinyin = PinYinUtil.getPingYin(msg).toUpperCase();
            if (!msgpinyin.contains("HUIBO") && !msgpinyin.contains("CONGBO") && !msgpinyin.contains("CHONGBO") && !msgpinyin.contains("ZHONGBO")) {

                String[] regExs = {
                        "(拨打|拨|打)+(个)?(电话|手机|号码)+(给|到|去|向|往)?(.+)",
                        "(给|到|去|向|往)+(.+)(拨打|拨|打)+(个)?(电话|手机|号码)+",
                        "(拨打|拨|打)+(个)?(.+)的(电话|手机|号码)",
                        "(拨打|拨|打)+(个)?(.+)(电话|手机|号码)"
                };
                // group[i] is the capture index for regExs[i]: the contact after the phone word,
                // before the dial verb, or before 的 or the phone word.
                int[] group = {5, 2, 3, 3};
                int index = 0;
                for (String regEx : regExs) {
                    Pattern pat = Pattern.compile(regEx);
                    Matcher mat = pat.matcher(msg);
                    if (mat.find()) {
                        data = mat.group(group[index]);
                        Log.v("XIM", "analyzeCall 1 data" + data);
                        return data;
                    }
                    index++;
                }

                // Fallback when no pattern matches: a call verb (打 but not 打开, or 拨 or 呼) together
                // with 电话 yields the first run of 3 to 18 digits, as "电话拨13800" gives "13800", or
                // "" so CallAct opens without a contact. Without 电话, data stays null and analyze
                // moves on.
                if ((msg.contains("打") && !msg.contains("打开")) || msg.contains("拨") || msg.contains("呼")) {
                    if (msg.contains("电话")) {
                        Matcher mat = Pattern.compile("(\\d{3,18})").matcher(msg);
                        while (mat.find()) {
                            Log.v("XIM", "analyzeCall 2 data");
                            return mat.group(1);
                        }
                        data = "";
                    }
                }
            } else {
                data = MainApplication.getInstance().sLastIncomeNumber;
            }
        }

        return data;
    }

    /**
     * 是否要重新规划路线
     */
    public static boolean isRoutePlan(String msg) {
        // A change verb immediately followed by a route word, as in "重新规划" or "刷新导航".
        boolean matched = false;
        String[] regExs = {
                "(更改|重新|变更|刷新)(规划|路线|线路|导航)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("重新规划线路" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 打开行车助手
     */
    public static boolean openYDX(String msg) {
        // Matches on the pinyin of msg: an open verb followed anywhere later by CHENGXU or XIAOYI.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "(DAKAI|QIDONG|DENGLU|JINRU).*(CHENGXU|XIAOYI)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("打开行车模式" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 打开应用程序
     */
    public static String openAPP(String msg) {
        // Any open verb anywhere in the pinyin counts; the app name is then the original text
        // minus its first two characters, uppercased, so "打开abc" would give "ABC". Text of two
        // characters or fewer leaves appName null, and analyze moves on.
        String appName = null;

        String source_data = PinYinUtil.getPingYin(msg);

        String[] regExs = {
                "(DAKAI|QIDONG|DENGLU|JINRU).*"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                Log.e("semantics", "semantics:" + mat.group(0) + "," + mat.group(1));
                if (msg.length() > 2)
                    appName = msg.substring(2).toUpperCase();
                break;
            }
            if (appName != null) {
                break;
            }
        }
        return appName;
    }

    /**
     * 播报短信
     */
    public static boolean readSMS(String msg) {
        // A reading or listening verb followed anywhere later by a message word, tested on the
        // pinyin.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "(CA|CHA|DU|BO|NIAN|LIAN|BAO|KAN).*(DUANXIN|XINXI|XUNXI|XIAOXI)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("播短信" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 播报未接电话
     */
    public static boolean readPhone(String msg) {
        // Same shape as readSMS with call words instead of message words; any exception gives
        // false.
        try {
            boolean matched = false;
            String source_data = PinYinUtil.getPingYin(msg);
            String[] regExs = {
                    "(CA|CHA|DU|BO|NIAN|LIAN|BAO|KAN).*(DIANHUA|LAIDIAN)"
            };
            for (String regEx : regExs) {
                Pattern pat = Pattern.compile(regEx);
                Matcher mat = pat.matcher(source_data);
                while (mat.find()) {
                    matched = true;
                    break;
                }
                if (matched) {
                    System.out.println("播报未接电话" + msg);
                    break;
                }
            }
            return matched;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 给附近的人留言
     */
    public static boolean leaveWord(String msg) {
        // Any of the three pinyin substrings anywhere counts; analyzeAround rejects LIUYAN text so
        // that this branch can claim it.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "LIUYAN", "FAYAN", "DUIJIANG"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("给附近的人留言" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 发送短信
     */
    public static String SmsArtificial(String msg) {
        // The first pattern takes the recipient after 发 and a message word (group 5), the second
        // the one between 给/到/去/向/往 and 发 (group 2): "发短信给李四" gives "李四". Unlike analyzeCall,
        // Chinese numerals are not converted. Fallback: a message word plus 发 or 回 yields the
        // first run of 3 to 18 digits or "", in which case SmsAct opens without a recipient.
        String data = null;
        String[] regExs = {
                "(发)(个|条)?(短信|讯息|信息|短消息|消息)(给|到|去|向|往)?(.+)",
                "(给|到|去|向|往)+(.+)(发)(个|条)?(短信|讯息|信息|短消息|消息)"
        };
        int[] group = {5, 2};
        int index = 0;
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                data = mat.group(group[index]);
                Log.v("XIM", "SmsArtificial 1 data " + data + " i" + index);
                break;
            }
            index++;
        }
        if (data == null && (msg.contains("短信") || msg.contains("信息") || msg.contains("讯息") || msg.contains("消息"))
                && (msg.contains("发") || msg.contains("回"))) {
            Matcher mat = Pattern.compile("(\\d{3,18})").matcher(msg);
            if (mat.find()) {
                Log.v("XIM", "SmsArtificial 2 data");
                data = mat.group(1);
            } else {
                data = "";
            }
        }
        return data;
    }

    /**
     * 暂停音乐
     */
    public static boolean stopMusic(String msg) {
        // A stop verb immediately followed by a music word, tested on the raw text.
        boolean matched = false;
        String[] regExs = {
                "(停止|关闭|退出|取消|结束)(音乐|歌曲|听歌|播放)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * 我的位置
     */
    public static boolean myPlace(String msg) {
        // 我 followed anywhere later by 哪, 地方 or 位置, or 定位 anywhere in the text.
        boolean matched = false;

        String[] regExs = {
                "我.*(哪|地方|位置)",
                "定位"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                System.out.println("我的位置" + msg);
                break;
            }
        }
        return matched;
    }

    public static boolean nowTime(String msg) {
        // 现在 must be directly followed by one of the time words, so "几点了现在" does not match.
        boolean matched = false;

        String[] regExs = {
                "现在(几点|时间|几号|星期几|农历)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                System.out.println("时间" + msg);
                break;
            }
        }
        return matched;
    }

    public static boolean isWeiXin(String msg) {
        // Any mention of 微信 matches, whatever else the sentence asks.
        boolean matched = false;

        String[] regExs = {
                "(微信)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                System.out.println("微信" + msg);
                break;
            }
        }
        return matched;
    }

    public static boolean isCarRepair(String msg) {
        // 修车 or 维修 anywhere in the text; in analyze it is tested after the weather and 微信
        // branches.
        boolean matched = false;

        String[] regExs = {
                "(修车|维修)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isNews(String msg) {
        // Any 新闻 in the text.
        boolean matched = false;

        String[] regExs = {
                "(新闻)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isJoke(String msg) {
        // Any 笑话 in the text.
        boolean matched = false;

        String[] regExs = {
                "(笑话)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isOffLine(String msg) {
        // 隐身 or 隐藏 anywhere; analyze tests this before isOnLine, so a sentence with words from
        // both sets is taken as offline.
        boolean matched = false;

        String[] regExs = {
                "(隐身|隐藏)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isOnLine(String msg) {
        // 联机, 在线 or 现身 anywhere in the text.
        boolean matched = false;

        String[] regExs = {
                "(联机|在线|现身)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isMusic(String msg) {
        // 听 directly followed by 歌 or 音乐.
        boolean matched = false;

        String[] regExs = {
                "听(歌|音乐)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isCamera(String msg) {
        // 照相 or 拍照 anywhere in the text.
        boolean matched = false;

        String[] regExs = {
                "(照相|拍照)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isContinue(String msg) {
        // Used by handleRecog; it is not part of analyze's chain.
        boolean matched = false;

        String[] regExs = {
                "(继续)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isAltitude(String msg) {
        // Any 海拔 in the text; in analyze this is the last test before the chat fallback.
        boolean matched = false;

        Pattern pat = Pattern.compile("海拔");
        Matcher mat = pat.matcher(msg);
        if (mat.find()) {
            matched = true;
        }
        return matched;
    }

    /**
     * Makes a blocking network call, so it is called from doInBackground. For text containing 海拔,
     * msg is sent unencoded to a remote analysis endpoint and the plain reply is split on spaces;
     * the first token is the place unless it contains 我, 现在, 当前 or 这里, and a one-character first
     * token is joined with the second. Without a place, the current city is used. Text without 海拔
     * returns null.
     */
    public static String cityAltitude(String msg) {
        Pattern pat = Pattern.compile("海拔");
        Matcher mat = pat.matcher(msg);
        String sCity = null;
        if (mat.find()) {
            String result = NetTaskUtil.getDataTaskSync("http://ltpapi.voicecloud.cn/analysis/?api_key=YOUR_LTP_API_KEY&text=" + msg + "&pattern=ws&format=plain", "utf-8");
            Log.e("", "test:" + result);
            if (result != null && result.trim().length() > 0) {
                String[] strs = result.split(" ");
                if (strs.length > 0) {
                    String str = strs[0];
                    Pattern pat2 = Pattern.compile("(我|现在|当前|这里)");
                    Matcher mat2 = pat2.matcher(str);
                    if (mat2.find()) {
                        sCity = null;
                    } else {
                        sCity = strs[0];
                        if (sCity != null && sCity.length() == 1 && strs.length > 1) {
                            sCity += strs[1];
                        }
                    }
                }
            }
            // The current city loses everything from 自治 onward or, if longer than two characters,
            // a trailing 市, 县, 盟, 州 or 旗: "郑州市" becomes "郑州", while a two-character name such as
            // "沛县" stays whole.
            if (sCity == null && MyLocationListenner.City.length() > 0) {
                sCity = MyLocationListenner.City;
                int pos = sCity.indexOf("自治");
                if (pos > 0) {
                    sCity = sCity.substring(0, pos);
                } else if (sCity.length() > 2) {
                    if (sCity.endsWith("市") || sCity.endsWith("县") || sCity.endsWith("盟") || sCity.endsWith("州")
                            || sCity.endsWith("旗")) {
                        sCity = sCity.substring(0, sCity.length() - 1);
                    }
                }
            }
            Log.v("XIM", "cityWeather sCity:" + sCity);
        }
        return sCity;
    }


    /**
     * Returns null unless the text mentions 天气 or pairs 有 or 会 with a later weather character. On
     * a match, the first citysSet key found in the text is returned; failing that, the current
     * city trimmed as in cityAltitude, which is null when that city is empty and then lets analyze
     * continue.
     */
    public static String cityWeather(String msg) {
        String sCity = null;
        String[] regExs = {
                "天气",
                "(有|会).*(雨|风|雷|雾|霜|雹)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                String s;
                try {
                    // The keys() enumeration order decides which key wins when the text contains
                    // several; exceptions are printed and fall through to the current city.
                    Enumeration<?> e = MainApplication.getInstance().citysSet.keys();
                    while (e.hasMoreElements()) {
                        s = (String) e.nextElement();
                        if (msg.contains(s)) {
                            Log.v("XIM", "cityWeather it:" + s);
                            return s;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (MyLocationListenner.City.length() > 0) {
                    sCity = MyLocationListenner.City;
                    int pos = sCity.indexOf("自治");
                    if (pos > 0) {
                        sCity = sCity.substring(0, pos);
                    } else if (sCity.length() > 2) {
                        if (sCity.endsWith("市") || sCity.endsWith("县") || sCity.endsWith("盟") || sCity.endsWith("州") || sCity.endsWith("旗")) {
                            sCity = sCity.substring(0, sCity.length() - 1);
                        }
                    }
                }
                Log.v("XIM", "cityWeather sCity:" + sCity);
                return sCity;
            }
        }

        return sCity;
    }

    /**
     * 打开摇晃
     */
    public static boolean openShake(String msg) {
        // A start verb and a shake character in either order; analyze tests this before
        // closeShake.
        boolean matched = false;
        String[] regExs = {
                "(开|启动|进入).*(摇|晃)", "(摇|晃).*(开|启动|进入)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                System.out.println("打开摇晃" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 关闭摇晃
     */
    public static boolean closeShake(String msg) {
        // A stop verb and a shake character in either order.
        boolean matched = false;
        String[] regExs = {
                "(关|退出|停|取消).*(摇|晃)", "(摇|晃).*(关|退出|停|取消)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(msg);
            if (mat.find()) {
                matched = true;
                System.out.println("关闭摇晃" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * Help text in four segments played in sequence by teachingModelStart; teachingMode.length - 1
     * is the last index, used there to wrap the saved position and to stop advancing.
     */
    static String[] teachingMode =
            {
                    "任何时候，说\"你好小e\",就能开始语音对话." +
                            "如果您想导航，请对小e说，我想去某某地方，" +
                            "或者我想找附近的某某地方。" +
                            "如果您想打电话，请对小e说我想打电话给某某。" +
                            "如果您想发短信，请对小e说我想发短信给某某。" +
                            "您现在可以试着说出上述命令，或者听下一组命令",
                    "如果您想听新闻，请对小e说，我想听新闻。" +
                            "如果您想听笑话，请对小e说，我想听笑话。" +
                            "如果您想百科某个事物，请对小e说，我想百科某某某。" +
                            "您现在可以试着说出上述命令，或者听下一组命令",
                    "如果您想留言给附近人，请对小e说，我想留言。" +
                            "如果您想查询附近人，请对小e说，我想查询附近人." +
                            "如果您想播报未读短信，请对小e说，我想报未读短信." +
                            "您还可以说我想聊天，我今天的运气。" +
                            "您现在可以试着说出上述命令，或者听下一组命令",
                    "如果您想播报未接电话，请对小e说，我想报未接电话。" +
                            "如果您想报时，请说现在时间。" +
                            "如果您想查天气，请说某地的天气。" +
                            "如果您想查某地海拔，请说某地的海拔。" +
                            "如果您想开启驿道伴侣程序，请对小e说，我想开启程序，" +
                            "如果您想关闭程序，请对小e说，我想关闭程序。" +
                            "您现在可以试着说出上述命令."
            };

    /**
     * 教学模式开始
     */
    public static void teachingModelStart(final int index) {
        // Posts 3 and plays segment index. When playback ends, and only while
        // BaseActivity.bIsLightShowing is true, it stores the next index and listens. A "next"
        // phrase advances; a refusal of up to four characters ends the turn; otherwise each result
        // goes through analyze, and the first one returning other than -1 ends the tutorial
        // because analyze has already run that command. If nothing is recognized the turn ends
        // with -1.
        RobotUtil.postCommand(3);
        SpeekUtil.getInstance(MainApplication.getInstance()).play(teachingMode[index], new SpeekStateListener() {
            @Override
            public void stop(boolean isError) {
                if (BaseActivity.bIsLightShowing == false)
                    return;
                // Stores index + 1, or 0 after the last segment.
                PersistenceDataUtil.setTeachingModel(MainApplication.getInstance(), index == (teachingMode.length - 1) ? 0 : index + 1);
                RobotUtil.postCommand(2);
                SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
                    @Override
                    public void stop(ArrayList<String> mdata) {
                        if (BaseActivity.bIsLightShowing == false) {
                            return;
                        }
                        if (mdata.size() > 0) {
                            // The inner branch runs when the first result is null or non-empty, or
                            // this is the last segment; an empty first result on an earlier
                            // segment moves straight on to the next segment.
                            if (mdata.get(0) == null || mdata.get(0).length() != 0 ||
                                    index == teachingMode.length - 1) {
                                for (String msg : mdata) {
                                    if (commandNext(msg) && index != (teachingMode.length - 1)) {
                                        teachingModelStart(index + 1);
                                        return;
                                    }
                                }
                                if (mdata.get(0) != null && mdata.get(0).length() <= 4) {
                                    // Only a first result of at most four characters is checked
                                    // against the refusal pinyin list, such as "不要".
                                    if (PinYinUtil.contrastToPinYin(mdata, new String[]{"buyao", "buyong", "no", "tingz", "tinz", "f"})) {
                                        RobotUtil.postCommand(-1);
                                        return;
                                    }
                                }
                                for (String msg : mdata) {
                                    // A help request here recurses through result into
                                    // teachingModelStart(0), restarting from the first segment.
                                    int type = analyze(msg);
                                    if (type != -1) {
                                        return;
                                    }
                                }
                                if (index != (teachingMode.length - 1)) {
                                    teachingModelStart(index + 1);
                                } else {
                                    RobotUtil.postCommand(-1);
                                }
                            } else {
                                teachingModelStart(index + 1);
                            }
                        } else {
                            RobotUtil.postCommand(-1);
                        }
                    }
                });
            }

            @Override
            public void start() {
                RobotUtil.postCommand(1);
            }
        });
    }

    /**
     * 处理识别数据
     */
    public static void handleRecog(ArrayList<String> datas) {
        // Handles one spoken reply. Empty input or any exit word, including a bare 不 anywhere,
        // ends the turn with -1; a yes per PinYinUtil.contrastTo4 or 继续 sends message 41 to
        // XWDataCenter.XWMsghandle, the same message the news case uses to play cached items.
        if ((datas == null) || (datas.size() == 0) || (datas.get(0) == null) ||
                (datas.get(0).length() == 0)) {
            RobotUtil.postCommand(-1);
            return;
        }

        if (datas.size() > 0) {
            String data = datas.get(0);
            if (data == null) {
                RobotUtil.postCommand(-1);
                return;
            }

            if (data.contains("再见") || data.toLowerCase().contains("bye") || data.contains("拜拜")
                    || data.contains("退出") || data.contains("关闭") || data.contains("停止") || data.contains("不")
                    || data.contains("取消") || data.contains("结束")) {
                RobotUtil.postCommand(-1);
                return;
            } else {
                if (PinYinUtil.contrastTo4(datas) || SemanticsUtil.isContinue(data)) {
                    XWDataCenter.XWMsghandle.sendEmptyMessage(41);
                } else {
                    RobotUtil.postCommand(-1);
                }
            }
        } else {
            RobotUtil.postCommand(-1);
        }
    }

    /**
     * Examines replies in order: the first whose uppercased pinyin contains BU, NO, FO or FAO
     * stops with false; otherwise the first containing any regExs entry gives true. Matching is a
     * case-insensitive substring search, so a lone S or X in the pinyin is enough; null entries
     * are skipped.
     */
    public static boolean commandYES(List<String> message) {
        boolean b = false;

        String[] regExs = {
                "4", "s", "x", "yes", "dui", "keyi", "ok", "xing", "xin", "yao", "zi", "zhi", "hao", "queding", "fasong", "huifu"
        };
        for (String msg : message) {
            if (msg == null) {
                continue;
            }
            msg = PinYinUtil.getPingYin(msg).toUpperCase();
            if (msg.contains("BU") || msg.contains("NO") || msg.contains("FO") || msg.contains("FAO")) {
                b = false;
                break;
            }
            for (String regEx : regExs) {
                Pattern pat = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                Matcher mat = pat.matcher(msg);
                while (mat.find()) {
                    b = true;
                    break;
                }
                if (b) {
                    break;
                }
            }
            if (b) {
                break;
            }
        }
        return b;
    }

    public static boolean commandCancel(List<String> message) {
        // Substring test on the raw text of each reply; the first reply with a cancel word gives
        // true.
        boolean b = false;
        for (String msg : message) {
            Log.e("sem", "command:" + msg);
            if (msg.contains("取消") || msg.contains("不要") || msg.contains("不用") || msg.contains("不需要") || msg.contains("关闭")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static boolean commandHangUp(List<String> message) {
        // True for the first reply whose pinyin contains GUA or DUAN.
        boolean b = false;
        for (String msg : message) {
            Log.e("sem", "command:" + msg);
            String sPin = PinYinUtil.getPingYin(msg);
            if (sPin.contains("GUA") || sPin.contains("DUAN")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static boolean commandOFFHOOK(List<String> message) {
        // Stops at the first reply whose pinyin starts with BU, NO or F, returning false unless an
        // earlier reply already matched; a reply containing JIE or TING gives true.
        boolean b = false;
        for (String msg : message) {
            Log.e("sem", "command:" + msg);
            String sPin = PinYinUtil.getPingYin(msg);
            if (sPin.startsWith("BU") || sPin.startsWith("NO") || sPin.startsWith("F")) {
                break;
            }
            if (sPin.contains("JIE") || sPin.contains("TING")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static boolean commandPlay(List<String> message) {
        // Same scan as commandOFFHOOK, with BO or BAO as the match.
        boolean b = false;
        for (String msg : message) {
            Log.e("sem", "command:" + msg);
            String sPin = PinYinUtil.getPingYin(msg);
            if (sPin.startsWith("BU") || sPin.startsWith("NO") || sPin.startsWith("F")) {
                break;
            }
            if (sPin.contains("BO") || sPin.contains("BAO")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static boolean commandModify(List<String> message) {
        // 修 or 改 in the raw text, or pinyin starting with XIU.
        boolean b = false;
        for (String msg : message) {
            if (msg.contains("修") || msg.contains("改") || PinYinUtil.getPingYin(msg).toUpperCase().startsWith("XIU")) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static boolean commandSend(List<String> message) {
        // 发 or 送 in the raw text, or pinyin starting with FA or HUA.
        boolean b = false;
        for (String msg : message) {
            if (msg.contains("发") || msg.contains("送")) {
                b = true;
                break;
            }
            String sPin = PinYinUtil.getPingYin(msg).toUpperCase();
            if (sPin.startsWith("FA") || sPin.startsWith("HUA")) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * 命令帮助
     */
    public static boolean commandHelp(String msg) {
        // Any BANGZHU or BANGZU anywhere in the pinyin counts, as do JIAOXUEMOSHI and ZA, ZENME or
        // RUHE directly followed by SHIYONG or YONG.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "MINGLINGBANGZ(H?)U", "TING(.*)BANGZ(H?)U", "BOFANG(.*)BANGZ(H?)U", "DAKAI(.*)BANGZ(H?)U",
                "BANGZ(H?)U", "JIAOXUEMOSHI", "(ZA|ZENME|RUHE)(SHIYONG|YONG)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("命令帮助" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 命令退出
     */
    public static boolean commandExit(String msg) {
        // A close verb followed anywhere later by one of several spellings of CHENGXU, XIAOYI or
        // YIDAO, tested on the pinyin.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "(GUANBI|TUICHU|TUICU|TINGZHI|JIESHU).*(CHENGXU|CENGXU|CHENXU|CENXU|XIAOYI|YIDAO)"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("退出程序" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * 命令下一组
     */
    public static boolean commandNext(String msg) {
        // XIAMIAN, XIAYIZU or XIAYIZHU, or JIXU anywhere in the pinyin.
        boolean matched = false;
        String source_data = PinYinUtil.getPingYin(msg);
        String[] regExs = {
                "XIAMIAN", "XIAYIZ(H)?U", "JIXU"
        };
        for (String regEx : regExs) {
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(source_data);
            while (mat.find()) {
                matched = true;
                break;
            }
            if (matched) {
                System.out.println("下一组" + msg);
                break;
            }
        }
        return matched;
    }

    /**
     * Each rule tests and slices the original data rather than skey, so only the last rule that
     * matches decides the result. Prefix rules drop a leading word (我想, 给, 往 or 向 within the first
     * two characters; 打, 拨, 呼 or 呼叫 at index 0); suffix rules keep the text before a phone word,
     * so "李四手机" gives "李四". data must be non-null, which result checks before calling.
     */
    public static String filterPhoneCall(String data) {
        String skey = data;
        String sVirtualWord = "我想";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 2) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "给";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 2) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "往";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 2) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "向";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 2) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "打";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 1) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "拨";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 1) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "呼";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 1) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "呼叫";
        if (data.contains(sVirtualWord) && data.indexOf(sVirtualWord) < 1) {
            skey = data.substring(data.indexOf(sVirtualWord) + sVirtualWord.length());
        }
        sVirtualWord = "的手机";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "的电话";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "的号码";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "的号";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "手机";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "电话";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        sVirtualWord = "号码";
        if (data.contains(sVirtualWord)) {
            skey = data.substring(0, data.indexOf(sVirtualWord));
        }
        return skey;
    }
}
