/*
 * Callbacks a Bubble sends when its playback starts, is stopped, fails or completes.
 */
package com.evtenix.android.audio;

/**
 * 语音气泡播放状态回调
 */
public interface BubbleListener {

	void playStoped(Bubble bubble);

	void playStart(Bubble bubble);

	void playFail(Bubble bubble);

	void playCompletion(Bubble bubble);
}
