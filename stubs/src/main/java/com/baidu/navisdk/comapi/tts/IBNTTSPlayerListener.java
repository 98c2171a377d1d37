// Stand-in for the Baidu Navi SDK's (old API) IBNTTSPlayerListener: the app's voice for navigation prompts.
package com.baidu.navisdk.comapi.tts;

public interface IBNTTSPlayerListener {
    int playTTSText(String text, int preempt);

    void phoneCalling();

    void phoneHangUp();

    int getTTSState();
}
