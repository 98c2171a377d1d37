package com.zenvinex.util;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.bus.event.SpeekPlayEvent;

/**
 * 语音播放：用系统的 TextToSpeech 读出文字。开始发音时调用 listener.start()，
 * 播完经主线程消息 26 调用 listener.stop(false)，出错或被 stop() 打断时 listener.stop(true)。
 * 引擎的回调（任意线程）经消息 39 回到主线程，由 reportResult_do() 交给 listener。
 */
public class SpeekUtil {
	private static final int EV_START = 1, EV_DONE = 2, EV_ERROR = 3;

	private static SpeekUtil instance;

	/** 显示正在播报的文字 */
	public TextView title;

	private Context mContext;
	private TextToSpeech tts;
	private boolean bReady = false;
	private boolean bInitDone = false;
	private String pendingText, pendingId;
	private SpeekStateListener mListener;
	private String curId;
	private int seq = 0;
	private boolean bSpeaking = false;
	private final ConcurrentLinkedQueue<Object[]> results = new ConcurrentLinkedQueue<Object[]>();

	private SpeekUtil(Context context) {
		mContext = appContext(context);
		tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				bInitDone = true;
				if (status == TextToSpeech.SUCCESS) {
					bReady = true;
					tts.setLanguage(Locale.CHINA);
					if (pendingText != null && pendingId != null && pendingId.equals(curId)) {
						speak(pendingText, pendingId);
					}
					pendingText = null;
				} else {
					report(curId, EV_ERROR);
				}
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				report(utteranceId, EV_START);
			}

			@Override
			public void onDone(String utteranceId) {
				report(utteranceId, EV_DONE);
			}

			@Override
			public void onError(String utteranceId) {
				report(utteranceId, EV_ERROR);
			}

			@Override
			public void onStop(String utteranceId, boolean interrupted) {
				report(utteranceId, EV_ERROR);
			}
		});
	}

	public static synchronized SpeekUtil getInstance(Context context) {
		// 引擎绑在 Application 上：换了 Application（每个测试一个）就重建
		if (instance == null || (context != null && instance.mContext != appContext(context))) {
			instance = new SpeekUtil(context);
		}
		return instance;
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void play(String text, SpeekStateListener listener) {
		play(text, listener, 0, text, false);
	}

	/** bLoud：来电播报，媒体音量太低时先调大 */
	public void play(String text, SpeekStateListener listener, boolean bLoud) {
		play(text, listener, 0, text, bLoud);
	}

	/** type 为 1 时把 bean 显示到助手界面 */
	public void play(String text, SpeekStateListener listener, int type, SpeekPlayBean bean) {
		if (type == 1 && bean != null) {
			RobotUtil.postEvent(new SpeekPlayEvent(bean));
		}
		play(text, listener, 0, text, false);
	}

	/** 读 playText，显示 showText；type 为 1 时把 showText 显示到助手界面 */
	public void play(String playText, SpeekStateListener listener, int type, String showText, boolean bLoud) {
		if (type == 1) {
			SpeekPlayBean bean = new SpeekPlayBean();
			bean.setContent(showText);
			RobotUtil.postEvent(new SpeekPlayEvent(bean));
		}
		curId = "speek" + (++seq); // 新的播报取代正在读的
		mListener = listener;
		if (title != null) {
			title.setText(showText);
		}
		if (bLoud) {
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (am.getStreamVolume(AudioManager.STREAM_MUSIC) < max / 2)
				am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		}
		bSpeaking = true;
		if (playText == null || playText.length() == 0) {
			report(curId, EV_DONE);
		} else if (!speak(playText, curId)) {
			if (bInitDone) {
				report(curId, EV_ERROR);
			} else {
				pendingText = playText; // 引擎还没准备好，初始化完成后再读
				pendingId = curId;
			}
		}
	}

	private boolean speak(String text, String id) {
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.SUCCESS;
	}

	public void stop() {
		SpeekStateListener listener = mListener;
		curId = null;
		mListener = null;
		pendingText = null;
		bSpeaking = false;
		tts.stop();
		if (listener != null) {
			results.add(new Object[] { null, EV_ERROR, listener });
			SpeechRecogUtil.sendMsg(39, null);
		}
	}

	/** 丢掉当前的 listener，之后的播放状态不再通知它 */
	public void clearListener() {
		mListener = null;
	}

	public boolean isSpeaking() {
		return bSpeaking;
	}

	/** 发音人：SpeechSynthesizer.PARAM_SPEAKER 为 "0" 普通女声，"3" 情感男声（以音调区分） */
	public void setParam(String key, String value) {
		if (SpeechSynthesizer.PARAM_SPEAKER.equals(key)) {
			tts.setPitch("3".equals(value) ? 0.8f : 1.0f);
		}
	}

	private void report(String utteranceId, int event) {
		if (utteranceId == null)
			return;
		results.add(new Object[] { utteranceId, event, null });
		SpeechRecogUtil.sendMsg(39, null);
	}

	/** 主线程（消息 39）：把引擎报来的播放状态交给 listener */
	public void reportResult_do() {
		Object[] r;
		while ((r = results.poll()) != null) {
			if (r[2] != null) { // 被 stop() 打断
				((SpeekStateListener) r[2]).stop(true);
				continue;
			}
			String id = (String) r[0];
			int event = (Integer) r[1];
			if (!id.equals(curId))
				continue; // 已被新的播报取代
			SpeekStateListener listener = mListener;
			if (event == EV_START) {
				if (listener != null)
					listener.start();
				continue;
			}
			curId = null;
			mListener = null;
			bSpeaking = false;
			if (listener == null)
				continue;
			if (event == EV_DONE) {
				SpeechRecogUtil.sendMsg(26, listener);
			} else {
				listener.stop(true);
			}
		}
	}
}
