/*
 * Entry voice screen. Init chooses one of three paths. Within 60 seconds of
 * XWDataCenter.timeStartXWHelper it speaks a busy message and finishes. If the GPS provider is
 * off, it asks for it and opens location settings when the prompt plays without error, then
 * finishes. Otherwise it stops the current voice operation and speaks a greeting with speaker 0.
 * Recognition follows, and the first result goes to SemanticsUtil.analyze; the screen finishes on
 * -1 or an empty result. finish also clears FloatWindowSmallView.FLOAT_ACTION.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizer;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.Util;
import talvevan.android.view.FloatWindowSmallView;

import ydx.android.R;

public class RobotMainUI extends RobotBaseUI {
	private static final String TAG = RobotMainUI.class.getSimpleName();

	@Override
	protected int providelayoutId() {
		return R.layout.ui_robotmain; // 界面
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
		Init();
	}

	@SuppressLint("NewApi")
	private void Init() {
		System.out.println("启动语音主页111111111111");

		// 助手启动后一分钟内提示系统繁忙
		if ((System.currentTimeMillis() - XWDataCenter.timeStartXWHelper) < 60000) {
			SpeekUtil.getInstance(MainApplication.getInstance()).play("系统繁忙，请稍后重试",
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							finish();
						}

						@Override
						public void start() {
							showPlayLogo(true);
						}
					});
			return;
		}
		Util.setVolum();

		// Only the GPS provider is checked, so network location alone still counts as off.
		boolean gpsEnabled = Settings.Secure.isLocationProviderEnabled(
				getContentResolver(), LocationManager.GPS_PROVIDER);
		if (!gpsEnabled) {
			String sText = "为了导航准确,请您选中所有的系统的GPS相关设置选项!";
			SpeekUtil.getInstance(MainApplication.getInstance()).play(sText,
					new SpeekStateListener() {
						public void stop(boolean isError) {
							showPlayLogo(false);
							// Settings open only when the prompt played without error; the screen
							// finishes either way.
							if (!isError) {
								openGpsUI();
							}
							mSelfAct.finish();
						}

						public void start() {
							showPlayLogo(true);
						}
					});

		} else {

			MainApplication.getInstance().stopCurrentVoiceOper();

			String sSpeak = "主人我是小e,请问有何吩咐?";

			// The shared first-start flag is cleared on the first greeting after it was set.
			if (MainApplication.getInstance().bFirstStartVoice) {
				MainApplication.getInstance().bFirstStartVoice = false;
				sSpeak = "主人我是小e,请问有何吩咐?";
			}

			// The greeting is also wrapped in a SpeekPlayBean with content type 1 and passed to
			// play with the extra argument 1.
			SpeekPlayBean bean = new SpeekPlayBean();
			bean.setContent(sSpeak);
			bean.setContentType(1);

			// Speaker 0 is set before the greeting, and onDestroy sets 0 again on leaving.
			SpeekUtil.getInstance(MainApplication.getInstance())
					.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

			SpeekUtil.getInstance(MainApplication.getInstance()).play(sSpeak,
					new SpeekStateListener() {
						@Override
						public void start() {
							showPlayLogo(true);
						}

						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							if (!mSelfAct.isFinishing()) {
								showRecogLogo(true);
								SpeechRecogUtil
										.getInstance(
												MainApplication.getInstance())
										.recog(new SpeechRecogUtil.RecogListener() {
											@Override
											public void stop(
													ArrayList<String> datas) {
												showRecogLogo(false);

												// The screen may have finished during recognition;
												// in that case the result is ignored.
												if (!mSelfAct.isFinishing()) {
													if (datas != null
															&& datas.size() != 0
															&& datas.get(0) != null
															&& datas.get(0)
																	.length() != 0) {
														if (datas.size() > 0) {
															int status = SemanticsUtil
																	.analyze(datas
																			.get(0));
															if (status == -1) {
																mSelfAct.finish();
															}
														} else {
															finish();
														}
													} else {
														mSelfAct.finish();
													}
												}
											}
										});
							}
						}
					}, 1, bean);
		}
	}

	private void openGpsUI() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because the intent is started with NEW_TASK. If no location settings screen
		// exists, the general settings screen is tried, and a second failure is only printed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the analytics event login_7 on every resume, not only the first.
		MobclickAgent.onEvent(MainApplication.getInstance(), "login_7");

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		SpeekUtil.getInstance(MainApplication.getInstance()).setParam(
				SpeechSynthesizer.PARAM_SPEAKER, "0");
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path calls this, including the busy and GPS callbacks and LightActivity's
		// onPause, so the floating-window flag is always reset.
		FloatWindowSmallView.FLOAT_ACTION = false;
	}

	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		Log.e(TAG, "onSpeekPlayEvent");
		handleEvent(event);
	}

	/**
	 * Same routing as LightActivity except that other cmd values become chat rows. Unlike
	 * RobotBaseUI, cmd -2 is not an exit here and goes to refreshData.
	 */
	@Override
	protected void handleEvent(SpeekPlayEvent event) {
		if (bIsDestroy) {
			return;
		}
		if (event != null && event.bean != null) {

			int cmd = event.bean.getCmd();
			if (cmd == -1) {
				mSelfAct.finish();
			} else {
				if (cmd == 2) {
					showRecogLogo(true);
				} else {
					if (cmd == 1) {
						showPlayLogo(true);
					} else if (cmd == 3) {
						reNewLightHandler();
					} else {
						refreshData(event.bean);
					}
				}
			}
		}
	}
}
