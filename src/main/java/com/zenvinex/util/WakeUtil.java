package com.zenvinex.util;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.view.FloatWindowSmallView;

/**
 * 语音唤醒：用系统的 SpeechRecognizer 一直听，听到“你好小e”就像点悬浮窗一样打开语音助手
 */
public class WakeUtil {
	private static final String TAG = "WakeUtil";
	public static final String WAKE_WORD = "你好小e";

	/** 已经提示过录音权限 */
	public static boolean bRecPermission = false;

	private static WakeUtil instance;

	private SpeechRecognizer recognizer;
	private boolean bListening = false;

	public static synchronized WakeUtil getInstance() {
		if (instance == null) {
			instance = new WakeUtil();
		}
		return instance;
	}

	public void startListener() {
		if (bListening)
			return;
		bListening = true;
		listen();
	}

	public void stopListener() {
		bListening = false;
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	private void listen() {
		try {
			if (recognizer == null) {
				recognizer = SpeechRecognizer.createSpeechRecognizer(MainApplication.getInstance());
				recognizer.setRecognitionListener(listener);
			}
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
			recognizer.startListening(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
			bListening = false;
		}
	}

	static boolean isWakeWord(ArrayList<String> datas) {
		if (datas != null) {
			for (String s : datas) {
				if (s != null && s.replace(" ", "").toLowerCase().contains(WAKE_WORD))
					return true;
			}
		}
		return false;
	}

	/** 打开语音助手，同悬浮窗的 openAssist() */
	private void openAssist() {
		FloatWindowSmallView.FLOAT_ACTION = true;
		MainApplication.clearUI();
		SpeechRecogUtil.sendMsg(47, null);
	}

	private final RecognitionListener listener = new RecognitionListener() {
		@Override
		public void onResults(Bundle results) {
			if (!bListening)
				return;
			if (isWakeWord(results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))) {
				Log.e(TAG, "wake up");
				bListening = false;
				openAssist();
			} else {
				listen(); // 不是唤醒词，继续听
			}
		}

		@Override
		public void onError(int error) {
			if (bListening && (error == SpeechRecognizer.ERROR_NO_MATCH
					|| error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT))
				listen(); // 超时或没听清，继续听
			else
				bListening = false;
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
