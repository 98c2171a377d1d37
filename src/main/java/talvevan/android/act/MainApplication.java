/*
 * Application object that sets up and tears down the app's process-wide services and holds state
 * shared with activities, services and receivers through static fields and the getInstance
 * singleton. In the process named after the package, onCreate sets up strict mode, leak detection,
 * the HTTP client, emoticons, the image loader, the map SDK and the speech engine. lazyInitXWDC
 * later builds the data center, prompt audio, crash handler, SMS observer, call-state listener and
 * GPS. Call-state changes drive ringer muting, speakerphone switching and a delayed call task.
 * Each GPS fix is converted, reverse-geocoded and reported to the server as distance travelled.
 * onTerminate unregisters these pieces and exits the process after a short delay.
 */
package talvevan.android.act;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.ralsavik.keyboard.ChatKeyboardLayout;
import cn.ralsavik.keyboard.EmoticonEntity;

import com.amap.api.location.LocationManagerProxy;
import com.android.internal.telephony.ITelephony;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navi.sdk.BNDemoMainActivity;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.iflytek.cloud.SpeechUtility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.zenvinex.act.LightActivity;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.receiver.MediaButtonReceiver;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.receiver.PowerConnectionReceiver;
import com.zenvinex.receiver.SMS;
import com.zenvinex.receiver.ScreenReceiver;
import com.zenvinex.receiver.SmsReceiver;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.RobotUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekUtil;
import com.zenvinex.util.WakeUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import talvevan.android.SmileyParser;
import talvevan.android.XWCrashHandler;
import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bean.FileBean;
import talvevan.android.bean.RecordBean;
import talvevan.android.lbs.JWD;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.listener.GaoDeNetLocationListener;
import talvevan.android.service.ShakeService;
import talvevan.android.service.XWServices;
import talvevan.android.sqlite.DBManager;
import talvevan.android.task.CallPhoneBackTask;
import talvevan.android.task.CallingTask;
import talvevan.android.ui.ChannelUI;
import talvevan.android.ui.UIManager;
import talvevan.android.util.AlarmManagerUtil;
import talvevan.android.util.AppConfig;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.Http;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.LogcatHelper;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.SMSOperateUtil;
import talvevan.android.util.ShareConstants;
import talvevan.android.util.TaskExecutor;
import talvevan.android.util.UriConfig;
import talvevan.android.view.FloatWindowSmallView;

import ydx.android.R;

public class MainApplication extends MultiDexApplication{
    static final int ALARMER_ID = 1412231707;
    /**
     * Notification id that deleteNotification cancels; code that posts the app's status
     * notification must use this same id for that cancel to remove it.
     */
    public static final int APP_ICON_ID = 427207629;
    private static final String TAG = "MainApplication";
    public static final String strXUNFEIAppID="YOUR_XUNFEI_APP_ID";
    /**
     * Static, so it outlives any single activity; clearUI finishes every entry and empties it, and
     * entries stay referenced until then.
     */
    public static List<Activity> uiList=new ArrayList<Activity>();
    /**
     * Set by initXWDC either to a new data center or to the one already held in XWDataCenter.xwDC;
     * many methods here read XWDataCenter.xwDC directly, so both references are expected to name
     * the same object.
     */
    public static XWDataCenter xwDC=null;
    /**
     * Milliseconds; InitGPS uses the larger of this and 20 000 as the GPS update interval, so with
     * the default 5000 the interval is 20 s.
     */
    public static long TIME_ALARM = 5000;

    /**
     * onTerminate stops this service and clears the field when it is non-null, so code that starts
     * a long-running service should keep its intent here.
     */
    public static Intent intentservice=null;
    public  long gpsTime;
    public  int index;
    public static long uLastOffScreen=0;
    public HashMap<Long, ChatMsgBean> mFile;
    public HashMap<String,FileBean> mChatRecordFile=new HashMap<String, FileBean>();
    /**
     * Filled by Init from record.dat in the files directory; when that file can't be read an empty
     * list is created and saved in its place.
     */
    public ArrayList<RecordBean> mRecord;
    public static String sVersionURL="";
    public static String sNewVerName="";
    public static String sNewVerURL="";
    public static String sNewVerDate="";
    public static String sNewVerCode="";
    public static String sSelfVerCode="";
    public static String sAppName="";
    /**
     * Assigned at the start of onCreate, so getInstance returns null before the application object
     * has been created.
     */
    private static MainApplication instance;
    /**
     * Navigation activities added and removed through addNavigationAct/removeNavigationAct and
     * finished all together by clearNavigationAct.
     */
    public List<BaseActivity> navigationActList = new LinkedList<BaseActivity>();
    public Activity navigationAct;
    public boolean isLoginToNavigation = false;
    static XWCrashHandler catchHandler=null;
    /**
     * Subject of the standard debug signing certificate; isDebuggable compares each signing
     * certificate's subject with it to tell debug-signed builds from release builds.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");
    /**
     * True from ringing or off-hook until the call returns to idle; isVoiceServiceIdle and
     * adjustSpeakerOut read it to keep voice output and the speakerphone away from calls.
     */
    public static boolean isCalling = false;
    /**
     * Last call state seen by the listener. It is stored after the switch runs, so inside the IDLE
     * branch it still holds the previous state; 0 equals TelephonyManager.CALL_STATE_IDLE, which
     * bIsCalling relies on.
     */
    public static int phone_state=0;
    /**
     * Static, so at most one SMS observer is tracked for the whole process; addSMSObserver
     * unregisters any previous one before replacing it.
     */
    public static ContentObserver mSMSObserver=null;
    public Notification notification = null;
    ScreenReceiver screenStatReceiver=null;
    PowerConnectionReceiver powerStatReceiver=null;
    public boolean bFirstStartVoice=true;
    /**
     * Built while the application object is constructed on the main thread, so it uses the main
     * looper and callRunnble runs there.
     */
    public Handler appHandler=new Handler();
    /**
     * Maps a short city name to the full line read from citys.txt; filled by InitCity.
     */
    public Hashtable<String,String> citysSet=new Hashtable<String, String>();
    /**
     * Updated in place by the reverse-geocode callback, which then persists it.
     */
    public MLocation mLocation=new MLocation();
    /**
     * Set true by notificationOnline and false by notificationOutline.
     */
    public boolean bIsOnline=false;
    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mPhoneStateListener = null;
    /**
     * Posted 12 s after the phone starts ringing. If the call is still ringing when it runs, it
     * silences the ringer and starts CallingTask. Going off-hook or idle first does not remove it;
     * it is removed on idle and before each new post, and the state check covers the rest.
     */
    public Runnable callRunnble=new Runnable() {
        @Override
        public void run() {
            if(phone_state==TelephonyManager.CALL_STATE_RINGING) {
                setRingerMute(true);
                CallingTask.execute();
            }
        }
    };
    /**
     * Help text listing the spoken commands, one per line with CRLF separators.
     */
    public static final String strSpeakCommands="任何时候，说\"你好小e\",就能开始语音对话:\r\n"
            + "我想去某地方/我想找附近的某某\r\n"
            + "我想听新闻/我想听笑话\r\n"
            + "我想聊天\r\n"
            + "今天运气\r\n"
            + "我想打电话给某某\r\n"
            + "我想回拨/重拨\r\n"
            + "我想发短信给某某\r\n"
            + "我想留言\r\n"
            + "我想查附近人\r\n"
            + "我想查短信\r\n"
            + "我想查电话\r\n"
            + "我在哪\r\n"
            + "现在时间\r\n"
            + "某地的天气\r\n"
            + "某地的海拔\r\n"
            + "微信助手\r\n"
            + "打开/关闭摇晃感应\r\n"
            + "打开程序\r\n"
            + "关闭程序\r\n"
            + "重新规划线路\r\n"
            + "停止导航\r\n"
            + "我想听命令帮助\r\n";
    /**
     * Incoming number passed with the most recent RINGING state.
     */
    public String sLastIncomeNumber="";
    /**
     * Whether the main UI was in front when the last call started ringing.
     */
    public boolean bUIFront=false;
    /**
     * Set by voiceHangUpCall and reset on every new ring; while set, the IDLE branch skips
     * CallPhoneBackTask for a call rejected by voice.
     */
    public boolean bVoiceHangUp=false;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * 初始化讯飞语音组件
     */
    public void initSpeechUtility(){
        // 设置申请的应用appid
        SpeechUtility.createUtility(this, "appid=" + strXUNFEIAppID + ",engine_mode=auto");
    }

