/*
 * Announces an incoming call by voice and takes a spoken answer. Init builds the prompt from the
 * call_name and income_number extras, and doWork speaks it. If playback ends while the screen is
 * in front, recognition starts, and handleRecog maps the first result to refusing, answering or
 * hanging up. Empty or unmatched results make workRunnable re-ask after three seconds. count caps
 * the prompt at three plays, after which the screen finishes. Bus events go through handleEvent,
 * which drops cmd -1 so such events do not close the call prompt.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.CallOperateUtil;

public class RobotCallAct extends RobotBaseUI {
	/**
	 * Plays left: counts 3, 2 and 1 are spoken, and the fourth doWork call finds 0 and finishes.
	 * onNewIntent does not reset it, so a new call uses the remaining plays.
	 */
	private int count = 3;
	private String text;

	/**
	 * Re-asks only while bIsFront is true; onPause also removes any pending run from mHandler.
	 */
	private Runnable workRunnable = new Runnable() {
		public void run() {
			if (bIsFront) {
				doWork();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusProvider.getInstance().register(this);
		Init(getIntent());
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Init(intent);
	}

	@SuppressLint("NewApi")
	private void Init(Intent intent) {

		Log.e("robot", "robot cll:init");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String name = bundle.getString("call_name");
				String income_number = bundle
						.getString("income_number");
				if (TextUtils.isEmpty(name)) {
					name = "";
				}
				// Example: with no call_name and income_number 123, the prompt has an empty name
				// followed by 123.
				text = "来自" + name + "号码：" + income_number + ",是否【接听】";
				doWork();
			}
		}
		// The shared CallOperateUtil call fields are cleared after every Init, even when the
		// intent has no extras.
		CallOperateUtil.NAME = null;
		CallOperateUtil.INCOME_NUMBER = null;
		CallOperateUtil.TYPE = 0;
	}

	private void doWork() {
		Log.e("robot", "robot" + text);
		if (count > 0) {
			count--;
			SpeekUtil.getInstance(MainApplication.getInstance()).play(text,
					new SpeekStateListener() {

						public void start() {
						}

						public void stop(boolean isError) {
							// Recognition starts only if the screen is still in front when
							// playback ends, so a paused screen never listens.
							if (bIsFront) {
								SpeechRecogUtil.getInstance(
										MainApplication.getInstance()).recog(
										new SpeechRecogUtil.RecogListener() {

											@Override
											public void stop(
													ArrayList<String> result) {
												handleRecog(result);
											}
										});
							}
						}
					}, true);
		} else {
			mSelfAct.finish();
		}
	}

	private void handleRecog(final ArrayList<String> datas) {
		if (mSelfAct.isFinishing()) {
			return;
		}
		if (datas != null && datas.size() != 0 && datas.get(0) != null
				&& datas.get(0).length() != 0) {
			if (datas.size() > 0) {
				String msg = datas.get(0);

				if (msg == null) {
					mHandler.removeCallbacks(workRunnable);
					mHandler.postDelayed(workRunnable, 3000);
				} else {
					// Exit words such as goodbye, bye, cancel or stop refuse the call and close
					// the screen.
					if (msg.contains("再见") || msg.toLowerCase().contains("bye")
							|| msg.contains("拜拜") || msg.contains("退出")
							|| msg.contains("关闭") || msg.contains("停止")
							|| msg.contains("取消") || msg.contains("结束")) {
						MainApplication.getInstance().RefuseCall();
						mSelfAct.finish();
					} else {
						// A yes or off-hook answer picks up the call; the screen closes one second
						// later if it is still in front.
						if (SemanticsUtil.commandYES(datas)
								|| SemanticsUtil.commandOFFHOOK(datas)) {
							MainApplication.getInstance().autoAnswerPhone();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									if (bIsFront) {
										mSelfAct.finish();
									}
								}
							}, 1000);

						} else {
							if (SemanticsUtil.commandCancel(datas)
									|| SemanticsUtil.commandHangUp(datas)) {
								MainApplication.getInstance()
										.voiceHangUpCall();

								// Hanging up also posts message 52 to XWMsghandle one second
								// later, then finishes at once.
								XWDataCenter.XWMsghandle
										.sendEmptyMessageDelayed(52, 1000);
								mSelfAct.finish();
							} else {
								// Any other answer re-asks after three seconds. The pending run is
								// removed first so at most one re-ask is queued.
								mHandler.removeCallbacks(workRunnable);
								mHandler.postDelayed(workRunnable, 3000);
							}
						}
					}

				}
			}
		} else {
			mHandler.removeCallbacks(workRunnable);
			mHandler.postDelayed(workRunnable, 3000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause turns ringer mute off and cancels the pending re-ask.
		MainApplication.getInstance().setRingerMute(false);
		mHandler.removeCallbacks(workRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
	}

	@Override
	protected void handleEvent(SpeekPlayEvent event) {
		if (bIsDestroy) {
			return;
		}
		if (event != null && event.bean != null) {
			int cmd = event.bean.getCmd();
			// Only cmd -1 is swallowed here; all other events reach RobotBaseUI.handleEvent.
			if (cmd == -1) {
				return;
			}
		}
		super.handleEvent(event);
	}

}
