/*
 * An activity that, each time it is created or receives a new intent, tries to hand the user over
 * to a human customer-service session through the shared XWDataCenter. If the connection status is
 * already 0, it speaks a prompt, starts the helper and finishes. If the user is logged in or
 * stored credentials exist, it speaks a wait prompt, plays wait audio, and polls the connection in
 * a background task before either starting the helper or announcing that the service is busy. If
 * neither holds, it opens the XWNetPhone login screen and speaks a login notice. The static
 * timeStartLink marks when a wait is under way.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.act.MainApplication;

import ydx.android.R;

public class ArtificialServiceAct extends LightActivity{
	/**
	 * Set to System.currentTimeMillis() when polling starts and reset to 0 in onPostExecute, so a
	 * nonzero value means a connection wait is running.
	 */
	public static long timeStartLink;
	private Button item00, item01, item02, item03, item04, item05;
	/**
	 * One listener is shared by all six buttons and tells them apart by comparing the view
	 * reference.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == item00) {
				
			} else if (v == item01) {
				
			} else if (v == item02) {
				
			} else if (v == item03) {
				
			} else if (v == item04) {
				
			} else if (v == item05) {
				
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init runs from both onCreate and onNewIntent, so a reused instance repeats the whole
		// connection flow for the new intent.
		Init(getIntent());
	}
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Init(intent);
	}
	private TextView title;
	private void InitView() {
		title = (TextView) findViewById(R.id.title);
		// The title view is handed to the SpeekUtil singleton here, before Init issues any play
		// call.
		SpeekUtil.getInstance(mSelfAct).title = title;
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);
		// setOnClick proc
		title.setText("正在连接客服，稍等... ");
		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}
	
	byte[] mRecordedData = null;
	int mRecordedLength = 0;
	private void Init(Intent it) {
		MainApplication.getInstance().navigationAct = this;
		InitView();
		CustomServiceAct.isLeaveWord = true;
		XWDataCenter xwDC = XWDataCenter.xwDC;
		if(xwDC == null)
			return;
		// These are reset on every Init so that data from an earlier intent does not carry into
		// this run.
		mRecordedData = null;
		mRecordedLength = 0;
		if(it != null){
			Bundle bundleSet = it.getExtras();
	        if(bundleSet != null){
	        	bundleSet.getBoolean("DATA");
	        }
		}
		// getLoginUser fills these 33-byte buffers, and a return value of 0 is treated below as a
		// usable stored login.
		byte account[] = new byte[33], pwd[] = new byte[33];
		int iLoginStatus = xwDC.getLoginUser(account, pwd);
		// A connect status of 0 is treated as already connected, so the wait is skipped.
		if(xwDC != null && xwDC.XIMGetConnectStatusToXIM() == 0){
			if(mRecordedData == null) {
				SpeekUtil.getInstance(mSelfAct).play("请开始给人工客服留言", new SpeekStateListener(){
					public void stop(boolean isError) {
						XWDataCenter.startXWHelper();
						finish();
					};
					public void start() {};
				});
			} else {
				XWDataCenter.startXWHelperWithVoiceData(mRecordedData, mRecordedLength);
				finish();
			}
		} else if ((xwDC != null && xwDC.isLogin) || iLoginStatus == 0) {				
			SpeekUtil.getInstance(mSelfAct).play("正在连接客服，请稍等", new SpeekStateListener(){
				public void stop(boolean isError) {
					MediaPlayerUtil.play(mSelfAct, R.raw.wait01, null, true);
				};
				public void start() {};
			});
			// Stored credentials exist but no session is active, so the login screen is opened
			// while this activity keeps polling.
			if(iLoginStatus == 0 && !xwDC.isLogin) {
				MainApplication.getInstance().isLoginToNavigation = true;
				Intent intent = new Intent(mSelfAct, XWNetPhone.class);
				mSelfAct.startActivity(intent);
			}
			timeStartLink = System.currentTimeMillis();
			// Checks the connection up to 30 times with 2 s sleeps in between, about 60 s at most.
			// It stops early once connected or once the activity is finishing.
			new AsyncTask<Object, Object, Object>(){

				@Override
				protected Object doInBackground(Object... params) {
					for (int i = 0; i < 30; i++) {
						if (!mSelfAct.isFinishing()) {
							XWDataCenter xwDC = XWDataCenter.xwDC;
							if (xwDC != null && xwDC.XIMGetConnectStatusToXIM() == 0) {
								break;
							} else {
								try {
									Thread.sleep(1000 * 2);
								} catch (InterruptedException e) {
									// An interrupt is only logged, and the loop continues with the
									// next check.
									e.printStackTrace();
								}
							}
						} else {
							break;
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					timeStartLink = 0;
					// The final status is checked again on the UI thread, and nothing is spoken if
					// the activity is already finishing.
					if (!mSelfAct.isFinishing()) {
						XWDataCenter xwDC = XWDataCenter.xwDC;
						if (xwDC != null && xwDC.XIMGetConnectStatusToXIM() == 0) {

							if(mRecordedData == null) {
								SpeekUtil.getInstance(mSelfAct).play("请开始给人工客服留言", new SpeekStateListener(){
									public void stop(boolean isError) {
										XWDataCenter.startXWHelper();
										finish();
									};
									public void start() {};
								});
							} else {
								SpeekUtil.getInstance(mSelfAct).play("正在为您转接客服", new SpeekStateListener(){
									public void stop(boolean isError) {
										XWDataCenter.startXWHelperWithVoiceData(mRecordedData, mRecordedLength);
										finish();
									};
									public void start() {};
								});
							}
						} else {
							// The connection was still not up when polling ended, so the busy
							// prompt plays and the activity closes.
							SpeekUtil.getInstance(mSelfAct).play("抱歉，小易人工客服忙，请您采用其他方式获取帮助", new SpeekStateListener(){
								public void stop(boolean isError) {
									finish();
								};
								public void start() {};
							});
						}
					}
				}
				
			}.execute("");
		} else if (!xwDC.isLogin) {
			MainApplication.getInstance().isLoginToNavigation = true;
			Intent intent = new Intent(mSelfAct, XWNetPhone.class);
			mSelfAct.startActivity(intent);
			SpeekUtil.getInstance(mSelfAct).play("您需要先登录或注册账号", new SpeekStateListener(){
				public void stop(boolean isError) {
					finish();
				};
				public void start() {};
			});	
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the wait audio started after the wait prompt, so it does not outlive the activity.
		MediaPlayerUtil.stop();
	}
}
