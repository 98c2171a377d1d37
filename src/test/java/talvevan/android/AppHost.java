package talvevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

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
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    /** Intents the app started that name no class of its own (a call, the system settings...). */
    public final List<Intent> actions = new ArrayList<>();
    /** Each screen started from another: its caller and the intent, to hand a result back when it finishes. */
    private final Map<Activity, Object[]> callers = new java.util.HashMap<>();

    public AppHost() throws Exception {
        server = XimTestServer.start(app);
        ShadowAlarmManager.setAutoSchedule(true);   // alarms go off as app time passes
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        trail.add(cls.getSimpleName());
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
        ActivityController<? extends Activity> below = topScreen();
        if (below != null && paused.add(below)) below.pause();   // the screen it covers, as a phone pauses it
        screens.add(ctl);
        ctl.setup();
        return ctl.get();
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

    @SuppressWarnings("unchecked")
    private void follow() throws Exception {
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
            if (next.getComponent() != null) callers.put(start(next), new Object[] {caller, next});
            else actions.add(next);
        }
        for (ActivityController<? extends Activity> ctl : new ArrayList<>(screens)) {
            if (ctl.get().isFinishing() && !ctl.get().isDestroyed()) {
                if (!paused.remove(ctl)) ctl.pause();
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
                        if (below.get() == from[0] && !paused.remove(below)) below.pause().resume();
                        else if (below.get() == from[0]) below.resume();
                    }
                }
            }
        }
        ActivityController<? extends Activity> top = topScreen();
        if (top != null && paused.remove(top)) top.resume();   // uncovered again
    }
}
