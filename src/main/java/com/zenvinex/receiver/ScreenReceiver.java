package com.zenvinex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import talvevan.android.act.MainApplication;
import talvevan.android.service.ShakeService;
import talvevan.android.service.XWServices;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PersistenceDataUtil;

public class ScreenReceiver extends BroadcastReceiver{
	private static final String TAG = ShakeService.class.getSimpleName();

	private volatile Handler mHandler = null;
	private static final int ELAPSE_TIME = 2000;
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(final boolean selfChange) {
			Log.i(TAG, "Catact");
			Handler handler = mHandler;
			if (handler != null) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
			}
		}
	};
	
	private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {
		public void onChange(final boolean selfChange) {
			Log.i(TAG, "CallLog");
			Handler handler = mHandler;
			if (handler != null) {
				handler.removeMessages(0);
			}
		}
	};
	
	public static long uLastScreenOff = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			uLastScreenOff = 0;
			XWServices.bNeedResetComp = true;
			if (PersistenceDataUtil.isShake(context)) {
				Intent intentShake = new Intent(context, ShakeService.class);
				intentShake.setAction("ACTION_SHAKE");
				context.startService(intentShake);
			}
			
			addContactObserver();
		} else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			uLastScreenOff = System.currentTimeMillis();
			if (!PersistenceDataUtil.isDrivingMode(context)) {
				Intent intentShake = new Intent(context, ShakeService.class);
				intentShake.setAction("ACTION_SHAKE_STOP");
				context.startService(intentShake);
			}
			
			cancelContactObserver();
		}	
		try{
			MainApplication.getInstance().controlWakeup();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			MainApplication.getInstance().stopGPS();
		}catch(Exception ex){ }
		
		
		try{
			Log.v("XIM", "ScreenReceiver onReceive");
			Intent intentservice = new Intent(context, XWServices.class);
			intentservice.setAction("DO_CHECK");
			context.startService(intentservice);
		}catch(Exception ex){
			ex.getStackTrace();
		}
		
		
	}

	public void updataContact()
	{
		if(!MainApplication.isCalling && MainApplication.phone_state == TelephonyManager.CALL_STATE_IDLE)
		{
			Log.e(TAG, "updataContact");
			ContactInfoService.getInstance(MainApplication.getInstance()).initDataTask();			
		}
	}
	
	
	public void cancelContactObserver(){
		try{
			MainApplication.getInstance().getContentResolver().unregisterContentObserver(mCallLogObserver);
			MainApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
			Handler handler = mHandler;
			mHandler = null;
			if (handler != null) {
				handler.getLooper().quit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void addContactObserver(){
		try {		
			MainApplication.getInstance().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
			MainApplication.getInstance().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
			new Thread (new Runnable()
			{
				public void run()
				{
					Looper.prepare();
					mHandler = new Handler(){
						public void handleMessage(Message msg)
						{
							switch(msg.what)
							{
							case 0:
								updataContact();
								break;
							}

							
						}
					};
					
					Looper.loop();
				}
			}).start();
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
