package talvevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import talvevan.android.act.MainApplication;
import talvevan.android.service.XWServices;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import xim.XimClient;
import xim.XimNode;
import xim.XimServer;

/**
 * Runs the app on Robolectric the way a phone would: the stand-in servers on this machine, the launcher started
 * from the manifest, every Activity and Service the app starts brought up in turn, finished screens closed, and
 * the main looper run while the network threads deliver. For tests and LaunchApp.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final XimServer server;
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    public final List<String> trail = new ArrayList<>();
    /** Intents the app started that name no class of its own (a call, the system settings, another app...). */
    public final List<Intent> actions = new ArrayList<>();
    /** Each screen started from another: its caller and the intent, to hand a result back when it finishes. */
    private final Map<Activity, Object[]> callers = new java.util.HashMap<>();
    private final Map<PendingIntent, Long> alarmsFired = new HashMap<>();

    public AppHost() throws Exception {
        XWDataCenter.xwDC = MainApplication.xwDC = null;   // one data centre per Application, as at a start
        server = XimTestServer.start(app);
        // on mobile data behind the JVM's HTTP proxy (android.net.Proxy's default host), which the app's Apache
        // client takes there (talvevan.android.lbs.NetworkControl); the shadow's network info has no type name of its own
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
    }

    /** Starts the manifest's launcher activity, as the home screen does. Frames wait for this host's clock:
     *  HomeMapUI's endless animation must not run app time away. */
    public Activity launch() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        trail.add(cls.getSimpleName());
        pauseTop();
        away.clear();
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        screens.add(ctl);
        ctl.setup();
        return ctl.get();
    }

    private final java.util.Set<Activity> paused = new java.util.HashSet<>();

    /** The screen below a newly started one pauses, as on a phone (a screen stops its animations there). */
    private void pauseTop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctl = screens.get(i);
            if (!ctl.get().isFinishing()) {
                if (paused.add(ctl.get())) ctl.pause();
                return;
            }
        }
    }

    /** The screen on top (the last one started that has not finished). */
    public Activity top() {
        ActivityController<? extends Activity> ctl = topScreen();
        return ctl == null ? null : ctl.get();
    }

    private ActivityController<? extends Activity> topScreen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) return screens.get(i);
        }
        return null;
    }

    /** Lets {@code millis} of app time pass in small steps, starting what the app starts on the way. */
    public void run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            follow();
        }
    }

    /** Runs until the top screen is of the given class, or the time is up; returns the top screen. */
    public Activity runUntil(Class<? extends Activity> cls, long millis) throws Exception {
        for (long t = 0; t < millis && !cls.isInstance(top()); t += 100) run(100);
        return top();
    }

    /** Runs until the condition holds, or the time is up; returns the condition. */
    public boolean runUntilTrue(Callable<Boolean> done, long millis) throws Exception {
        for (long t = 0; t < millis && !done.call(); t += 100) run(100);
        return done.call();
    }

    /** Sends the alarms that have come due (a repeating one once per interval). */
    private void alarms() throws Exception {
        long now = SystemClock.elapsedRealtime();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation == null) continue;
            Long last = alarmsFired.get(a.operation);
            if (last != null && a.interval <= 0) continue;
            if ((last == null ? a.triggerAtTime : last + a.interval) <= now) {
                alarmsFired.put(a.operation, now);
                a.operation.send();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
        alarms();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            ServiceController<? extends Service> ctl = services.get(cls);
            if (ctl == null) {
                ctl = Robolectric.buildService(cls, next).create();
                services.put(cls, ctl);
            }
            ctl.withIntent(next).startCommand(0, 1);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = top();
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                callers.put(start(next), new Object[] {caller, next});
            }
            else actions.add(next);
        }
        for (ActivityController<? extends Activity> ctl : new ArrayList<>(screens)) {
            if (ctl.get().isFinishing() && !ctl.get().isDestroyed()) {
                if (!paused.remove(ctl.get())) ctl.pause();
                ctl.stop().destroy();
                Object[] from = callers.remove(ctl.get());
                if (from != null && from[0] != null && !((Activity) from[0]).isFinishing()) {
                    try {   // started for a result: the caller gets it, as on a phone
                        shadowOf((Activity) from[0]).receiveResult((Intent) from[1],
                                shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started with startActivity: nothing to hand back
                    }
                    for (ActivityController<? extends Activity> below : screens) {   // the caller comes back to front
                        if (below.get() != from[0]) continue;
                        if (!paused.remove(below.get())) below.pause();
                        below.resume();
                    }
                }
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {   // the screen now on top resumes
            ActivityController<? extends Activity> ctl = screens.get(i);
            if (!ctl.get().isFinishing()) {
                if (!away.contains(ctl.get()) && paused.remove(ctl.get())) ctl.resume();
                break;
            }
        }
    }

    /** Logs in with the saved account as the app's start does (XWServices' "login") and waits for the server's
     *  answer, without starting the screens the app asks for meanwhile. */
    public void login(String user, String pass) throws Exception {
        UriConfig.url = "127.0.0.1";
        XWDataCenter.xwDC = null;   // one per Application, as at a start
        MainApplication.getInstance().lazyInitXWDC();
        XWDataCenter.xwDC.getSystemInfo();
        DBManager.initDB();
        PersistenceDataUtil.saveLoginUser(user.getBytes(), pass.getBytes(), 0);
        app.startService(new Intent(app, XWServices.class).setAction("login"));
        run(100);
        for (int i = 0; i < 200 && (XWDataCenter.xwDC.iServerConnectStatus != 1
                || XWDataCenter.getWEBAccessPassword().isEmpty()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        if (XWDataCenter.getWEBAccessPassword().isEmpty()) throw new AssertionError("not logged in as " + user);
    }

    /** App time passes while the network threads get real time to answer. */
    public void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            run(100);
            Thread.sleep(50);
        }
    }

    private final java.util.Set<Activity> away = new java.util.HashSet<>();

    /** The driver switches to another app (the Home key): the top screen pauses and stops, and stays so until the
     *  app starts a screen again. */
    public void home() {
        ActivityController<? extends Activity> ctl = topScreen();
        if (paused.add(ctl.get())) ctl.pause();
        ctl.stop();
        away.add(ctl.get());
    }

    /** Another user's client of the stand-in message server, logged in from this machine. What it hears is added
     *  to {@code heard} a line each: "login:code", "presence:login", "from:text", "boardType:from:content",
     *  "sysType:login", "ANSWER:login" / "HANGUP:login" (a net call). */
    public static XimClient otherUser(XimServer server, String login, String pass, final List<String> heard) {
        XimClient other = new XimClient(new XimClient.Listener() {
            public void onLogin(int code, XimNode self, String token) { heard.add("login:" + code); }
            public void onFriends(List<XimNode> nodes) { }
            public void onPresence(XimNode node) { heard.add("presence:" + node.login); }
            public void onText(XimNode from, String content, String time) { heard.add(from.login + ":" + content); }
            public void onFile(XimNode from, String path, String time) { }
            public void onBoard(String type, String group, String from, String sign, String lon, String lat,
                    String time, String content) { heard.add("board" + type + ":" + from + ":" + content); }
            public void onSystem(int msgType, XimNode node) { heard.add("sys" + msgType + ":" + node.login); }
            public void onNear(XimNode node) { }
            public void onNode(XimNode node) { }
            public void onCall(String event, String from) { heard.add(event + ":" + from); }
            public void onDisconnect() { }
        }, new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), login));
        other.login("127.0.0.1", server.imPort(), login, pass, "");
        return other;
    }

    /** A later start, as the driver makes it (the guide seen, the account saved by an earlier login): from the
     *  launcher to the home map, logged in. */
    public HomeMapUI launchLoggedIn(String user, String pass) throws Exception {
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putInt("vercode", MainApplication.getVerCode(app)).commit();
        PersistenceDataUtil.saveLoginUser(user.getBytes(), pass.getBytes(), 0);
        launch();
        HomeMapUI home = (HomeMapUI) runUntil(HomeMapUI.class, 10000);
        for (int i = 0; i < 200 && !(XWDataCenter.isServConnect() && !XWDataCenter.getWEBAccessPassword().isEmpty()); i++) {
            Thread.sleep(50);   // the network threads need real time
            run(100);
        }
        if (!XWDataCenter.isServConnect()) throw new AssertionError("not logged in as " + user);
        return home;
    }

    /** What the app said last through the platform's text-to-speech (null before it has spoken). */
    public static String said() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        return tts == null ? null : tts.getLastSpokenText();
    }

    /** Waits up to 15 s of real time until the condition holds, app time passing at the network's pace. */
    public boolean await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            if (done.call()) return true;
            run(50);
            Thread.sleep(45);
        }
        return done.call();
    }

    /** One of the phone's own stores (content://sms, the contacts...): every query answers its rows, in the
     *  columns given, else in those asked for. */
    public static class Store extends ContentProvider {
        String[] columns;
        final List<Object[]> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns != null ? columns : projection);
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts a store under that authority, holding these rows. */
    public static void store(String authority, String[] columns, Object[]... rows) {
        Store store = Robolectric.buildContentProvider(Store.class).create(authority).get();
        store.columns = columns;
        store.rows.addAll(java.util.Arrays.asList(rows));
    }
}
