/*
 * Shows a voice prompt screen that speaks a short cue, then runs speech recognition and returns
 * the first non-blank recognised phrase to the caller as the "data" extra with RESULT_OK. Playback
 * and recognition run one after another through listener callbacks: the recognition starts only
 * from the playback listener's stop(). If XWDataCenter.timeStartXWHelper lies less than a minute
 * in the past, the screen instead speaks a busy message and closes with no result. Init runs both
 * on creation and on every new intent, so each launch of an existing instance replays the prompt.
 */
package talvevan.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zenvinex.act.LightActivity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.util.Util;

import ydx.android.R;

public class VoiceInputUI extends LightActivity {

    /**
     * Public and static, so it is shared by all instances; onCreate overwrites it and uses it only
     * to log how long creation took.
     */
    public static long startTime;

    private void InitView() {
        title = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // Both shared instances are obtained with the application context before Init uses them,
        // not with this activity.
        SpeekUtil.getInstance(MainApplication.getInstance());
        SpeechRecogUtil.getInstance(MainApplication.getInstance());
        Init();
        // Elapsed milliseconds times 0.001 logs seconds, e.g. 250 ms logs 0.25.
        Log.e("navigationAct","take time:" +  (System.currentTimeMillis() - startTime) * 0.001);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Init();
    }

    @SuppressLint("NewApi")
    private void Init() {
    	System.out.println("启动语音主页111111111111");
        // Busy window example: a helper start 30000 ms ago gives 30000 < 60000, so the busy
        // message plays and the prompt is skipped; at 60000 ms or more the normal path runs.
        if ((System.currentTimeMillis() - (XWDataCenter.timeStartXWHelper)) < 60000) {
            SpeekUtil.getInstance(MainApplication.getInstance())
                    .play("系统繁忙，请稍后重试", new SpeekStateListener() {
                        @Override
                        public void stop(boolean isError) {
                            showPlayLogo(false);
                            // finish() runs only when the busy message stops playing, so the
                            // screen stays up while it is spoken.
                            finish();
                        }

                        @Override
                        public void start() {
                            showPlayLogo(true);
                        }
                    });
            // Skips the volume, view and recognition setup below, so in this branch the title view
            // is never bound.
            return;
        }
        Util.setVolum();
        InitView();
        // Stops whatever voice operation is running before the prompt plays, so the two do not
        // overlap.
        MainApplication.getInstance().stopCurrentVoiceOper();
        System.out.println("启动语音主页2222222222222");
        final String sSpeak = "请说";
        title.setText("请大声说出您的需求");
        SpeekUtil.getInstance(MainApplication.getInstance()).play(
                sSpeak, new SpeekStateListener() {
                    @Override
                    public void stop(boolean isError) {
                        showPlayLogo(false);
                        // If the activity began closing during the prompt, e.g. the user pressed
                        // back, recognition is not started.
                        if (!mSelfAct.isFinishing()) {
                            showRecogLogo(true);
                            SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(
                                    new SpeechRecogUtil.RecogListener() {
                                        @Override
                                        public void stop(final ArrayList<String> datas) {
                                            showRecogLogo(false);
                                            if (!mSelfAct.isFinishing()) {
                                                // A null or empty list, or a null or empty first
                                                // entry, closes the screen without calling
                                                // setResult.
                                                if (datas == null || datas.size() == 0
                                                        || datas.get(0) == null || datas.get(0).length() == 0)
                                                    mSelfAct.finish();
                                                else if (datas.size() > 0)
                                                    for (String msg : datas) {
                                                        // Blank candidates are skipped; for ["  ", "open map
                                                        // "] the second is returned untrimmed as "open map
                                                        // ".
                                                        if (msg == null || msg.trim().length() <= 0) {
                                                            continue;
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.putExtra("data", msg);
                                                        // The result must be set before finish() for the
                                                        // caller to receive it.
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                        break;
                                                    }
                                                else
                                                    finish();
                                            }

                                        }

                                    });

                        }
                    }

                    @Override
                    public void start() {
                        showPlayLogo(true);
                    }
                });
    }
}
