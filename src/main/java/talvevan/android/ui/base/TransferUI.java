/*
 * Short-lived activity that wakes and unlocks the screen, waits, and then opens HomeMapUI for two
 * intent actions before it closes itself. doWork always leads to a message sent through mHandler
 * 1200 ms later. If ScreenReceiver.uLastScreenOff is positive, a background thread first polls
 * until it is not. The message then runs handleIntent on the main thread.
 */
package talvevan.android.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.zenvinex.receiver.ScreenReceiver;

import talvevan.android.ui.HomeMapUI;

public class TransferUI extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.e("transfer","onCreate");
        super.onCreate(savedInstanceState);
        // Lets the window appear over the lock screen, dismiss the keyguard, turn the screen on
        // and keep it on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        doWork();
    }
    @Override
    protected void onResume() {
        Log.e("transfer","onResume");
        super.onResume();
    }
    private void doWork() {
        if (ScreenReceiver.uLastScreenOff > 0)
        {
            Log.e("Transfer","ScreenReceiver.uLastScreenOff>0");
            checkScreenOn();
        }
        else
        {
            Log.e("Transfer","checkScreenOn");
            mHandler.sendEmptyMessageDelayed(1, 1200);
        }
    }
    /**
     * Built on the main thread when the activity is constructed, so message 1 runs handleIntent
     * there, even when the polling thread sends it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                handleIntent();
            }
        }
    };
    private void checkScreenOn()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Polls every 100 ms with no timeout; only a non-positive uLastScreenOff ends the
                // wait.
                while (ScreenReceiver.uLastScreenOff > 0)
                {
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                TransferUI.this.mHandler.sendEmptyMessageDelayed(1, 1200L);
            }
        }
                .start();
    }
    /**
     * Both recognised actions open HomeMapUI with no extras. A missing intent, a null action or
     * any other action only closes this activity.
     */
    private void handleIntent()
    {
        Intent intent = getIntent();
        if ((intent == null) || (intent.getAction() == null))
        {
            finish();
            return;
        }
        String action = intent.getAction();
        if (action.equals("start_robot"))
        {
            System.out.println("启动主界面");
            Intent start_intent = new Intent(this, HomeMapUI.class);

             startActivity(start_intent);
        }
        else if (action.equals("start_speek"))
        {
            Intent start_intent = new Intent(this, HomeMapUI.class);
            startActivity(start_intent);
        }
        finish();
    }
}
