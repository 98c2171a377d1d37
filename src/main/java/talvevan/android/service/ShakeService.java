/*
 * Turns device shakes and explicit intents into phone or screen actions. onStartCommand dispatches
 * on the intent action: one opens the message board, one runs the shake handling directly, one
 * registers or restarts the shared static shake listener, and one stops it and ends the service.
 * The listener's callbacks call doShake and schedule a delayed listener restart through the
 * handler. The listener and timing fields are static, so they outlive any single service instance.
 */
package talvevan.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.RobotMainUI;
import com.zenvinex.util.SpeechRecogUtil;

import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.act.MainApplication;
import talvevan.android.listener.ShakeListener;
import talvevan.android.util.PersistenceDataUtil;

public class ShakeService extends Service {
	public static ShakeListener mShakeListener;
	/**
	 * Reset to 0 whenever a shake opens a new 5-second window in doShake.
	 */
	public static int shakeNumber=0;
	/**
	 * Start of the current 5-second window, in milliseconds since the epoch.
	 */
	public static long time=0;
	private Handler handler = new Handler();
	/**
	 * Set for every shake that passes the busy checks, including shakes that fall inside the
	 * 5-second window.
	 */
	public static long lastShakeTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate(){
	}
	
	
	private void startShakeListener(){
		System.out.println("启动摇一摇监听");
		// With shaking turned off, any existing listener is stopped but the service keeps running.
		if (!PersistenceDataUtil.isShake(MainApplication.getInstance())) {
			System.out.println("摇晃模式已经关闭，需要手动打开");
			if (mShakeListener!=null) {
				mShakeListener.stop();
			}
			return;
		} else {
			if (mShakeListener!=null) {
				// Stopping before starting re-registers the existing listener rather than creating
				// a second one.
				mShakeListener.stop();
				mShakeListener.start();
				System.out.println("重複註冊。。。。。。。。。。。。。");
			}else{
				// 摇一摇监听器
				mShakeListener = new ShakeListener(this);
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

					public void onShake() {
						doShake();
					}
					public void startHighSpeed(){
						//设置个快频率
						handler.removeCallbacks(lightRunnable);//停止上一个任务
						handler.postDelayed(lightRunnable, 10000);
					}

				});
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(intent!=null&&"ACTION_BOARD".equals(intent.getAction())){
			startBoard();
			return START_STICKY;
		}else if(intent!=null&&"ACTION_DOSHAKE".equals(intent.getAction())){
			doShake();
			return START_STICKY;
		}
		// No early return here, so this action also reaches the sticky return at the end.
		if(intent!=null&&"ACTION_SHAKE".equals(intent.getAction())){
			startShakeListener();
		}
		if(intent!=null&&"ACTION_SHAKE_STOP".equals(intent.getAction())){
			if (mShakeListener!=null) {
				mShakeListener.stop();
			}
			stopSelf();
			// Not sticky, so the system does not recreate the service after an explicit stop.
			return START_NOT_STICKY;
		}
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("XIM","Shake service onDestroy.");
		// 禁止摇晃
		if (mShakeListener!=null)
		{
			mShakeListener.stop();
		}
	}
	
	protected Runnable lightRunnable = new Runnable(){

		@Override
		public void run() {
			if(mShakeListener!=null){
				mShakeListener.start();
			}
		}
		
	};

	/** 执行摇一摇操作 */
	public void doShake() {
		try {
			// Without a data center the phone screen is opened instead of handling the shake; an
			// exception here is printed and handling continues.
			if (XWDataCenter.xwDC == null) {
				Intent intentxw = new Intent(MainApplication.getInstance(),
						XWNetPhone.class);
				intentxw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getInstance().startActivity(intentxw);		
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {	
			System.out.println("摇一摇"+shakeNumber);
			// phone_state: 1 = ringing, 2 = in call
			if(!MainApplication.isCalling||MainApplication.phone_state == 1){	
				// Shakes are ignored within 10 seconds of speech recognition starting and, below,
				// within 60 seconds of either message being started.
				if (System.currentTimeMillis()-SpeechRecogUtil.begin<10000) { System.out.println("正在语音识别中"); return; }
				if (System.currentTimeMillis()-XWDataCenter.timeStartXWHelper<60000) { System.out.println("正在给人工客服留言"); return; }
				if (System.currentTimeMillis()-MessageBoardAct.timeStartLeaveWord<60000) { System.out.println("正在给附近车主留言"); return; }
				lastShakeTime = System.currentTimeMillis();
				// For example, with time at 1000, a shake at 4000 is ignored (gap 3000), while one
				// at 7000 acts and moves time to 7000.
				if (System.currentTimeMillis()-time>5000) {   
					time=System.currentTimeMillis();
					shakeNumber=0;
					if (MainApplication.phone_state == 1){
						MainApplication.getInstance().autoAnswerPhone();
					} else if(MainApplication.phone_state == 2){
						MainApplication.getInstance().RefuseCall();
					}
					else{
						MainApplication.getInstance().clearNavigationAct();
						System.out.println("启动主界面");
							Intent start_intent = new Intent(ShakeService.this,RobotMainUI.class);
							start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(start_intent);
							System.out.println("主界面");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startBoard() {
		Intent nextPage = new Intent();
		Bundle bundlenew = new Bundle();
		bundlenew.putBoolean("BOARD", true);
		nextPage.putExtras(bundlenew);
		nextPage.setClass(ShakeService.this, MessageBoardAct.class);
		// Required because the activity is started from a service context rather than from an
		// activity.
		nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ShakeService.this.startActivity(nextPage);
	}	
	
}