    /**
     * Creates the text-to-speech and speech-recognition singletons so later getInstance calls
     * reuse them; a failure is only printed and startup goes on.
     */
    public void InitComponents()
    {
        try {
            SpeekUtil.getInstance(this);
            SpeechRecogUtil.getInstance(this);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Called by lazyInitXWDC after the data center exists. Init runs before InitCity; an exception
     * from either skips the rest of the pair and is swallowed here.
     */
    public void onMyCreate() {
        Log.e("MainApplication","onMyCreate");
        try {
            Init();
            InitCity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loads citys.txt from assets into citysSet. The load is skipped once the map holds 10 or more
     * entries, so repeated calls don't read the file again.
     */
    private void InitCity()
    {
        try {
            if (citysSet.size() < 10) {
                String fileName = "citys.txt";
                InputStream fIn = null;
                InputStreamReader streamReader = null;
                BufferedReader lineReader = null;
                try {
                    // Mode 1 is AssetManager.ACCESS_RANDOM.
                    fIn = getResources().getAssets().open(fileName, 1);
                    streamReader = new InputStreamReader(fIn);
                    lineReader = new BufferedReader(streamReader);
                    String line = null;
                    while ((line = lineReader.readLine()) != null) {
                        // Lines of one character or fewer are skipped.
                        if (line.length() > 1) {
                            // A line containing 自治 after its first character is keyed by the text
                            // before it; for example "AB自治州" gets the key "AB". A match at
                            // position 0 falls through to the else branch.
                            int pos = line.indexOf("自治");
                            if (pos > 0) {
                                citysSet.put(line.substring(0, pos), line);
                            } else {
                                // Other lines of three or more characters drop their last
                                // character to form the key; for example "ABC" becomes "AB".
                                // Two-character lines are not stored.
                                if (line.length() > 2)
                                    citysSet.put(line.substring(0, line.length() - 1), line);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Read errors are swallowed, so a partial file leaves citysSet with only the
                    // lines read before the error.
                    ex.getMessage();
                } finally {
                    try {
                        if (streamReader != null)
                            streamReader.close();
                        if (fIn != null) {
                            fIn.close();
                        }
                        if (lineReader != null)
                            lineReader.close();
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
        }catch (Exception ex)
        {
            // Rethrows anything that escaped the inner handlers, leaving onMyCreate's catch to
            // stop it.
            throw ex;
        }
    }

    /**
     * Restores the saved record list and the server address. The host lookup runs on its own
     * thread because Android forbids network access on the main thread.
     */
    public void Init()
    {
        try {
            // The cast is unchecked; a file holding another type fails later, where elements are
            // used, not here.
            mRecord=(ArrayList<RecordBean>)ObjectIO.readObject(this.getFilesDir().toString() + "/record.dat");
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a missing or unreadable file and a stored null, so mRecord is never null
        // after this point.
        if(mRecord==null){
            mRecord=new ArrayList<RecordBean>();
            try {
                ObjectIO.saveObject(mRecord, MainApplication.getInstance().getFilesDir().toString() + "/record.dat");
            }catch (Exception e2){e2.printStackTrace();}
        }

        try
        {
            // A previously resolved address overrides UriConfig.url, so connections can use it
            // before the lookup below finishes.
            String ip= PersistenceDataUtil.getIP(this);
            if(ip!=null && ip.length()>0)
                UriConfig.url=ip;
            new Thread(){
                @Override
                public void run() {
                    try
                    {
                        // Resolves the current host from UriConfig. When an address comes back, it
                        // stores the numeric form in UriConfig.url and in preferences for the next
                        // start; lookup failures keep the old value.
                        InetAddress address=InetAddress.getByName(UriConfig.getUrl());
                        if(address.getHostAddress()!=null && address.getHostAddress().length()>0)
                        {
                            UriConfig.url=address.getHostAddress();
                            PersistenceDataUtil.setIP(MainApplication.instance,UriConfig.url);
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes every registered activity. It loops over a copy so changes to uiList made while
     * finishing can't raise ConcurrentModificationException, then empties both lists.
     */
    public static void clearUI()
    {
        if(uiList.size()>0)
        {
            List<Activity> list=new ArrayList<Activity>();
            list.addAll(uiList);
            for (Activity act:list)
            {
                if(act!=null)
                {
                    Log.e("MainApplication", "clearUI:" + act.getLocalClassName());
                    act.finish();
                }
            }
            list.clear();
            uiList.clear();
            // Only a hint to the VM to collect the finished activities.
            System.gc();
        }
    }

    /**
     * Synchronized so concurrent callers don't register the alarm at the same time; cancelAlarm
     * undoes it.
     */
    public synchronized void registerAlarm()
    {
        Log.v("XIM", "registerAlarm");
        AlarmManagerUtil.registerAlarm(getInstance());

    }

    public void cancelAlarm()
    {
        Log.v("XIM", "cancelAlarm");
        AlarmManagerUtil.cancelAlarm(getInstance());
    }

    /**
     * Reads the ALARM_RUNNING flag from the package-named preferences; returns false when it is
     * unset or the read fails.
     */
    public boolean bIsAlarmRunning()
    {
        boolean bRet=false;
        try {
            SharedPreferences settings = getSharedPreferences(XWDataCenter.PackageName, 0);
            bRet = settings.getBoolean("ALARM_RUNNING", false);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bRet;
    }

    public void setAlarmRunning(boolean bIsRunning)
    {
        try {
            SharedPreferences settings = getSharedPreferences(XWDataCenter.PackageName, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("ALARM_RUNNING", bIsRunning);
            // apply writes in the background, but the new value is visible at once to later reads
            // in this process.
            editor.apply();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Registers the alarm, the screen on/off receiver, the battery receiver and the media-button
     * receiver; cancelReceivers undoes each one. Pair each call with cancelReceivers, because the
     * fields keep only the latest receivers and unregistering goes through them.
     */
    public void registerRecivers()
    {
        try {
            registerAlarm();
            screenStatReceiver=new ScreenReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenStatReceiver, intentFilter);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state at once on registering.
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            powerStatReceiver=new PowerConnectionReceiver();
            registerReceiver(powerStatReceiver, ifilter);
            StartBlueTooth();   // 耳机按键：MediaButtonReceiver
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Fields are nulled after unregistering, so a second call skips receivers already removed
     * instead of throwing.
     */
    public void cancelReceivers()
    {
        Log.v("xim", "cancelReceivers");
        try {
            if (screenStatReceiver != null) {
                unregisterReceiver(screenStatReceiver);
                screenStatReceiver=null;
            }
            cancelAlarm();
            StopBlueTooth();
            try{
                Intent intent=new Intent(MainApplication.getInstance(), XWServices.class);
                // The STOP action is set on the intent passed to stopService, which matches the
                // service by its class.
                intent.setAction("STOP");
                MainApplication.getInstance().stopService(intent);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if(powerStatReceiver!=null)
            {
                unregisterReceiver(powerStatReceiver);
                powerStatReceiver=null;
            }
            try {
                // Stopping shake detection goes through startService with ACTION_SHAKE_STOP,
                // leaving ShakeService to act on that action itself.
                Intent intentShake = new Intent(this, ShakeService.class);
                intentShake.setAction("ACTION_SHAKE_STOP");
                this.startService(intentShake);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the launcher's install-shortcut broadcast only on the first run, tracked by FIRST_RUN
     * in preferences. The flag is written before the broadcast, so a broadcast that fails is not
     * tried again on later starts.
     */
    public void createShortCut()
    {
        // 添加快捷方式
        try {
            SharedPreferences settings = getSharedPreferences(XWDataCenter.PackageName, 0);
            SharedPreferences.Editor editor = settings.edit();
            boolean isFristRun = false;
            if (!settings.getBoolean("FIRST_RUN", false)) {
                editor.putBoolean("FIRST_RUN", true);
                // Create Short Cut
                isFristRun = true;
            }
            editor.apply();
            if(isFristRun) {
                try {
                    // The duplicate=false extra asks the launcher not to add a second icon when
                    // one already exists.
                    Intent shortcutintent = new Intent(
                            "com.android.launcher.action.INSTALL_SHORTCUT");
                    // 不允许重复创建
                    shortcutintent.putExtra("duplicate", false);
                    // 需要显示的名字
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                    Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    Intent intent = new Intent(getApplicationContext(), XWNetPhone.class); // 启动这个activity
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                    // 发送广播
                    sendBroadcast(shortcutintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same lookup as getProcessName but without the null check on the running-process list;
     * returns null when no entry has this pid.
     */
    String   getCurProcessName(Context context)   {         int   pid   =   android.os.Process.myPid();           ActivityManager   mActivityManager   =   (ActivityManager)   context.getSystemService(Context.ACTIVITY_SERVICE);           for   (ActivityManager.RunningAppProcessInfo   appProcess   :   mActivityManager.getRunningAppProcesses())   {                 if   (appProcess.pid   ==   pid)   {                           return   appProcess.processName;                   }           }           return   null;   }

    /**
     * MultiDex must be installed here, before onCreate, so classes in the secondary dex files can
     * be loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Application.onCreate runs once in every process of the app, so the heavy setup runs only in
     * the process whose name equals the package name.
     */
    @Override
    public void onCreate() {
        Log.e("MainApplication","onCreate");
        super.onCreate();
        instance=this;
        processName = getProcessName(this, android.os.Process.myPid());
        Log.e("mainapp", "process:" + processName);
        // When the process name can't be found, no setup runs at all.
        if (!TextUtils.isEmpty(processName)) {
            boolean defaultProcess = processName.equals(getPackageName());
            if (defaultProcess) {
                Log.e("mainapp", "processInit:" + processName);
                mainProcessInit();
            }
        }
    }

    private String processName;

    /**
     * Returns the name of the running process with the given pid, or null when the running list is
     * null or holds no match.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Strict mode is set first, so in debug builds the rest of the setup runs under its checks.
     */
    private void mainProcessInit() {
        /*--Define strict mode    --*/
        configStrictMode();
        // Installs leak detection for this process.
        LeakCanary.install(this);
        //1.网络框架初始化
        initHttpRequest();
        //加载表情
        initEmotions();
        //初始化ImageUtil
        initImageLoader(getApplicationContext());
        // The map SDK must be initialised before any map or geocoder object is created, including
        // the GeoCoder in doSearch.
        SDKInitializer.initialize(this);
        initSpeechUtility();
        try {
            // Stored in audioManager for setSpeekModle; if this fails the field stays null and
            // setSpeekModle's catch absorbs the resulting error.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Logcat output is switched on only for builds signed with the debug certificate.
        if (isDebuggable(MainApplication.this)) {
            AppConfig.setLogcat(true);
        } else {
            AppConfig.setLogcat(false);
        }
        //init wchat
        if (isDebuggable(MainApplication.this)) {
            ShareConstants.WC_APP_ID = "YOUR_WECHAT_DEBUG_APP_ID";
            Log.v("XIM", "Debug version");
        } else {
            ShareConstants.WC_APP_ID = "YOUR_WECHAT_RELEASE_APP_ID";
            Log.v("XIM", "Not debug version");
        }
        // Repeats the process-name test from onCreate; neither branch does more than log.
        sAppName = getCurProcessName(this);
        if (getApplicationInfo().processName.equals(getPackageName()) && getPackageName().equals(sAppName)) {
            // Starting context.

        } else {
            // Other operations.
            Log.v("XIM", "Not TalveVan main process!!!!!" + getApplicationInfo().processName);
        }
    }

    /**
     * 网络框架初始化
     */
    private void initHttpRequest() {
        // Must run before any OkGo request is built.
        OkGo.init(this);

        try {
            // Sets 10 s connect, read and write timeouts; REQUEST_FAILED_READ_CACHE returns the
            // cached response when a request fails.
            OkGo.getInstance()
                    .setConnectTimeout(10000)  //全局的连接超时时间
                    .setReadTimeOut(10000)     //全局的读取超时时间
                    .setWriteTimeOut(10000)    //全局的写入超时时间
                    .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载emotions
     */
    private void initEmotions() {
        // Builds the emoticon database once; later starts skip it while the layout reports it
        // already initialised. It passes an empty entity list together with SmileyParser's smiley
        // texts.
        if (!ChatKeyboardLayout.isEmoticonInitSuccess(this)) {
            List<EmoticonEntity> emoticonData = new ArrayList<>();
            ChatKeyboardLayout.initEmoticonsDB(this, true, emoticonData, SmileyParser.mSmileyTexts);
        }
    }

    /**
     * Define strict mode
     */
    private void configStrictMode() {
        // Only debug-signed builds get strict mode; detectAll with penaltyLog logs violations
        // without crashing. The GINGERBREAD check matches the API level where StrictMode was
        // added.
        if (isDebuggable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
                        .penaltyLog()
                        .build());
            }
        }
    }
    /**
     * Builds everything that depends on the data center. The early return leaves the whole method,
     * so none of the setup below runs again while XWDataCenter.xwDC is set.
     */
    public void lazyInitXWDC()
    {
        long startT=System.currentTimeMillis();
        try {

            if (XWDataCenter.xwDC != null) {
                Log.v("XIM", "application onCreate XWDataCenter.xwDC!=null");
                return;
            }
            initXWDC();// 数据中心
            Log.v("XIM", "new XWDataCenter........");
            onMyCreate();
            Log.v("XIM", "application was create........");
            // Three raw prompt sounds are read whole into byte arrays held by the data center.
            InputStream call_is = this.getResources().openRawResource(
                    R.raw.was_call);
            InputStream sys_is = this.getResources().openRawResource(
                    R.raw.xwsys);
            InputStream msg_is = this.getResources().openRawResource(
                    R.raw.xwmsg);
            try {
                int i_call = 0;
                int i_msg = 0;
                int i_sys = 0;
                // available() gives the buffer size; the counts returned by read are logged next
                // to each other so they can be checked against those sizes.
                xwDC.xwCallAudio = new byte[call_is.available()];
                i_call = call_is.read(xwDC.xwCallAudio);
                xwDC.xwMsgAudio = new byte[msg_is.available()];
                i_msg = msg_is.read(xwDC.xwMsgAudio);
                xwDC.xwSysAudio = new byte[sys_is.available()];
                i_sys = sys_is.read(xwDC.xwSysAudio);
                Log.e("MainApplication", "read:" + i_call + "," + i_msg + "," + i_sys);
                call_is.close();
                msg_is.close();
                sys_is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            createShortCut();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        InitComponents();
        // Installs the crash handler with the application context, so it does not hold an
        // activity.
        catchHandler= XWCrashHandler.getInstance();
        catchHandler.init(getApplicationContext());
        addSMSObserver();
        // The call listener needs appHandler and audioManager, both set up before this point.
        startCallListener();
        InitGPS();
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... arg0) {
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute("");
        try {
            // Asks ShakeService to start its wake-up handling through the ACTION_STARTWAKE action.
            Intent intentWake = new Intent(MainApplication.this, ShakeService.class);
            intentWake.setAction("ACTION_STARTWAKE");
            MainApplication.this.startService(intentWake);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Seeds the data center's coordinates, address and city from the last saved location,
            // so they have values before a fresh GPS fix arrives.
            MLocation mLocation= PersistenceDataUtil.getLocation(this);
            if(mLocation!=null)
            {
                XWDataCenter.dLatitude=mLocation.Latitude;
                XWDataCenter.dLongitude=mLocation.Longitude;
                XWDataCenter.sAdderss=mLocation.Address;
                MyLocationListenner.City=mLocation.City;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Elapsed milliseconds times 0.001 gives seconds; for example 1500 ms logs 1.5.
        Log.e("MainApplication","init XWDC take time:"+(System.currentTimeMillis()-startT)*0.001);
    }

    /**
     * Reuses XWDataCenter.xwDC when it is set; otherwise it constructs a new data center with this
     * application as context.
     */
    public void initXWDC() {
        if (XWDataCenter.xwDC == null) {
            xwDC = new XWDataCenter(this);
        } else {
            xwDC = XWDataCenter.xwDC;
        }
    }

    /**
     * Safe to call repeatedly: it returns when context is null or the loader is already
     * initialised. Images get a placeholder portrait for empty or failed URIs and are cached in
     * memory and on disk.
     */
    public static void initImageLoader(Context context) {
        if(context==null) return;
        if (ImageLoader.getInstance().isInited()) return;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_mine_portri) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_mine_portri)
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(true) // default
                .cacheOnDisk(true) // default
                .displayer(new RoundedBitmapDisplayer(90))
                .build();//显示圆角图片
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Thread priority NORM_PRIORITY - 2 is 3. LIFO loads the newest requests first, so images
        // for the views now on screen come before older ones. Downloads time out after 10 s to
        // connect and 60 s to read.
        builder.threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(context, 10 * 1000, 60 * 1000));//设置连接超时，读取超时
        // A memory cache of 2 × 1024 × 1024 = 2 097 152 bytes that evicts the least-used bitmaps;
        // the disk cache keeps at most 100 files.
        builder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
        builder.diskCacheFileCount(100);
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Android does not call onTerminate on production devices. This path clears the login flag
     * first, so the call listener stops acting, then unregisters listeners, closes activities and
     * the database, opens the home screen and exits the process.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.v("XIM", "onTerminate");
        if (xwDC != null)
            xwDC.isLogin = false;
        try {
            stopGPS();
            removeSMSObserver();
            stopCallListener();
            cancelReceivers();
            if (XWDataCenter.xwDC != null) {
                XWDataCenter.xwDC.isLogin = false;
            }
            ImageLoader.getInstance().clearMemoryCache();
            PersistenceDataUtil.clearAdBiz();
            MainApplication.clearUI();
            this.clearNavigationAct();
            BNDemoMainActivity.clearNaviAct();
            ChannelUI.clearUI();
            deleteNotification();
            DBManager.closeDB();
            if (xwDC != null)
                xwDC.clearAllActivity();
            if (LogcatHelper.getInstance().isRunning())
                LogcatHelper.getInstance().stop();
            if (intentservice != null) {
                this.stopService(intentservice);
                intentservice = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // Kept in its own try so a failure here doesn't skip the cleanup that follows.
            BaiduNaviManager.getInstance().uninit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try{
            xwDC.clearAllActivity();
            if (screenStatReceiver != null) {
                unregisterReceiver(screenStatReceiver);
                screenStatReceiver=null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Sends the user to the home screen before the process exits.
        Intent startMain=new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        // Runs on a worker thread and waits 2 s before System.exit(1), so logoutService below and
        // the rest of this method run first.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(2000);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                System.exit(1);
            }
        });
        XWDataCenter.xwDC.logoutService(0);
        super.onTerminate();
    }

    // 初始化百度导航引擎
    public void InitBaiDuNavi(Activity act) {
        if (!BaiduNaviManager.isNaviInited())
            BaiduNaviManager.getInstance().init(act, UriConfig.getSavePath(), "YDX_BAIDU", null, null);
    }

    /**
     * Removes a context from the data center's activity list and clears XWDataCenter.xwContext
     * when it is that same context; it creates the data center first if needed.
     */
    public void removeXWAct(Context context) {
        if (xwDC == null)
            initXWDC();
        if (xwDC.activityList != null)
            xwDC.activityList.remove(context);
        if (XWDataCenter.xwContext == context)
            XWDataCenter.xwContext = null;
    }

    /**
     * Makes xc the only entry in activityList and the current xwContext, then returns the shared
     * data center. It is synchronized so the clear and add of two callers can't interleave.
     */
    public synchronized XWDataCenter getDC(Context xc) {
        XWDataCenter.xwContext=xc;
        if (xwDC == null) {
            initXWDC();
        }
        xwDC.activityList.clear();
        xwDC.activityList.add(xc);
        return xwDC;
    }

    /**
     * Marks the app online and asks XWServices to show the online state. It also removes
     * DONOTAUTOLOGIN, so the next start may log in automatically again.
     */
    public void notificationOnline() {
        Log.v("XIM", "notificationOnline");
        bIsOnline=true;
        Intent intent = new Intent(this.getApplicationContext(), XWServices.class);
        intent.setAction("showOnline");
        this.startService(intent);
        try {
            SharedPreferences settings = getSharedPreferences(XWDataCenter.PackageName, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("DONOTAUTOLOGIN");
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Marks the app offline and asks XWServices to show that; unlike notificationOnline it leaves
     * the auto-login flag alone.
     */
    public void notificationOutline()
    {
        Log.v("XIM", "notificationOutline");
        bIsOnline=false;
        Intent intent = new Intent(this.getApplicationContext(), XWServices.class);
        intent.setAction("showOutline");
        this.startService(intent);
    }

    /**
     * Cancels the notification posted under APP_ICON_ID and drops the held Notification.
     */
    public void deleteNotification()
    {
        Log.v("XIM", "deleteNotification");
        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null) {
            notificationManager.cancel(APP_ICON_ID);
            notification = null;
        }
    }

    /**
     * Returns the installed versionCode of this package, or -1 when the lookup fails.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Looks up XWDataCenter.PackageName rather than the context's package; returns an empty string
     * when that package isn't found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(XWDataCenter.PackageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("XIM", e.getMessage());
        }
        return verName;
    }

    /**
     * Checks each signing certificate and returns true as soon as one has the debug subject; any
     * exception leaves the result false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;
            for (Signature signature : signatures) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debuggable;
    }
    // ////////////////////////////以下为语音指令功能的实现//////////////////////////////////////////////////////////

    private void startCallListener() {

        // The listener acts only while the user is logged in. Each state stops media playback
        // first; phone_state is updated only in that logged-in path.
        mTelephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        //创建一个监听对象
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if(XWDataCenter.xwDC.isLogin) {
                    Log.v("XIM", "ShakeService onCallStateChanged." + state);
                    MediaPlayerUtil.stop();
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            isCalling=false;
                            setSpeekModle(false);
                            appHandler.removeCallbacks(callRunnble);
                            setRingerMute(false);
                            // phone_state still holds the previous state here, so RINGING followed
                            // by IDLE means a call that rang and ended without being answered. It
                            // is handled only with voice and driving mode on.
                            if(phone_state==TelephonyManager.CALL_STATE_RINGING
                                    &&PersistenceDataUtil.isVoiceOpen()
                                    &&PersistenceDataUtil.isDrivingMode(MainApplication.getInstance()))
                            {
                                // Posts command -2 to the robot first when the light screen is
                                // showing, then sends message 54 to the data center handler.
                                if(BaseActivity.bIsLightShowing)
                                    RobotUtil.postCommand(-2);
                                XWDataCenter.XWMsghandle.sendEmptyMessage(54);
                                // Skipped when the call was rejected by voice.
                                if (!bVoiceHangUp)
                                    CallPhoneBackTask.execute();
                            }
                            break;
                        // Off-hook: any ringer mute is undone, voice work and wake-word listening
                        // stop, and the speakerphone is switched on when no Bluetooth audio is
                        // connected.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            setRingerMute(false);
                            MainApplication.getInstance().stopCurrentVoiceOper();
                            WakeUtil.getInstance().stopListener();
                            isCalling=true;
                            try {
                                setSpeekModle(true);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        // Ringing: unmutes first so the ring is heard, stops voice work, and
                        // records whether the UI was in front and the caller's number.
                        case TelephonyManager.CALL_STATE_RINGING:
                            setRingerMute(false);
                            //来电时停止当前语音操作
                            bUIFront=UIManager.isFront();
                            MainApplication.getInstance().stopCurrentVoiceOper();
                            WakeUtil.getInstance().stopListener();
                            isCalling=true;
                            bVoiceHangUp=false;
                            sLastIncomeNumber=incomingNumber;
                            // Removes any earlier post first, so repeated RINGING events leave
                            // only one pending callRunnble 12 000 ms after the latest one.
                            appHandler.removeCallbacks(callRunnble);
                            appHandler.postDelayed(callRunnble,12000);
                            break;
                        default:
                            break;
                    }
                    phone_state=state;
                }
            }
        };
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * True when phone_state is nonzero, meaning RINGING (1) or OFFHOOK (2).
     */
    public boolean bIsCalling()
    {
        return phone_state!=0;
    }

    /**
     * LISTEN_NONE detaches the listener from the telephony service; the field stays set, so
     * startCallListener can create a new one later.
     */
    void stopCallListener() {
        if (mTelephonyManager != null) {
            try {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Set only in mainProcessInit; setSpeekModle depends on it.
     */
    AudioManager audioManager;

    /**
     * Switches the speakerphone to match open, but only when no Bluetooth audio is connected and
     * the current state differs.
     */
    void setSpeekModle(boolean open) {
        if(!bIsBluetoothConnected()) {
            try {
                if (!audioManager.isSpeakerphoneOn() && open) {
                    audioManager.setSpeakerphoneOn(true);
                } else if (audioManager.isSpeakerphoneOn() && !open) {
                    audioManager.setSpeakerphoneOn(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Created on the main thread, so SmsReceiver's messages are handled there; each message
     * carries a MessageItem.
     */
    final Handler handler = new Handler()
    {

        private static final String TAG = "ShakeSMSHandler";

        /**
         * 接收短信
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage Shake: "+msg);
            MessageItem item = (MessageItem) msg.obj;
            // With the UI in front the SMS is handled at once. Otherwise it is stored as pending
            // with HAS_NEW set, open activities are closed and message 47 goes to the data center
            // handler. HAS_NEW also keeps controlWakeup from starting wake-word listening.
            if(UIManager.isFront())
            {
                SMSOperateUtil.handlerSMS(item);
            }else
            {
                SMSOperateUtil.HAS_NEW = true;
                SMSOperateUtil.item = item;
                MainApplication.clearUI();
                XWDataCenter.XWMsghandle.sendEmptyMessage(47);
            }
        }
    };

    /**
     * Synchronized and removes the previous observer first, so only one SMS observer is registered
     * at a time. notifyForDescendants is true, so changes under SMS.CONTENT_URI also notify it.
     */
    public synchronized void addSMSObserver() {
       try {
           // Register sms listener
           final ContentResolver resolver = getContentResolver();
           if (mSMSObserver != null) {
               //先移除监听，防止重复监听
               removeSMSObserver();
           }
           mSMSObserver = new SmsReceiver(resolver, handler, "");
           resolver.registerContentObserver(SMS.CONTENT_URI, true,
                   mSMSObserver);
       }catch (Exception ex)
       {
           ex.printStackTrace();
       }
    }

    /**
     * Does nothing when no observer is registered; nulling the field lets addSMSObserver register
     * a fresh one.
     */
    public  void removeSMSObserver()
    {
        try {
            if (mSMSObserver != null)
            {
                final ContentResolver resolver = getContentResolver();
                resolver.unregisterContentObserver(mSMSObserver);
                mSMSObserver = null;
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Idle means no call, no recording, no wave playback, more than 20 s since speech recognition
     * began, no TTS, no message or media playback, no navigation speech and no light screen. Any
     * exception, such as a null data center, returns false.
     */
    public boolean isVoiceServiceIdle()
    {
        boolean bRet=false;
        try {
             bRet = !isCalling && !(XWDataCenter.xwDC.xwAudioRecord != null && XWDataCenter.xwDC.xwAudioRecord.isRecording)
                    && !XWDataCenter.xwDC.XWPlayWaveBufferPlaying()
                    && ((System.currentTimeMillis() - SpeechRecogUtil.begin) > (20 * 1000))
                    && !SpeekUtil.getInstance(MainApplication.getInstance()).isSpeaking()
                    && !MessageBoardAct.isInPlayMsg()
                    && !MediaPlayerUtil.bIsMediaPlaying()
                    && !BNDemoMainActivity.isNaviSpeaking()
                    && !BaseActivity.bIsLightShowing;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bRet;
    }


    /**
     * Stops every voice output and input source in turn, each guarded by its own null or running
     * check where needed.
     */
    public void stopCurrentVoiceOper()
    {
        try {
            if (XWDataCenter.xwDC.xwAudioRecord != null)
                XWDataCenter.xwDC.xwAudioRecord.stopAudioRecord();
            // A nonzero iRunFlag marks the playback thread as running.
            if (XWDataCenter.xwDC.playthread != null && XWDataCenter.xwDC.playthread.iRunFlag != 0)
                XWDataCenter.xwDC.playthread.stopThread();
            SpeechRecogUtil.getInstance(MainApplication.getInstance()).stopAudio();
            SpeekUtil.getInstance(MainApplication.getInstance()).stop();
            MediaPlayerUtil.stop();
            WakeUtil.getInstance().stopListener();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stops recognition and speech, plays a ding, and answers the call only after the ding
     * finishes. Any Throwable from the telephony answer falls back to the headset-hook method.
     */
    public void autoAnswerPhone() {
        try {
            SpeechRecogUtil.getInstance(this).stopAudio();
            SpeekUtil.getInstance(this).stop(); // 第一步停止播放

            MediaPlayerUtil.play(this, R.raw.ding, new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try {
                        answerPhoneAidl(MainApplication.getInstance());
                    } catch (Throwable e) {
                        try {
                            e.printStackTrace();
                            Log.e("AutoAnswer", "Error trying to answer using telephony service.  Falling back to headset.");
                            answerPhoneHeadsethook(MainApplication.getInstance());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }, false);
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Uses reflection on the hidden getITelephony method of the TelephonyManager's runtime class
     * to reach the telephony binder. It silences the ringer before answering, and any failure
     * propagates so the caller can fall back.
     */
    private void answerPhoneAidl(Context context) throws Exception {
        // Set up communication with the telephony service
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        Class c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm);

        //Answer the incoming call.
        telephonyService.silenceRinger();
        telephonyService.answerRingingCall();
    }

    /**
     * First tries a shell input keyevent for the headset hook. Only if starting that command
     * throws IOException does it send down and up media-button broadcasts, restricted to receivers
     * holding CALL_PRIVILEGED.
     */
    private void answerPhoneHeadsethook(Context context) {
        try {
            // Simulate a press of the headset button via the input command
            Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        } catch (IOException e) {
            // Simulate a press of the headset button to pick up the call
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
            context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
        }
    }

    /**
     * Sets the flag before rejecting, so the IDLE branch that follows skips the automatic
     * call-back.
     */
    public void voiceHangUpCall()
    {
        bVoiceHangUp=true;
        RefuseCall();
    }

    /**
     * Acts only while ringing: it stops voice output, plays a ding, then ends the call from the
     * completion callback.
     */
    public void RefuseCall() // 拒绝接听
    {
        if (phone_state == TelephonyManager.CALL_STATE_RINGING) {
            try {
                SpeechRecogUtil.getInstance(this).stopAudio();
                SpeekUtil.getInstance(this).stop(); // 第一步停止播放

                MediaPlayerUtil.play(this, R.raw.ding, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        try {
                            doRefuseCall();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, false);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Checks the state again because the ding plays between RefuseCall and here, and the call may
     * have been answered or ended meanwhile. It first tries reflection, then falls back to
     * TelecomManager.endCall.
     */
    private void doRefuseCall()
    {
        if(phone_state==TelephonyManager.CALL_STATE_RINGING) {
            try {

                TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(mTelephonyManager, (Object[]) null);
                iTelephony.endCall();

            } catch (Throwable e) {
                e.printStackTrace();
                ((android.telecom.TelecomManager) getSystemService(TELECOM_SERVICE)).endCall(); // API 28起ITelephony已没有endCall
            }
        }
    }
    private LocationManager lm = null;
    /**
     * Time of the last InitGPS call, in milliseconds.
     */
    public long lLastStartGPS = 0;
    /**
     * Set by InitGPS even when the GPS provider is disabled and no request is made; cleared by
     * stopGPS.
     */
    public boolean bIsGPSStarted = false;
    public long lLastGPSGotTime = 0;
    public double fLongitude = 0;
    public double fLatitude = 0;
    /**
     * Updated only when the fix reports a positive altitude, so a zero or negative reading keeps
     * the last value.
     */
    public int lCurrentAltitude = 0;
    /**
     * Last position accepted by the server in postDistance; distances are measured from here.
     */
    public double gpsLat=0,gpsLng=0;
    /**
     * Last position that moved more than 20 m; gpsDirection is the bearing from it to the next
     * such position.
     */
    private double gpsLastlat=0, gpsLastlon=0;
    public float gpsDirection=0;

    /**
     * Position of the last reverse-geocode lookup; a new lookup runs after moving more than 100 m
     * from it.
     */
    private double gpsLastChangeAddresslat=0, gpsLastChangeAddresslon=0;


    /**
     * Stops any earlier request, then asks for GPS updates at max(TIME_ALARM, 20 000) ms with no
     * minimum distance, only when the GPS provider is enabled.
     */
    public void InitGPS() {
        if (bIsGPSStarted)
            stopGPS();

        lLastStartGPS = System.currentTimeMillis();
        bIsGPSStarted = true;

        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(lm!=null) {
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(MainApplication.TIME_ALARM, (long) 20 * 1000), 0, locationListener); // 查找GPS信息
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Removes the listener and clears the started flag; exceptions are only printed.
     */
    public void stopGPS() {
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(locationListener);
            bIsGPSStarted = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private AsyncTask<Object, Object, Object> transgpsAsyncTask = null;
    /**
     * Each fix stops GPS before doing anything else, so one InitGPS call yields a single fix and
     * another InitGPS is needed for the next.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try
            {
                stopGPS();
                if (location != null)
                {
                    double lat=location.getLatitude();
                    double lng=location.getLongitude();
                    // Zero coordinates are treated as no fix and skipped for direction tracking.
                    if(lat!=0&&lng!=0)
                    {
                        // The first fix is measured from (0,0), which is far more than 20 m away,
                        // so it is stored, but no direction is computed because the last position
                        // was zero.
                        double distance=DistanceUtil.getDistance(new LatLng(gpsLastlat,gpsLastlon),new LatLng(lat,lng));
                        if(distance>20)
                        {
                            if(gpsLastlat!=0&&gpsLastlon!=0) {
                                JWD A = new JWD(gpsLastlon, gpsLastlat);
                                JWD B = new JWD(lng, lat);
                                gpsDirection=(float)JWD.angle(A,B);
                            }
                            gpsLastlon=lng;
                            gpsLastlat=lat;
                        }
                    }
                    String sINfo = "gps 经度：" + location.getLongitude() + " 纬度:" + location.getLatitude() + " 海拔:" + location.getAltitude() + "方向:" + location.getBearing();
                    Log.e("XIM", sINfo);
                    // Casting to int drops the fraction, so 35.8 m becomes 35.
                    if(location.getAltitude()>0)
                        lCurrentAltitude = (int) location.getAltitude();

                    lLastGPSGotTime=System.currentTimeMillis();
                    fLongitude=location.getLongitude();
                    fLatitude=location.getLatitude();
                    // At most one conversion task runs at a time. A fix arriving while one runs
                    // only updates fLongitude/fLatitude, which the background step reads when it
                    // starts, not when the task is built.
                    if(transgpsAsyncTask==null) {
                        transgpsAsyncTask = new AsyncTask<Object, Object, Object>() {
                            MLocation loc=new MLocation();
                            boolean bAdressTransformOK=false;
                            @Override
                            protected Object doInBackground(Object... arg0) {
                                try {
                                    loc.Longitude=fLongitude;
                                    loc.Latitude=fLatitude;
                                    // Converts loc in place to the map SDK's coordinate system;
                                    // the result says whether that worked.
                                    bAdressTransformOK= LocalAnalyzeUtil.Gps2BaiDu(loc,false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                try {
                                    if(bAdressTransformOK)
                                    {
                                        XWDataCenter.dLatitude=loc.Latitude;
                                        XWDataCenter.dLongitude=loc.Longitude;
                                        // The first conversion is compared with (0,0), so it
                                        // always triggers a lookup. After that a lookup and a
                                        // distance post follow only after more than 100 m of
                                        // movement.
                                        if(DistanceUtil.getDistance(new LatLng(gpsLastChangeAddresslat,gpsLastChangeAddresslon),new LatLng(loc.Latitude,loc.Longitude))>100) {
                                            MainApplication.getInstance().doSearch(loc.Longitude, loc.Latitude);
                                            MainApplication.getInstance().gpsLastChangeAddresslon = loc.Longitude;
                                            MainApplication.getInstance().gpsLastChangeAddresslat = loc.Latitude;
                                            postDistance(loc.Latitude, loc.Longitude);
                                        }
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Cleared in onPostExecute on the main thread, which lets the next
                                // fix start a new conversion.
                                transgpsAsyncTask=null;
                            }
                        }.execute("");
                    }
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.i("XIM", "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i("XIM", "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i("XIM", "当前GPS状态为暂停服务状态");
                    break;
            }

        }
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Reports distance travelled to the server. The first call stores a baseline. Later calls
     * under 100 m are ignored. For example, moving 250 m 60 s after the baseline sends
     * distance=250 and time=60. The baseline moves only when the reply contains "ok", so a failed
     * post is folded into the next one.
     */
    public void postDistance(final double lat,final double lng) {
        final long thistime=System.currentTimeMillis();
        if(lat==0 || lng==0) return;
        if (gpsLat == 0 || gpsLng == 0) {
            gpsLat = lat;
            gpsLng = lng;
            gpsTime=System.currentTimeMillis();
            return;
        }
        double distance = DistanceUtil.getDistance(new LatLng(gpsLat,gpsLng), new LatLng(lat,lng));
        if (distance < 100) return;//距离小于100米忽略
        // Falls back to 20 s when gpsTime is 0; seconds are truncated, so 1999 ms counts as 1.
        int time = gpsTime != 0 ? (int) ((System.currentTimeMillis() - gpsTime) / 1000) : 20;
        // A move within the same second gives time 0 and is not sent; a NaN distance also stops
        // here.
        if (!(distance > 0) || time <= 0) return;
        if (XWDataCenter.xwDC == null) return;
        if (PersistenceDataUtil.getCurAccount() == null) return;
        final String name = PersistenceDataUtil.getCurAccount();
        try {
            // The account name is URL-encoded in GBK, so the server must decode it with that
            // charset.
            final String httpUrl = Http.getDisPostUrl() + "?username=" + URLEncoder.encode(name, "gbk") + "&pwd=" + XWDataCenter.getWEBAccessPassword() + "&distance=" + distance + "&time=" + time;
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... arg0) {
                    return NetTaskUtil.getDataTaskSync(httpUrl);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    try {
                        Log.e("MainApplication", "result:" + result);
                        // Matches "ok" in any letter case anywhere in the reply.
                        if (result != null && result.toLowerCase().contains("ok")) {
                            gpsLat = lat;
                            gpsLng = lng;
                            gpsTime=thistime;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocode callback. It fills the shared mLocation, persists it, updates the data
     * center's coordinates and address, then sends message 21. Error results are ignored.
     */
    private class MySearchListener implements  OnGetGeoCoderResultListener{

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

            } else {
                try
                {
                    MLocation mlocation=MainApplication.getInstance().mLocation;
                    mlocation.Latitude=result.getLocation().latitude;
                    mlocation.Longitude=result.getLocation().longitude;
                    mlocation.type="GPS";
                    mlocation.time=System.currentTimeMillis();
                    // Falls back to the last known city when the result has none; only a non-empty
                    // city replaces the shared city value.
                    if(result.getAddressDetail()!=null&&result.getAddressDetail().city!=null&&result.getAddressDetail().city.length()>0)
                        mlocation.City=result.getAddressDetail().city;
                    else
                        mlocation.City=""+ MyLocationListenner.City;
                    mlocation.Region="";
                    mlocation.Street=""+result.getAddress();
                    mlocation.Address=""+result.getAddress();
                    if(mlocation.City.length()>0)
                        MyLocationListenner.City=mlocation.City;
                    try
                    {
                        PersistenceDataUtil.setLocation(mlocation);
                    }catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    if(XWDataCenter.xwDC!=null)
                    {
                        XWDataCenter.dLatitude=mlocation.Latitude;
                        XWDataCenter.dLongitude=mlocation.Longitude;
                        // The stored address has the form address,{city}.
                        XWDataCenter.sAdderss=mlocation.Address+",{"+ MyLocationListenner.City+"}";
                    }
                    XWDataCenter.XWMsghandle.sendEmptyMessage(21);

                }catch (Exception ex3)
                {
                    ex3.printStackTrace();
                }

            }
        }
    }

    private MySearchListener BaiDuAddressTransCallback = new MySearchListener();
    /**
     * Creates a new GeoCoder for each lookup; LatLng takes latitude first, so the arguments are
     * swapped from this method's longitude-then-latitude order.
     */
    void doSearch(double fLon, double fLat) {
        try {
            GeoCoder mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(BaiDuAddressTransCallback);
            LatLng ptCenter = new LatLng(fLat, fLon);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers MediaButtonReceiver for media-button events, which covers headset and Bluetooth
     * buttons; StopBlueTooth unregisters the same component.
     */
    public void StartBlueTooth()
    {
        Log.e("MainApplication", "startBlueTooth");
        try {
           AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ComponentName mbCN=new ComponentName(this.getPackageName(),MediaButtonReceiver.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mbCN);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
     }
    public void StopBlueTooth()
    {
        try {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ComponentName mbCN=new ComponentName(this.getPackageName(),MediaButtonReceiver.class.getName());
            mAudioManager.unregisterMediaButtonEventReceiver(mbCN);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
     }

    /**
     * Counts as connected when either A2DP or SCO audio routing is on; false if the check throws.
     */
    public boolean bIsBluetoothConnected()
    {
        boolean bIsConnected=false;
        try {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn())
                bIsConnected = true;
            else
                bIsConnected = false;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log.v("XIM", "bIsBluetoothConnected :" +bIsConnected);
        return bIsConnected;
    }
    /**
     * -1 means nothing is saved; otherwise these hold the ring volume and ringer mode from before
     * muting.
     */
    private int ringVolume = -1;
    private int ringMode = -1;
    /**
     * Muting saves the current ring volume and mode only when nothing is saved, so repeated mutes
     * keep the original values. Unmuting restores them only when saved; for example volume 5 in
     * normal mode goes to 0 and silent, then back to normal and 5.
     */
    public void setRingerMute(boolean mute){
        AudioManager am = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if(mute){
            if(ringVolume==-1){
                ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
                ringMode = am.getRingerMode();
                am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }else{
            if(ringVolume>-1){
                am.setRingerMode(ringMode);
                am.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
                ringVolume = -1;
                ringMode = -1;
            }
        }
    }

    /**
     * Raises media volume to the maximum when it is below half; with a maximum of 15 the threshold
     * is 15 / 2 = 7, so 6 becomes 15 and 7 stays. The speakerphone is switched on only with no
     * Bluetooth audio and no call.
     */
    public void adjustSpeakerOut()
    {
        try {
            AudioManager am = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int systemMediaVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (systemMediaVolume < am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2)
                am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            if (!bIsBluetoothConnected()&&!isCalling) {
                try {am.setSpeakerphoneOn(true);}catch (Exception ex1){ex1.printStackTrace();}
                Log.v("XIM", "Forbid play volume to max");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LocationManagerProxy mGaoDeLocationManagerProxy=null;
    /**
     * Receives the network location updates requested by initGaoDePosition.
     */
    private GaoDeNetLocationListener mGaoDeLocationListner=new GaoDeNetLocationListener();
    /**
     * 初始化AMap对象
     */
    public synchronized void initGaoDePosition()
    {
        try
        {
            mGaoDeLocationManagerProxy = LocationManagerProxy.getInstance(this);
            // GPS is disabled here, so these updates come from the network provider, every 60 s or
            // after 15 m of movement.
            mGaoDeLocationManagerProxy.setGpsEnable(false);
            mGaoDeLocationManagerProxy.requestLocationData(
                    "lbs", 60 * 1000, 15, mGaoDeLocationListner);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 停止高德定位
     */
    public synchronized void StopGaoDePosition() {
        // If positioning was never started, the proxy is null and the resulting exception is only
        // printed.
        try {
            mGaoDeLocationManagerProxy.removeUpdates(mGaoDeLocationListner);
            mGaoDeLocationManagerProxy.destroy();
            mGaoDeLocationManagerProxy=null;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * When no floating action or speech, pending SMS or call type 1 or 2 is active, it starts
     * wake-word listening if wake is enabled, the UI is in front, the light screen is off and
     * voice is idle; otherwise it stops it. If any of the first group is active, the listener is
     * left as it is.
     */
    public synchronized void controlWakeup()
    {
        Log.e("XIM", "controlWakeup()");
        if(!FloatWindowSmallView.FLOAT_ACTION
                &&!FloatWindowSmallView.FLOAT_SPEEK
                &&!SMSOperateUtil.HAS_NEW
                &&CallOperateUtil.TYPE!=1
                &&CallOperateUtil.TYPE!=2
                )
        {
           if(PersistenceDataUtil.isWake(MainApplication.getInstance())
                    &&UIManager.isFront()
                    &&!LightActivity.bIsLightShowing
                    &&MainApplication.getInstance().isVoiceServiceIdle()
                    )
                  WakeUtil.getInstance().startListener();
            else
                WakeUtil.getInstance().stopListener();

        }
    }

    public void addNavigationAct(LightActivity act)
    {
        navigationActList.add(act);
    }

    public void removeNavigationAct(LightActivity act)
    {
        navigationActList.remove(act);
    }

    /**
     * Finishes every tracked activity that isn't already finishing, then empties the list.
     */
    public void clearNavigationAct()
    {
        for (BaseActivity act:navigationActList)
        {
            if(act!=null&&!act.isFinishing())
            {
                Log.e("MainApplication", "clear old:" + act.getLocalClassName());
                act.finish();
            }
        }
        navigationActList.clear();
    }
    /**
     * Defaults to true until setLauncherVoice changes it.
     */
    private boolean launcherVoice=true;

    public boolean isLauncherVoice() {
        return launcherVoice;
    }

    public void setLauncherVoice(boolean launcherVoice) {
        this.launcherVoice = launcherVoice;
    }

    private String strRouteInfo=null;

    public String getStrRountInfo() {
        return strRouteInfo;
    }

    public void setStrRouteInfo(String str) {
        this.strRouteInfo=str;
    }
    public PowerManager.WakeLock mWakelock=null;

    /**
     * Releases any held lock first, so at most one partial wake lock is held; it keeps the CPU
     * running while the screen is off. Failures are ignored.
     */
    public synchronized void setupWakeLock() {
        releaseWakeLock();
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"talvevan.android.XWServices");
            mWakelock.acquire();
        } catch (Exception ex) {
        }
    }
    /**
     * Nulls the field after release, so a second call does nothing.
     */
    public synchronized void releaseWakeLock() {
        try {
            if (mWakelock != null) {
                mWakelock.release();
                mWakelock = null;
            }
        } catch (Exception ex) {
        }
    }
}
