package com.zenvinex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import talvevan.android.XWDataCenter;

/**
 * 语音识别：用系统的 SpeechRecognizer 听一句话，识别结果（按可信度排序）放在 listData，
 * 通过主线程消息 27 交给调用者的 RecogListener；没听到、失败或被 stopAudio() 打断时交回空列表。
 */
public class SpeechRecogUtil {
	private static final String TAG = "SpeechRecogUtil";

	/** 识别引擎：0 讯飞，其它 USC（自定义词表的缓存键按它区分）；本应用用系统识别，词表走 USC 一路 */
	public static int REC_TYPE = 1;
	/** 最近一次开始识别的时间(ms) */
	public static long begin = 0;

	public static interface RecogListener {
		void stop(ArrayList<String> datas);
	}

	private static SpeechRecogUtil instance;

	/** 最近一次识别的结果，消息 27 的处理从这里取 */
	public ArrayList<String> listData = new ArrayList<String>();

	private Context mContext;
	private SpeechRecognizer recognizer;
	private RecogListener mListener;
	private ArrayList<String> userWords = new ArrayList<String>();

	private SpeechRecogUtil(Context context) {
		mContext = appContext(context);
	}

	public static synchronized SpeechRecogUtil getInstance(Context context) {
		// 引擎绑在 Application 上：换了 Application（每个测试一个）就重建
		if (instance == null || (context != null && instance.mContext != appContext(context))) {
			instance = new SpeechRecogUtil(context);
		}
		return instance;
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 开始听一句话，结果交给 listener */
	public void recog(RecogListener listener) {
		mListener = null;
		if (recognizer != null) {
			recognizer.cancel();
		}
		mListener = listener;
		begin = System.currentTimeMillis();
		try {
			if (recognizer == null) {
				recognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
				recognizer.setRecognitionListener(recognitionListener);
			}
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
			if (userWords.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				intent.putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS, userWords);
			}
			recognizer.startListening(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			finish(null);
		}
	}

	/** 中止识别，等待中的 listener 收到空结果 */
	public void stopAudio() {
		if (recognizer != null) {
			recognizer.cancel();
		}
		finish(null);
	}

	/** 丢掉等待中的 listener，之后的结果不再交给它 */
	public void clearListener() {
		mListener = null;
	}

	/** 自定义词表，键 1 为联系人姓名；识别时作为偏向词交给识别器 */
	public void setUscUserData(Map<Integer, List<String>> data) {
		userWords = new ArrayList<String>();
		if (data != null) {
			for (List<String> words : data.values()) {
				if (words != null)
					userWords.addAll(words);
			}
		}
	}

	private void finish(ArrayList<String> datas) {
		RecogListener listener = mListener;
		mListener = null;
		if (listener == null)
			return;
		listData = datas != null ? datas : new ArrayList<String>();
		Log.e(TAG, "recog result:" + listData);
		sendMsg(27, listener);
	}

	/** 交给主线程的消息处理（26 播放结束，27 识别结束，39 播放状态，47 打开助手）：本包唯一用到它的地方 */
	static void sendMsg(int what, Object obj) {
		XWDataCenter.XWMsghandle.obtainMessage(what, obj).sendToTarget();
	}

	private final RecognitionListener recognitionListener = new RecognitionListener() {
		@Override
		public void onResults(Bundle results) {
			finish(results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
		}

		@Override
		public void onError(int error) {
			Log.e(TAG, "recog error:" + error);
			finish(null);
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onBeginningOfSpeech() {
		}

		@Override
		public void onRmsChanged(float rmsdB) {
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}
	};
}
