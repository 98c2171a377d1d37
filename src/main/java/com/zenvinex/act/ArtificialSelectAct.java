/*
 * Shows a received route destination, reads it aloud and asks the user to confirm by voice or by
 * tapping yes or no before starting navigation. Init parses the intent's FilePath extra into the
 * address and coordinate fields, then navigation speaks a prompt and starts speech recognition
 * once playback stops. Spoken answers and the two buttons both go to resultAnalyse, which launches
 * the navigator only when PinYinUtil.contrastTo4 accepts the answer and finishes the activity in
 * every case.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class ArtificialSelectAct extends LightActivity {

	private Button item00, item01, item02, item03, item04, item05;
	/**
	 * Destination parsed by Init and passed to the navigator by resultAnalyse.
	 */
	String Address;
	double lon;
	double lat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		Init();
	}
	
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes Init read the new extras instead of the ones this activity
        // was first started with.
        setIntent(intent);
        Init();
    }

	private void InitView() {
		title = (TextView)findViewById(R.id.title);
		item00 = (Button)findViewById(R.id.item00);
		item01 = (Button)findViewById(R.id.item01);
		item02 = (Button)findViewById(R.id.item02);
		item03 = (Button)findViewById(R.id.item03);
		item04 = (Button)findViewById(R.id.item04);
		item05 = (Button)findViewById(R.id.item05);
		
		// Only the first two buttons are shown, as yes and no.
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
	
	private void Init() {
		InitView();
		
		try {
			String FilePath = getIntent().getStringExtra("FilePath");
			String FromUser = getIntent().getStringExtra("FromUser");
			// For example, "destination=Main Stcoordination=116.4,39.9" gives address "Main St",
			// lon 116.4 and lat 39.9.
			String[] content = FilePath.split("coordination=");
			content[0] = content[0].replace("destination=", "");
			lon = Double.parseDouble(content[1].split(",")[0]);
            lat = Double.parseDouble(content[1].split(",")[1]);
            Address = content[0];
            
			navigation("远帆客服"+FromUser+"为您指路到,"+content[0]+", 请您回答,是或否确认。", lon, lat);
			title.setText("远帆客服"+FromUser+"为您指路到:\r\n"+content[0]);
			
		} catch (Exception e) {
			// A missing extra, marker or comma throws, and the screen simply closes.
			e.printStackTrace();
			finish();
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stops the spoken prompt so it does not keep talking after a tap; the other four
			// buttons do nothing.
			SpeekUtil.getInstance(MainApplication.getInstance()).stop();
			ArrayList<String> datas = new ArrayList<String>();
			if (v == item00) {
				// The button passes the pinyin of its label, so a tap goes through the same check
				// as a spoken answer.
				datas.add("shi");
				resultAnalyse(datas);
			}else if (v == item01) {
				datas.add("fou");
				resultAnalyse(datas);
			}else if (v == item02) {
				
			}else if (v == item03) {
				
			}else if (v == item04) {
				
			}else if (v == item05) {
				
			}
		}
	};

	
	private void navigation(String speek, final double lon, final double lat) {
		SpeekUtil.getInstance(MainApplication.getInstance()).play(speek, new SpeekStateListener() {
			
			@Override
			public void stop(boolean isError) {
				showPlayLogo(false);
				showRecogLogo(true);
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
					@Override
					public void stop(ArrayList<String> datas) {
						showRecogLogo(false);
						// Recognition may finish after a button tap already closed the screen;
						// this prevents a second navigator launch.
						if (!mSelfAct.isFinishing()) {
							resultAnalyse(datas);
						}
					}
				});
			}
			
			@Override
			public void start() {
				showPlayLogo(true);
			}
		});
	}
	
	private void resultAnalyse(ArrayList<String> datas)
	{
		// Nothing recognized closes the screen without navigating.
		if (datas.size() == 0) {
			finish();
		}else if (PinYinUtil.contrastTo4(datas)) {
			// 调用导航
			BNDemoMainActivity.launchNavigator2(XWDataCenter.dLatitude, XWDataCenter.dLongitude, XWDataCenter.sAdderss, lat, lon, Address);
			finish();
		}else {
			finish();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	
	@Subscribe public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
    }
}
