/*
 * Address choice screen built from PoiSearchUtil.results. Init registers the activity, puts the
 * addresses on the option buttons, speaks the list and then listens for a choice. Spoken or tapped
 * choices reach resultAnalyse as short string lists, and pinyin matching turns them into an option
 * number. 0 opens manual service, a number naming a listed address starts BaiduNavigation, and 5
 * or the number just past the list opens SpeakPlaceAct. Anything else closes the screen.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.PoiSearchUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.service.XWServices;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

/**
 * 
 * @Description: 地址选择页
 * 
 */

public class PlaceSelectAct extends LightActivity
{
	
	private TextView	title;
	private Button		item00;
	private Button		item01;
	private Button		item02;
	private Button		item03;
	private Button		item04;
	private Button		item05;
	
	/**
	 * Each button maps to its own digit as a one-element list, so a tap takes the same path as
	 * that number spoken.
	 */
	View.OnClickListener	mOnClickListener	= new View.OnClickListener()
											{
													
												@Override
												public void onClick(View view)
												{
													ArrayList<String> datas = new ArrayList<String>();
													if (view == item00)
													{
														datas.add("0");
														
														resultAnalyse(datas);
													}
													else if (view == item01)
													{
														datas.add("1");
														
														resultAnalyse(datas);
													}
													else if (view == item02)
													{
														datas.add("2");
														
														resultAnalyse(datas);
													}
													else if (view == item03)
													{
														datas.add("3");
														
														resultAnalyse(datas);
													}
													else if (view == item04)
													{
														datas.add("4");
														
														resultAnalyse(datas);
													}
													else if (view == item05)
													{
														datas.add("5");
														
														resultAnalyse(datas);
													}
												}
											};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Init();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		Init();
	}
	
	private void InitView()
	{
		title = (TextView) findViewById(R.id.title);
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);
		
		title.setText("您是否要去？");
		int i = 1; // 地址从选项1开始，选项0是人工服务
		// Result k, counting from 0, fills button k+1. With three results, item01 to item03 are
		// shown, while item00, item04 and item05 keep their layout visibility and text; a sixth or
		// later result matches no case and is not shown.
		for (talvevan.android.lbs.MLocation loc : PoiSearchUtil.results)
		{
			String msg = loc.Address;
			switch (i)
			{
				case 0:
					item00.setVisibility(View.VISIBLE);
					item00.setText(msg);
				break;
				case 1:
					item01.setVisibility(View.VISIBLE);
					item01.setText(msg);
				break;
				case 2:
					item02.setVisibility(View.VISIBLE);
					item02.setText(msg);
				break;
				case 3:
					item03.setVisibility(View.VISIBLE);
					item03.setText(msg);
				break;
				case 4:
					item04.setVisibility(View.VISIBLE);
					item04.setText(msg);
				break;
				case 5:
					item05.setVisibility(View.VISIBLE);
					item05.setText(msg);
				break;
			}
			i++;
		}
		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Runs on creation and on every new intent; it registers this activity as the application's
	 * navigationAct without finishing a previously registered one.
	 */
	private void Init()
	{
		MainApplication.getInstance().navigationAct = PlaceSelectAct.this;
		InitView();
		// The spoken text comes from the same results shown on the buttons, and recognition starts
		// when speech stops, whether or not it ended in error.
		SpeekUtil.getInstance(mSelfAct).play(PoiSearchUtil.getSpeechForMLocation(PoiSearchUtil.results), new SpeekStateListener()
		{
			
			@Override
			public void stop(boolean isError)
			{
				SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener()
				{
					
					@Override
					public void stop(ArrayList<String> datas)
					{
						if (!mSelfAct.isFinishing()) resultAnalyse(datas);
					}
				});
			}
			
			@Override
			public void start()
			{
				
			}
		});
		
	}
	
	/**
	 * No network closes the screen after the announcement; otherwise one more recognition goes to
	 * resultAnalyse, and max_try is decremented.
	 */
	public void speakAgain()
	{
		if (!XWServices.isNetworkAvailable())
		{
			SpeekUtil.getInstance(mSelfAct).play("没有网络", new SpeekStateListener()
			{
				
				@Override
				public void stop(boolean isError)
				{
					
					finish();
				}
				
				@Override
				public void start()
				{
					
				}
			});
			return;
		}
		
		SpeekUtil.getInstance(mSelfAct).play("识别失败，请您再说一次", new SpeekStateListener()
		{
			
			@Override
			public void stop(boolean isError)
			{
				
				SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener()
				{
					
					@Override
					public void stop(ArrayList<String> datas)
					{
						if (!mSelfAct.isFinishing()) resultAnalyse(datas);
					}
				});
				max_try--;
			}
			
			@Override
			public void start()
			{
				
			}
		});
		
	}
	
	// 数据分析
	private void resultAnalyse(ArrayList<String> datas)
	{
		if (datas.size() == 0)
		{
			finish();
		}
		else
		{
			// i stays 0 when no number set matches, which falls through to the thrown exception
			// and closes the screen.
			int i = 0;
			try
			{

				if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"0", "ling", "lin", "ning", "nin"
					}))
				{
					Intent nextPage = new Intent();
					nextPage.setClass(mSelfAct, ArtificialServiceAct.class);
					mSelfAct.startActivity(nextPage);
					finish();
				}
				else if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"1", "yi"
					}))
				{
					i = 1;
				}
				else if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"2", "er"
					}))
				{
					i = 2;
				}
				else if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"3", "san", "shan"
					}))
				{
					i = 3;
				}
				else if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"4", "si", "shi"
					}))
				{
					i = 4;
				}
				else if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"5", "wu"
					}))
				{
					i = 5;
				}
				
				// Example with two results: "san" gives i = 3 = size + 1, so SpeakPlaceAct opens
				// with request code 200 and this screen finishes. "yi" or "er" choose results 0 or
				// 1, and "si" gives 4, which is past the list, so the screen closes. 5 always
				// opens SpeakPlaceAct.
				if ((i == 5 || i == PoiSearchUtil.results.size() + 1))
				{
					Intent nextPage = new Intent();
					nextPage.setClass(mSelfAct, SpeakPlaceAct.class);

					mSelfAct.startActivityForResult(nextPage, 200);
					 
					finish();
				}
				else if (i <= 4 && i >= 1 && i <= PoiSearchUtil.results.size())
				{
					MLocation temp = PoiSearchUtil.results.get(i - 1);
					// With no listener, navigation starts without waiting for this announcement to
					// finish.
					SpeekUtil.getInstance(mSelfAct).play("开始导航到" + temp.Address, null);

					Intent intent = new Intent(mSelfAct, BaiduNavigation.class);
					// The chosen result's coordinates and address travel as the LAT, LON and
					// ADDRESS extras.
					intent.putExtra("LAT", temp.Latitude);
					intent.putExtra("LON", temp.Longitude);
					intent.putExtra("ADDRESS", temp.Address);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mSelfAct.startActivity(intent);

					finish();

				}
				else
				{
					throw new Exception();
				}
			}
			catch (Exception ex)
			{
				finish();
			}
		}
	}
	
	/**
	 * Media, speech and recognition audio are stopped before the superclass finish runs.
	 */
	@Override
	public void finish()
	{
		MediaPlayerUtil.stop();
		SpeekUtil.getInstance(mSelfAct).stop();
		SpeechRecogUtil.getInstance(mSelfAct).stopAudio();
		super.finish();
	}
	
}
