/*
 * Handles media-button broadcasts whenever the phone is not ringing. The key code is only logged,
 * so every key takes the same path. The key action is not checked, so each delivered event, down
 * or up, runs that path. If XWDataCenter's shared fields are not set yet, the receiver launches
 * XWNetPhone and sets the Bluetooth start flag; otherwise it asks ShakeService to perform
 * ACTION_DOSHAKE. Exceptions are caught and printed.
 */
package com.zenvinex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.act.MainApplication;
import talvevan.android.service.ShakeService;

public class MediaButtonReceiver extends BroadcastReceiver {

	private final static String TAG = "MediaButtonReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				/* 检测电话状态 */
				if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
					// Broadcasts are ignored only in the ringing state; the idle and off-hook
					// states go on.
					String intentAction = intent.getAction();
					KeyEvent event = (KeyEvent) intent
							.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if (event != null) {
						Log.i(TAG, "Action ---->" + intentAction + "  KeyEvent----->"
								+ event.toString());
						if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
							int keyCode = event.getKeyCode();
							// The builder only names the key for the log. An unlisted key code
							// logs an empty line and still goes on.
							StringBuilder sb = new StringBuilder();

							if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
								sb.append("KEYCODE_MEDIA_NEXT");
							}
							if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
								sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
							}
							if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
								sb.append("KEYCODE_HEADSETHOOK");
							}
							if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
								sb.append("KEYCODE_MEDIA_PREVIOUS");
							}
							if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
								sb.append("KEYCODE_MEDIA_STOP");
							}
							Log.i(TAG, sb.toString());

							try {
								
								// If either shared field is null, XWNetPhone is launched instead,
								// and the early return keeps ShakeService from starting in the
								// same broadcast.
								if (XWDataCenter.xwDC == null || XWDataCenter.xwContext == null) {
									Intent p = new Intent(
											MainApplication.getInstance(),
											XWNetPhone.class);
									// NEW_TASK is required because the start comes from the
									// application context, not from an activity.
									p.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									MainApplication.getInstance().startActivity(p);
									XWDataCenter.bIsBlueToothStarted = true;
									return;
								}
							} catch (Exception e) {
								 
								e.printStackTrace();
							}
							

							{
								// Reached when both shared fields are set, or when the check above
								// threw, because that exception is caught and execution falls
								// through.
								Intent p = new Intent(
										MainApplication.getInstance(),
										ShakeService.class);
								p.setAction("ACTION_DOSHAKE");
								MainApplication.getInstance().startService(p);
							}

						}
					}
				}
			} catch (Exception e) {
				 
				e.printStackTrace();
			}
		}
	}

}
