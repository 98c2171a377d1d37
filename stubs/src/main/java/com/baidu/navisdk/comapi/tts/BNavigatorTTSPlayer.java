// Stand-in for the Baidu Navi SDK's (old API) BNavigatorTTSPlayer: keeps the app's TTS listener.
package com.baidu.navisdk.comapi.tts;

public class BNavigatorTTSPlayer {
    private static IBNTTSPlayerListener sListener;

    public static void setTTSPlayerListener(IBNTTSPlayerListener listener) {
        sListener = listener;
    }
}
