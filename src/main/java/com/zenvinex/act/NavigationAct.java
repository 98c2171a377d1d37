/*
 * Voice-driven navigation home screen. Init runs on creation and on each new intent, and passes a
 * series of gates: a recent helper start, GPS being on, and a saved navigation that may need
 * restarting. When all pass, it shows the command help, plays a prompt sound and starts speech
 * recognition, whose text goes to SemanticsUtil.analyze. The first two buttons instead send fixed
 * digits through resultAnalyse, which matches digits or their pinyin to open the manual service or
 * message board screens. Each call to finish here also stops media, recognition audio and speech,
 * and missing data-center singletons send control to XWNetPhone from onCreate and onPause.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navi.sdkdemo.BNavigatorActivity;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.XWDataCenter;
import talvevan.android.XWNetPhone;
import talvevan.android.service.XWServices;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;
import talvevan.android.util.Util;

import ydx.android.R;

/**
 * 
 * @Description: 导航总体的页面
 * 
 */

public class NavigationAct extends LightActivity
{
	/**
	 * Wall-clock milliseconds of the most recent onCreate; static, so one value is shared by all
	 * instances.
	 */
	public static long					startTime;
	
	private TextView					title;
	private Button						item00, item01, item02, item03, item04, item05;
	
	/**
	 * Turns taps on item00 and item01 into the same one-element lists that recognition produces,
	 * "0" or "1", and routes them through resultAnalyse; taps on the other four buttons do
	 * nothing.
	 */
	View.OnClickListener				mOnClickListener = new View.OnClickListener()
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
																	
																}
																else if (view == item03)
																{
																	
																}
																else if (view == item04)
																{
																	
																}
																else if (view == item05)
																{
																	
																}
															}
														 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		
		// Passes this activity to the speech-output and recognition singletons before Init uses
		// them through mSelfAct.
		SpeekUtil.getInstance(this);
		SpeechRecogUtil.getInstance(this);
		
		Init();
		
		try
		{
			// Init has already run by this point; if either data-center static is null, XWNetPhone
			// opens in a new task and this screen closes, and any exception from the check is only
			// printed.
			if ((XWDataCenter.xwDC == null) || (XWDataCenter.xwContext == null))
			{
				Intent intent = new Intent(this, XWNetPhone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void InitView()
	{
		title = (TextView) findViewById(R.id.title);
		// The speech singleton receives this screen's title view through its public field.
		SpeekUtil.getInstance(mSelfAct).title = title;
		TextView titleaa = (TextView) findViewById(R.id.msg);
		titleaa.setText("您可以使用以下语音命令\r\n" +
				"我想去某地方/我想找附近的某某\r\n" +
				"我想打电话给某某\r\n" +
				"我想回拨/重拨\r\n" +
				"我想发短信给某某\r\n" +
				"我想给车主留言\r\n" +
				"我想查附近车主\r\n" +
				"我想查短信\r\n" +
				"我想查电话\r\n" +
				"我在哪？\r\n" +
				"现在时间?\r\n" +
				"某地的天气?\r\n" +
				"微信助手\r\n" +
				"打开/关闭摇晃感应\r\n" +
				"打开程序\r\n" +
				"关闭程序\r\n" +
				"停止导航\r\n" +
				"我想听命令帮助\r\n");
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);
		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * A reused activity repeats the whole Init sequence, including the busy check, the GPS check
	 * and a fresh prompt and recognition round.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		
		super.onNewIntent(intent);
		
		Init();
	}
	
	/**
	 * Any of three gates can end the screen before it registers itself: a helper start less than
	 * 60 seconds ago, GPS off, or an interrupted saved navigation.
	 */
	@SuppressLint("NewApi")
	private void Init()
	{
		
		System.out.println("启动语音主页111111111111");

        // The window is 60000 ms. For example, a helper started 30 s ago gives 30000 < 60000, so
        // the busy message plays and the screen finishes when speech stops, whether or not it
        // ended in error.
        if (System.currentTimeMillis() - XWDataCenter.timeStartXWHelper < 60000)
        {
            SpeekUtil.getInstance(mSelfAct).play("系统繁忙，请稍后重试", new SpeekStateListener()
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

        // Only the GPS provider is checked, so having network location alone still sends the user
        // to settings.
        boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(this.getContentResolver(), LocationManager.GPS_PROVIDER);
      
        if(!gpsEnabled){
        	// 打开定位设置页，失败时退回系统设置页
        	Intent enableGpsIntent = new Intent();
        	enableGpsIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        	enableGpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        	
        	try {
				startActivity(enableGpsIntent);
			} catch (ActivityNotFoundException e1) {
				// The same intent is retried with the general settings action; if that also fails,
				// the error is swallowed and the spoken request below still plays.
				enableGpsIntent.setAction("android.settings.SETTINGS");
				try{
				startActivity(enableGpsIntent);
				}catch(Exception e2){
					
				}
			}  
        	// The screen closes once this instruction finishes, so after changing the setting the
        	// user has to reopen it to pass the GPS check.
        	SpeekUtil.getInstance(mSelfAct).play("为了导航准确,请您选中所有的系统的GPS相关设置选项!", new SpeekStateListener()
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
        }
        else{ 
        	
        	// A saved bean marked as navigating, while BNavigatorActivity reports the navigator is
        	// not running, hands control to RestartNavigationAct; this screen then closes before
        	// it registers or builds its view.
        	NavigatonBean xwnavione=PersistenceDataUtil.getNavigation(mSelfAct);
            
        	if(xwnavione!=null&&xwnavione.isNavigaton())
        	{
        		
	        	if(!BNavigatorActivity.checkNavistatus(mSelfAct))
	        	{
	        		// 重新开始导航
	        		Intent start_intent=new Intent(mSelfAct,RestartNavigationAct.class);
	        		start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		mSelfAct.startActivity(start_intent);
	        		Log.v("XIM", "重启动百度导航!!!!!!");
	        		finish();
		        	return;
	        	}
	        	
        	}
        Util.setVolum();
        // A different registered activity that is not already finishing is finished before this
        // instance takes its place in the application object.
        if (MainApplication.getInstance().navigationAct != this)
		{
			if (MainApplication.getInstance().navigationAct != null && !MainApplication.getInstance().navigationAct.isFinishing())
				MainApplication.getInstance().navigationAct.finish();
		}
		MainApplication.getInstance().navigationAct = this;
		
		// A missing stored location is only logged, and setup continues.
		if (PersistenceDataUtil.getLocation(mSelfAct) == null )
		{
			Log.v("XIM", "PersistenceDataUtil.getLocation(mSelfAct) == null,exit!!!!!!!");
		}
		InitView();
        
        System.out.println("启动语音主页2222222222222");
		// Recognition starts only after the R.raw.main sound completes, and only if the screen has
		// not begun finishing.
		MediaPlayerUtil.play(mSelfAct, R.raw.main, new MediaPlayer.OnCompletionListener()
		{
			
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (!mSelfAct.isFinishing())
					SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener()
					{
						
						@Override
						public void stop(ArrayList<String> datas)
						{
							if (!mSelfAct.isFinishing())
							{
								
								// An empty list or an empty first hypothesis closes the screen, as
								// does an analyze result of -1; any other return value leaves it
								// open.
								if (datas == null || datas.size() == 0 || datas.get(0) == null || datas.get(0).length() == 0)
								{
									mSelfAct.finish();
								}
								else if (datas.size() > 0)
								{
									// 只分析第一条识别结果
									String msg = datas.get(0);
									if (SemanticsUtil.analyze(msg) == -1)
									{
										mSelfAct.finish();
									}
								}
								else
									finish();
							}
						}
					});
			}
		}, false);
        }
		
	}
	
	/**
	 * With no network it announces this and closes. Otherwise it asks the user to repeat, starts
	 * one more recognition whose result goes to resultAnalyse, and then decrements max_try.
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
		
		// Lists are checked in the order 0, 1, 2 with PinYinUtil.contrastToPinYin, and an empty
		// list closes the screen. For example, ["ling"] opens ArtificialServiceAct, ["er"] keeps
		// the screen open with nothing started, and ["san"] matches nothing and closes.
		if (datas.size() == 0)
		{
			finish();
		}
		else
		{
			// 0：人工服务
			if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"0", "ling", "lin", "ning", "nin"
					}))
			{
				// Both target screens are started without flags, and this screen finishes right
				// after starting them.
				Intent nextPage = new Intent();
				nextPage.setClass(mSelfAct, ArtificialServiceAct.class);
				mSelfAct.startActivity(nextPage);
				finish();
				return;
			}
			
			// 1：留言板
			if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"1", "yi"
					}))
			{
				Intent nextPage = new Intent();
				nextPage.setClass(mSelfAct, MessageBoardAct.class);
				mSelfAct.startActivity(nextPage);
				finish();
				return;
			}
			
			// 2：停留在当前页面，其他输入退出
			if (PinYinUtil.contrastToPinYin(datas, new String[]
					{
						"2", "er"
					}))
			{
				
			}
			else
				finish();
			
		}
		
	}
	
	/**
	 * super.finish runs first, then media playback, recognition audio and speech output are
	 * stopped.
	 */
	@Override
	public void finish()
	{
		super.finish();
		MediaPlayerUtil.stop();
		SpeechRecogUtil.getInstance(mSelfAct).stopAudio();
		SpeekUtil.getInstance(mSelfAct).stop();
		
	}
	
	/**
	 * After a 15-second background sleep, the login check runs on the main thread. It returns if
	 * there is no data center or the connect status is 0. Otherwise, when the user is not logged
	 * in, it sets isLoginToNavigation and opens XWNetPhone, whatever getLoginUser returned.
	 */
	protected void startOrder()
	{
		
		new AsyncTask<Object, Object, Object>()
		{
			
			@Override
			protected Object doInBackground(Object... params)
			{
				try
				{
					// The 15000 ms wait runs off the main thread; an interruption is only printed,
					// and the check still runs.
					Thread.sleep(15000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Object result)
			{
				XWDataCenter xwDC = XWDataCenter.xwDC;
				if (xwDC == null)
				{
					return;
				}
				// 33-byte buffers are filled by getLoginUser; only its return code is used
				// afterwards.
				byte[] nums = new byte[0x21];
				byte[] pass = new byte[0x21];
				int status = xwDC.getLoginUser(nums, pass);
				
				if ((xwDC != null) && (xwDC.XIMGetConnectStatusToXIM() == 0))
				{
					return;
				}
				if (((xwDC == null) || !xwDC.isLogin) && (status != 0))
				{
					if (!xwDC.isLogin)
					{
						// The flag is set on the application object before XWNetPhone is started
						// without a new-task flag.
						MainApplication.getInstance().isLoginToNavigation = true;
						Intent intent = new Intent(mSelfAct, XWNetPhone.class);
						mSelfAct.startActivity(intent);
					}
					return;
				}
				if (status == 0)
				{
					if (!xwDC.isLogin)
					{
						MainApplication.getInstance().isLoginToNavigation = true;
						Intent intent = new Intent(mSelfAct, XWNetPhone.class);
						mSelfAct.startActivity(intent);
					}
				}
				
			}
			
		}.execute("");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// Every pause re-checks both data-center statics and opens XWNetPhone if either is
			// null; unlike onCreate, it does not finish this screen.
			if ((XWDataCenter.xwDC == null) || (XWDataCenter.xwContext == null))
			{
				Intent intent = new Intent(this, XWNetPhone.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
