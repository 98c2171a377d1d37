/*
 * Base screen that wakes the device, shows over the lock screen, and finishes itself after two
 * minutes in the foreground. onResume starts the countdown on lightHandler, onPause cancels it,
 * and reNewLightHandler restarts it, so the timer only runs while the screen is visible. Volume
 * keys are taken over to change the media volume.
 */
package talvevan.android.act;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import talvevan.android.ui.BaseUI;

public class BaseActivity extends BaseUI{

	protected Activity mSelfAct;

	public Handler lightHandler = new Handler();
	public Handler mHandler = new Handler();
	protected int max_try = 0;
	
	/**
	 * Static, so every instance shares it: the last onResume or onPause of any subclass decides
	 * its value.
	 */
	public static boolean bIsLightShowing = false;//点亮dlg是否在显示
	
	public boolean bIsFront = false;//当前界面是否在前台
	public boolean bIsDestroy = false;
	//activity点亮的Runnable，用于超时后销毁自己
	protected Runnable lightRunnable = new Runnable(){
		public void run(){
			if(!mSelfAct.isFinishing()){
				try{
					mSelfAct.finish();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content view is set, so subclasses call
		// super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mSelfAct = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD  |
                		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lightHandler.removeCallbacks(lightRunnable);
		bIsLightShowing = false;
		this.bIsFront = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//点亮后自动销毁
		bIsLightShowing = true;
		this.bIsFront = true;
		lightHandler.removeCallbacks(lightRunnable);
		// 1000*120 ms is 120 seconds; removing the callback first keeps at most one pending
		// finish.
		lightHandler.postDelayed(lightRunnable, 1000*120);
	}
	
	public void reNewLightHandler(){
		if(lightHandler!=null){
			lightHandler.removeCallbacks(lightRunnable);
			lightHandler.postDelayed(lightRunnable, 1000*120);
		}
	}
	
	/**
	 *  接管按下键事件
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		// Both volume keys return true, so the system never handles them; the music stream changes
		// and the volume panel is shown.
		case KeyEvent.KEYCODE_VOLUME_UP:
			try {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} catch (Exception  e) {
				e.printStackTrace();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			try {
				AudioManager mAudioManager = (AudioManager)
				getSystemService(Context.AUDIO_SERVICE);
				try {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
				} catch (Exception  e) {
					e.printStackTrace();
				}
			} catch (Exception  e) {
				e.printStackTrace();
			}

			return true;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}

		return res;
	}
}
