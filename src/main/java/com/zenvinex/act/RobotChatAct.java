/*
 * Runs one spoken chat exchange. The DATA extra is sent to LocalAnalyzeUtil.getTuLingResult on a
 * background thread, the answer is spoken, and then recognition listens for a reply. handleRecog
 * closes the screen on exit words or an empty result. Otherwise it passes the text to
 * SemanticsUtil.analyze and finishes only when analyze returns -1. The static sLastQuestion and
 * sLastTuningAwser carry the previous turn, so when an answer asks something back, the reply is
 * analysed together with the question before it.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.LocalAnalyzeUtil;

/***
 * 语音唤醒后进入后闲聊模式
 */
public class RobotChatAct extends RobotBaseUI {
	/**
	 * Static, so both values outlive this instance and are read by the next handleRecog, even in a
	 * new activity.
	 */
	private static String sLastQuestion = null;
	private static String sLastTuningAwser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
		Init(getIntent());
	};

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Init(intent);
	}

	@SuppressLint("NewApi")
	private void Init(final Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.getString("DATA") != null) {
					String msg = bundle.getString("DATA");
					// Stored before the request so handleRecog can prepend it if the answer turns
					// out to be a question.
					sLastQuestion = msg;
					tulingTask(msg);
				}
			}
		}
	}

	public void tulingTask(final String msg) {
		reNewLightHandler();
		new AsyncTask<Object, Object, Object>() {
			String text = null;

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected Object doInBackground(Object... params) {
				text = LocalAnalyzeUtil.getTuLingResult(
						MainApplication.getInstance(), msg);
				return text;
			}

			protected void onPostExecute(Object result) {
				// A null or empty answer, or a screen already finishing, closes the screen instead
				// of speaking.
				if (!mSelfAct.isFinishing() && text != null && text.length() > 0) {
					sLastTuningAwser = text;
					SpeekUtil.getInstance(MainApplication.getInstance())
							.play(text, new SpeekStateListener() {
								public void stop(boolean isError) {

									// A playback error ends the chat. After a normal stop, an
									// answer containing the "found it for you" phrase closes the
									// screen; any other answer leads to listening for the reply.
									if (isError) {
										mSelfAct.finish();
									} else {
										showPlayLogo(false);
										if (!mSelfAct.isFinishing()) {
											if (text.contains("已帮您找到")) {
												mSelfAct.finish();
											} else {
												showRecogLogo(true);
												SpeechRecogUtil
														.getInstance(
																MainApplication
																		.getInstance())
														.recog(
																new SpeechRecogUtil.RecogListener() {
																	public void stop(
																			ArrayList<String> datas) {
																		showRecogLogo(false);
																		handleRecog(datas);
																	}
																});
											}
										}
									}
								}

								public void start() {
									showPlayLogo(true);
								}
							});
				} else {
					mSelfAct.finish();
				}
			};
		}.execute("");

	}

	private void handleRecog(final ArrayList<String> datas) {
		if (mSelfAct.isFinishing()) {
			return;
		}
		// A null list, an empty list, or a null or empty first result closes the chat.
		if (datas != null && datas.size() != 0 && datas.get(0) != null
				&& datas.get(0).length() != 0) {
			if (datas.size() > 0) {
				String msg = datas.get(0);

				if (msg == null) {
					mSelfAct.finish();
				} else {
					if (msg.contains("再见") || msg.toLowerCase().contains("bye")
							|| msg.contains("拜拜") || msg.contains("退出")
							|| msg.contains("关闭") || msg.contains("停止")
							|| msg.contains("取消") || msg.contains("结束")) {
						mSelfAct.finish();
					} else {
						Log.v("ChatRobotAct", "sLastQuestion:" + sLastQuestion
								+ " msg=" + msg + " sLastTuningAwser="
								+ sLastTuningAwser);

						String AddMsg = "";

						// 如果上一次回答是需要回答上一个问题的，则下一次回答自加上一个问题
						if ((sLastQuestion != null)
								&& (sLastTuningAwser != null)
								&& (sLastTuningAwser.contains("什么")
										|| sLastTuningAwser.contains("哪")
										|| sLastTuningAwser.contains("请问")
										|| sLastTuningAwser.contains("问一") || sLastTuningAwser
										.contains("?") || sLastTuningAwser
										.contains("？"))) {
							AddMsg = sLastQuestion + ",";
						}
						// Updated only after the prefix is built, so the prefix always holds the
						// question before this one.
						sLastQuestion = msg;

						int status = SemanticsUtil.analyze(AddMsg + msg);

						// Only -1 closes the screen; any other status leaves it open.
						if (status == -1) {
							mSelfAct.finish();
						}
					}

				}
			} else {
				finish();
			}
		} else {
			mSelfAct.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Events go to RobotBaseUI.handleEvent unchanged, so cmd -1 and -2 both finish this screen.
	 */
	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
	}

}
