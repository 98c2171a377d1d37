/*
 * Runs a foreground service that turns phone shakes into actions. onStartCommand dispatches on the
 * intent action: ACTION_DOSHAKE runs doShake directly, ACTION_SHAKE starts or restarts the static
 * ShakeListener, and ACTION_SHAKE_STOP stops the listener, drops the notification and stops the
 * service. Every start other than ACTION_DOSHAKE and ACTION_SHAKE_STOP, including a null intent,
 * shows the ongoing notification. doShake applies several time-window guards, then answers or
 * refuses a call or opens a screen based on the current context. The timing state is kept in
 * static fields shared across the process.
 */
package com.zenvinex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.zenvinex.act.ArtificialServiceAct;
import com.zenvinex.act.ChatRecord;
import com.zenvinex.act.CustomServiceAct;
import com.zenvinex.act.DrivingModeAct;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.act.NavigationAct;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.FriendChatRecord;
import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.XWServices;
import talvevan.android.act.MainApplication;
import talvevan.android.act.ShakeListener;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class ShakeService extends Service{

	/**
	 * 监听指令的summary
	 */
	public static ShakeListener mShakeListener;
	
	/**
	 * Set on every shake that passes the busy guards, even when the 5-second window then ignores
	 * it.
	 */
	public static long lastShakeTime;//上次摇动的时间
	
	/**
	 * A shake acts only if more than 5000 ms have passed since this time. For example, with
	 * time=10000, a shake at 13000 is ignored, while one at 16000 acts and sets time to 16000.
	 */
	public static long time;//上次处理摇动的时间
	
	/**
	 * Reset to 0 each time a shake acts.
	 */
	public static int shakeNumber = 0;//摇动的次数
	
	/**
	 * Lowered by one on each re-prompt in speakAgain.
	 */
	protected int max_try = 3;
	
	/**
	 * Created at field initialisation on the thread that builds the service. It schedules
	 * lightRunnable.
	 */
	private Handler handler = new Handler();
	
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is used only through startService intents and cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
	}
	
	/**
	 * 语音识别结果的分析
	 * @param datas 识别的结果
	 */
	private void resultAnalyse(ArrayList<String> datas){
		// Acts only while phone_state is 1 and recognition returned something. A match on "1" or
		// "yi" answers the call.
		if(MainApplication.phone_state == 1 && datas.size() != 0){
			if(PinYinUtil.contrastToPinYin(datas, new String[]{"1", "yi"})){
				if(MainApplication.phone_state == 1){
					MainApplication.getInstance().autoAnswerPhone();
				}
			} else if(PinYinUtil.contrastToPinYin(datas, new String[]{"2","er"})){
			}
		}
	}
	
	/**
	 * 语音播报失败
	 */
	public void speakAgain() {
		if (!XWServices.isNetworkAvailable()) {
			// With a null listener, nothing follows the "no network" message.
			SpeekUtil.getInstance(this).play("没有网络", null);
		} else {
			SpeekUtil.getInstance(this).play("识别失败，请您再说一次", new SpeekStateListener() {
				
				@Override
				public void stop(boolean isError) {
					// A service has no finishing state, so the result is passed on without the
					// check the activities make.
					SpeechRecogUtil.getInstance(ShakeService.this).recog(new SpeechRecogUtil.RecogListener() {
						@Override
						public void stop(ArrayList<String> datas) {
							resultAnalyse(datas);
						}
					});
					max_try--;
				}
				
				@Override
				public void start() {
					
				}
			});
		}
	}
	
	
	/**
	 * 启动摇一摇监听
	 */
	private void startShakeListener(){
		System.out.println("启动摇一摇监听");
		// When shaking is switched off, an existing listener is stopped and no new one is created.
		if(!PersistenceDataUtil.isShake(this)){
			System.out.println("摇晃模式已经关闭，需要手动打开");
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
		} else {
			if (mShakeListener != null) {
				// Stopping before starting keeps the same listener from being registered twice.
				mShakeListener.stop();
				mShakeListener.start();
				System.out.println("重複註冊。。。。。。。。。。。。。");
			} else {
				mShakeListener = new ShakeListener(this);
				// A shake goes to doShake. The high-speed callback defers lightRunnable, which
				// restarts the listener.
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						doShake();
					}

					@Override
					public void startHighSpeed() {
						// Removing the pending runnable first means repeated high-speed reports
						// push the restart to 10 s after the latest report instead of queuing
						// several restarts.
						handler.removeCallbacks(lightRunnable);
						handler.postDelayed(lightRunnable, 10 * 1000);
					}
				});
			}
		}
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the stop action switches this to START_NOT_STICKY, so the system does not recreate
		// the service after an explicit stop.
		int result = START_STICKY;
		if ((intent != null) && "ACTION_DOSHAKE".equals(intent.getAction())){
			doShake();
		}else{
			if ((intent != null) && "ACTION_SHAKE".equals(intent.getAction())) {
				startShakeListener();
			}
			if (intent != null && "ACTION_STARTSMSLISTEN".equals(intent.getAction())) {//短信监听已经遗弃不用
			}
			if ((intent != null) && "ACTION_SHAKE_STOP".equals(intent.getAction())) {
				if (mShakeListener != null) mShakeListener.stop();
				cancelNotifcation();
				stopSelf();
				result = START_NOT_STICKY;
			} else {
				// A sticky restart delivers a null intent, which reaches this branch and puts the
				// service back in the foreground.
				displayNotifcation();
				super.onStartCommand(intent, flags, startId);
			}
		}
		return result;
	}

	public void onDestroy() {
		super.onDestroy();
		Log.v("XIM", "Shake service onDestroy.");
		// The static reference is not cleared, so a later ACTION_SHAKE restarts the same listener
		// object.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		cancelNotifcation();
	}

	private void displayNotifcation() {
		String mText = "摇晃开启";
		String mTitle = "e道服务";

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noty = new Notification(R.drawable.steering_wheel, getResources().getString(R.string.app_name), System.currentTimeMillis());
		// These flags make the notification ongoing and non-clearable. The ARGB value 0xFF0000FF
		// lights the LED blue, and tapping the notification opens NavigationAct.
		noty.flags |= Notification.FLAG_ONGOING_EVENT;
		noty.flags |= Notification.FLAG_NO_CLEAR;
		noty.flags |= Notification.FLAG_SHOW_LIGHTS;
		noty.defaults = Notification.DEFAULT_LIGHTS;
		noty.ledARGB = 0xFF0000FF;
		noty.ledOnMS = 5000;
		noty.icon = R.drawable.steering_wheel;
		Intent notificationIntent = new Intent(this, NavigationAct.class);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		noty.setLatestEventInfo(this, mTitle, mText, contentItent);
		// Uses the fixed id Xieche_NotificationId. cancelNotifcation removes the notification with
		// stopForeground(true).
		startForeground(Xieche_NotificationId, noty);
	}

	private void cancelNotifcation() {
		stopForeground(true);
	}
	
	/**
	 * 高速行驶时延时重新启动摇一摇监听
	 */
	protected Runnable lightRunnable = new Runnable() {
		public void run() {
			if (mShakeListener != null) {
				mShakeListener.start();
			}
		}
	};
	
	public void doShake() {
		try{
			// If the data center is not ready, it opens XWNetPhone instead. FLAG_ACTIVITY_NEW_TASK
			// is needed when starting an activity from the application context. If this check
			// throws, shake handling still continues.
			if(XWDataCenter.xwDC == null || XWDataCenter.xwContext == null){
				Intent intent = new Intent(MainApplication.getInstance() , XWNetPhone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getInstance().startActivity(intent);
				return;
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		try{
			System.out.println("摇一摇" + shakeNumber);
			// Shakes are ignored while a call is active, unless phone_state is 1.
			if(MainApplication.isCalling && MainApplication.phone_state != 1){
				return;
			}
			// These checks ignore the shake if recognition began less than 10 s ago, or if a
			// message or support connection began less than 60 s ago.
			if(System.currentTimeMillis() - SpeechRecogUtil.begin < 10000){
				System.out.println("正在语音识别中");
				return;
			}
			if(System.currentTimeMillis() - XWDataCenter.timeStartXWHelper < 60000){
				System.out.println("正在给人工客服留言");
				return;
			}
			if(System.currentTimeMillis() - ChatRecord.timeStartLeaveWord < 60000){
				System.out.println("正在给附近车主留言");
				return;
			}
			if(System.currentTimeMillis() - ArtificialServiceAct.timeStartLink < 60000){
				System.out.println("正在连接客服");
				return;
			}
			lastShakeTime = System.currentTimeMillis();
			if (System.currentTimeMillis() - time > 5000) {
				time = System.currentTimeMillis();
				shakeNumber = 0;
				// phone_state 1 answers the call and 2 refuses it. Otherwise the foreground
				// context picks which screen to open.
				if(MainApplication.phone_state == 1){
					MainApplication.getInstance().autoAnswerPhone();
				} else if(MainApplication.phone_state == 2){
					MainApplication.getInstance().RefuseCall();
				} else if(XWDataCenter.xwContext != null && XWDataCenter.xwContext instanceof FriendChatRecord){
					Intent start_intent = new Intent(this, CustomServiceAct.class);
					start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(start_intent);
					System.out.println("当前界面是客服界面");
				} else if(XWDataCenter.xwContext != null && XWDataCenter.xwContext instanceof MessageBoardAct){
					Intent start_intent = new Intent(this, DrivingModeAct.class);
					start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(start_intent);
					System.out.println("当前界面是行车界面");
				} else{
					// Finishes the navigation screen registered with the application, for example
					// RestartNavigationAct, before starting NavigationAct.
					if(MainApplication.getInstance().navigationAct != null && !MainApplication.getInstance().navigationAct.isFinishing()){
						MainApplication.getInstance().navigationAct.finish();
					}
					System.out.println("启动主界面");
					Intent start_intent = new Intent(this, NavigationAct.class);
					start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(start_intent);
					System.out.println("主界面");
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static final int Xieche_NotificationId = 427207630;
}
