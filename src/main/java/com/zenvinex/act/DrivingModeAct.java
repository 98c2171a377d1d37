/*
 * Runs the same kind of voice dialog as the customer-service screen, but asks whether to leave a
 * message for nearby vehicle owners. Init speaks the question and starts recognition when playback
 * ends. Recognized text, or a digit from one of six buttons, goes to resultAnalyse. A match opens
 * MessageBoardAct with the BOARD flag. Otherwise the static isLeaveWord flag is cleared, a command
 * list is shown, and the first recognized phrase goes to SemanticsUtil.analyze.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;
import java.util.Iterator;

import talvevan.android.service.XWServices;
import talvevan.android.act.MainApplication;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class DrivingModeAct  extends LightActivity {
	private Button  item00, item01, item02, item03, item04, item05;
	private TextView title;
	/**
	 * Static and cleared in resultAnalyse's non-match branch. Nothing here resets it, so from then
	 * on Init answers "否" itself.
	 */
	static boolean isLeaveWord = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}
	/**
	 * Each button passes its index as a one-element result list, from item00 giving ["0"] to
	 * item05 giving ["5"]. Unlike the customer-service screen, speech still playing is not stopped
	 * first.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			ArrayList<String> datas = new ArrayList<String>();
			if(arg0 == item00){
				datas.add("0");
				resultAnalyse(datas);
			}else if(arg0 == item01){
				datas.add("1");
				resultAnalyse(datas);
			}else if (arg0 == item02) {
				datas.add("2");
				resultAnalyse(datas);
			}else if (arg0 == item03) {
				datas.add("3");
				resultAnalyse(datas);
			}else if (arg0 == item04) {
				datas.add("4");
				resultAnalyse(datas);
			}else if (arg0 == item05) {
				datas.add("5");
				resultAnalyse(datas);
			}
		}
	};
	private void InitView(){
		title = (TextView) findViewById(R.id.title);
		// The shared SpeekUtil instance is given this screen's title view.
		SpeekUtil.getInstance(mSelfAct).title=title;
		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);
		title.setText("您是否要给周边车主留言？");
		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebinds the views and replays the question whenever a new intent reaches this activity.
		Init();
	}
	
	@SuppressLint("NewApi")
	private void Init(){
        // Registers this activity as the application's current navigation screen.
        MainApplication.getInstance().navigationAct = this;
        InitView();
		if (isLeaveWord) {
			SpeekUtil.getInstance(mSelfAct).play("您是否要给周边车主留言", new SpeekStateListener() {
				@Override
				public void stop(boolean isError) {
					// Listening begins only after the spoken question ends, whether or not
					// playback reported an error.
					SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener() {
						@Override
						public void stop(ArrayList<String> datas) {
							// Results that arrive after the screen started closing are ignored.
							if (mSelfAct.isFinishing()) {
								return;
							}
							resultAnalyse(datas);
						}
					});
				}
				@Override
				public void start() {}
			});
		}else {
			// Skips the question and routes "否" through resultAnalyse as if it had been spoken.
			ArrayList<String> datas = new ArrayList<String>();
			datas.add("否");
			resultAnalyse(datas);
		}
	}
	/**
	 * Retries recognition after a spoken notice, or closes when there is no network. Each retry
	 * lowers the inherited max_try counter after the prompt ends.
	 */
	public void speakAgain() {
		if (!XWServices.isNetworkAvailable()) {
			SpeekUtil.getInstance(mSelfAct).play("没有网络", new SpeekStateListener() {
				@Override
				public void stop(boolean isError) {
					finish();
				}
				@Override
				public void start() {}
			});
			return;
		}
		SpeekUtil.getInstance(mSelfAct).play("识别失败，请您再说一次", new SpeekStateListener() {
			@Override
			public void stop(boolean isError) {
				SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener() {
					@Override
					public void stop(ArrayList<String> datas) {
						if (mSelfAct.isFinishing()) {
							return;
						}
						resultAnalyse(datas);
					}
				});
				--max_try;
			}
			@Override
			public void start() {}
		});
	}
	private void resultAnalyse(ArrayList<String> datas) {
		// An empty result list closes the screen.
		if (datas.size()==0) {
			finish();
		}
        else if (PinYinUtil.contrastTo4(datas)) {
			// Passes BOARD=true in a Bundle to MessageBoardAct, then closes this screen.
			Intent nextPage = new Intent();
			Bundle bundlenew = new Bundle();
			bundlenew.putBoolean("BOARD", true);
			nextPage.putExtras(bundlenew);
			nextPage.setClass(mSelfAct, MessageBoardAct.class);
			mSelfAct.startActivity(nextPage);
			finish();
		}else {
			// On no match, the command help is shown only when the layout contains a msg view.
			TextView msg = (TextView) findViewById(R.id.msg);
			if (msg != null) {
				msg.setText("您可以使用以下语音命令\r\n我想去某地方/我想找附近的某某\r\n我想打电话给某某\r\n我想回拨/重拨\r\n我想发短信给某某\r\n我想给车主留言\r\n我想查附近车主\r\n我想查短信\r\n我想查电话\r\n我在哪？\r\n现在时间?\r\n某地的天气?\r\n微信助手\r\n打开/关闭摇晃感应\r\n打开程序\r\n关闭程序\r\n停止导航\r\n我想听命令帮助\r\n");
			}
			isLeaveWord = false;
			SpeekUtil.getInstance(mSelfAct).play("请说出您的需要", new SpeekStateListener() {
				@Override
				public void stop(boolean isError) {
					SpeechRecogUtil.getInstance(mSelfAct).recog(new SpeechRecogUtil.RecogListener() {
						@Override
						public void stop(ArrayList<String> datas) {
							if (mSelfAct.isFinishing()) {
								return;
							}
							// A null, empty or blank first result closes the screen.
							if (datas==null || datas.size()==0 || datas.get(0)==null || datas.get(0).length()==0) {
								mSelfAct.finish();
								return;
							}
							
							if (datas.size() > 0) {
								// only the first recognition result is analysed
								for (Iterator<String> i = datas.iterator(); i.hasNext();) {
									String msg =  i.next();
									SemanticsUtil.analyze(msg);
									break;
								}
							}else {
								finish();
							}
						}
					});
				}
				@Override
				public void start() {
				}
			});
		}
	}
	@Override
	public void finish() {
		// Halts playback, speech and recognizer audio so nothing started here continues after
		// closing.
		MediaPlayerUtil.stop();
		SpeekUtil.getInstance(mSelfAct).stop();
		SpeechRecogUtil.getInstance(mSelfAct).stopAudio();
		super.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears help text left over from an earlier non-matching answer.
		TextView msg = (TextView) findViewById(R.id.msg);
		if (msg != null) {
			msg.setText("");
		}
	}
}
