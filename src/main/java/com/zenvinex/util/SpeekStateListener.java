package com.zenvinex.util;

/**
 * 语音播放状态回调：start() 开始发音；stop(false) 正常播完，stop(true) 出错或被打断
 */
public interface SpeekStateListener {

	void start();

	void stop(boolean isError);
}
