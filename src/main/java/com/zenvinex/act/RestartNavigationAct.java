/*
 * Offers to resume a stopped navigation. On create or on a new intent it reads the saved end
 * point, speaks a question, then listens for a spoken reply. The spoken reply and the 是/否 buttons
 * both go to resultAnalyse. It either starts BaiduNavigation with the saved latitude, longitude
 * and address, or clears the saved navigation, and every branch finishes this activity. The fields
 * lat, lon and Address carry the end point from Init to resultAnalyse.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.service.XWServices;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class RestartNavigationAct extends LightActivity {

	private Button item00, item01, item02, item03, item04, item05;
	private TextView title;
    /**
     * Stays 0 when no saved navigation exists, and in that case no prompt is spoken.
     */
    double lat = 0;
	double lon = 0;
	String Address;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Init();
	}
	
	/**
	 * 按钮的点击事件
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stops a prompt that is still playing, so a tap does not overlap speech.
			SpeekUtil.getInstance(mSelfAct).stop();
			ArrayList<String> datas = new ArrayList<String>();
			if (v == item00) {
				// Button answers are passed as if they were recognition results, so taps and
				// speech go through the same check in resultAnalyse.
				datas.add("shi");
				resultAnalyse(datas);
			} else if (v == item01) {
				datas.add("fou");
				resultAnalyse(datas);
			} else if (v == item02) {

			} else if (v == item03) {

			} else if (v == item04) {

			} else if (v == item05) {

			}
		}
	};
	
	private void InitView() {
		title = (TextView)findViewById(R.id.title);
		// Gives the speech singleton a reference to this screen's title view.
		SpeekUtil.getInstance(mSelfAct).title = title;
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);
		item00.setVisibility(View.VISIBLE);
		item00.setText("是");
		item01.setVisibility(View.VISIBLE);
		item01.setText("否");
		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 初始化
	 */
	private void Init() {
		// Registers this instance on the application so code elsewhere can reach the current
		// navigation screen.
		MainApplication.getInstance().navigationAct = this;
		InitView();
		try {
			NavigatonBean bean = PersistenceDataUtil.getNavigation(this);
			// With no saved navigation, nothing is spoken and the screen waits on the buttons.
			if (bean != null) {
				lon = bean.getEnd().Longitude;
				lat = bean.getEnd().Latitude;
				Address=bean.getEnd().Address;
				navigation("导航已经终止,您是否继续导航到,"+Address, lon, lat);
				title.setText("导航已经终止,您是否继续导航到" + Address + "?");
			}
		} catch (Exception ex) {
			// Any failure while reading the saved end point closes the screen.
			ex.printStackTrace();
			finish();
		}
	}
	
	/**
	 * 导航
	 * @param speek
	 * @param lon
	 * @param lat
	 */
	private void navigation(String speek , final double lon , final double lat){
		SpeekUtil.getInstance(this).play(speek, new SpeekStateListener() {
			
			@Override
			public void stop(boolean isError) {
				// Recognition starts only after the prompt stops, even when playback reported an
				// error, so listening never overlaps the prompt.
				SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener() {
					
					@Override
					public void stop(ArrayList<String> datas) {
						// Ignores a result that arrives after the activity has begun finishing,
						// for example after a button tap.
						if(!mSelfAct.isFinishing()){
							resultAnalyse(datas);
						}
					}
				});
			}
			
			@Override
			public void start() {}
		});
	}
	
	/**
	 * 语音播报失败
	 */
	public void speakAgain() {
		// Without a network it announces that and closes. Otherwise it asks the user to repeat and
		// listens again.
		if (!XWServices.isNetworkAvailable()) {
			SpeekUtil.getInstance(mSelfAct).play("没有网络", new SpeekStateListener() {
				
				@Override
				public void stop(boolean isError) {
					finish();
				}
				
				@Override
				public void start() {}
			});
		} else {
			SpeekUtil.getInstance(mSelfAct).play("识别失败，请您再说一次", new SpeekStateListener() {
				
				@Override
				public void stop(boolean isError) {
					SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener() {
						@Override
						public void stop(ArrayList<String> datas) {
							if(!mSelfAct.isFinishing()){
								resultAnalyse(datas);
							}
						}
					});
					max_try--;
				}
				
				@Override
				public void start() {}
			});
		}
	}
	
	/**
	 * 语音识别结果的分析
	 * @param datas 识别的结果
	 */
	private void resultAnalyse(ArrayList<String> datas){
		// An empty list, or a null or empty first result, counts as declining, so the saved
		// navigation is cleared.
		if(datas.size() == 0 || datas.get(0)==null || datas.get(0).length()==0){
			PersistenceDataUtil.setNavigation(null);
			finish();
		} else {
			// Only when contrastTo4 accepts the results is navigation resumed with the stored
			// coordinates and address.
			if(PinYinUtil.contrastTo4(datas)){
				Intent intent = new Intent(this, BaiduNavigation.class);
				intent.putExtra("LAT", lat);
				intent.putExtra("LON", lon);
				intent.putExtra("ADDRESS", Address);
				startActivity(intent);
				finish();
			} else {
				PersistenceDataUtil.setNavigation(null);
				finish();
			}
		}
	}
	
	/**
	 * Stops media playback, speech and recognition so that none of them outlive this screen.
	 */
	protected void onDestroy() {
		MediaPlayerUtil.stop();
        SpeekUtil.getInstance(this).stop();
		SpeechRecogUtil.getInstance(mSelfAct).stopAudio();
		super.onDestroy();
	}
}
