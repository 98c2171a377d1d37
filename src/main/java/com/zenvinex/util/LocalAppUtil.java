/*
 * Provides app-level helpers that run on the main application context: a check of whether this
 * process is ranked as background, a launcher for an explicit activity component, and a
 * voice-driven app opener. The opener looks an app up by name on a worker thread. Back on the main
 * thread it either announces the app through the speech helper and launches it once speech ends,
 * or posts a close command to the robot display when no app was found or the light flag is off.
 */
package com.zenvinex.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.BaseActivity;
import talvevan.android.act.MainApplication;
import talvevan.android.util.LocalAnalyzeUtil;

public class LocalAppUtil {

    /**
     * 判断应用是否在后台
     */
    public static boolean isAPPBackground(Context context) {
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // Only the entry whose process name equals this package is inspected, and the loop stops
        // there, so the result is true only when that entry's importance is exactly
        // IMPORTANCE_BACKGROUND; any other level, or no matching entry, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    isBackground = true;
                }
                break;
            }
        }
        return isBackground;
    }

    /**
     * Builds an explicit intent for the given package and class; NEW_TASK is required because the
     * activity is started from the application context rather than from an activity.
     */
    public static void openAPP(String pkg, String cls) {
        ComponentName componet = new ComponentName(pkg, cls);
        Intent intent = new Intent();
        intent.setComponent(componet);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(intent);
    }

    public static void searchAPP(final String appName) {
        new AsyncTask<Object, Object, Object>() {
            ResolveInfo info = null;

            @Override
            protected Object doInBackground(Object... params) {
                // The lookup runs off the main thread and is kept in the task's field so that
                // onPostExecute, which runs on the main thread, can read it.
                info = LocalAnalyzeUtil.getAppInfo(MainApplication.getInstance(), appName);
                return null;
            }

            protected void onPostExecute(Object result) {
                if (BaseActivity.bIsLightShowing && info != null) {
                    final String pkg = info.activityInfo.packageName;
                    final String cls = info.activityInfo.name;
                    // The spoken label is loaded through the package manager and upper-cased
                    // before being appended to the announcement.
                    String text = "正在为您打开应用" + info.loadLabel(MainApplication.getInstance().getPackageManager()).toString().toUpperCase();
                    SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {
                        @Override
                        public void start() {
                            RobotUtil.postCommand(RobotUtil.CMD_ANIM_SPEEK);
                        }

                        @Override
                        public void stop(boolean canceled) {
                            // stop is called whether or not speech was cancelled, so the app opens
                            // either way; for the music app, message 43 is also queued after 2000
                            // ms.
                            openAPP(pkg, cls);
                            if (appName.equals("音乐")) {
                                XWDataCenter.XWMsghandle.sendEmptyMessageDelayed(43, 2000);
                            }
                        }
                    });
                } else {
                    RobotUtil.postCommand(RobotUtil.CMD_CLOSE);
                }
            }
        }.execute("");
    }

}
