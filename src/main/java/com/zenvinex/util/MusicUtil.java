package com.zenvinex.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * 音乐控制：向当前的音乐播放器发送媒体按键（播放 / 停止）
 */
public class MusicUtil {

	public static void play(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	public static void stop(Context context) {
		sendMediaKey(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	private static void sendMediaKey(Context context, int keyCode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
}
