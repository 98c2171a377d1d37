// Stand-in for the Baidu Navi SDK's (old API) BNavigatorTTSPlayer: there is no guidance to speak.
package com.baidu.navisdk.comapi.tts;

public class BNavigatorTTSPlayer {
    public static void setTTSPlayerListener(IBNTTSPlayerListener listener) {
    }
}
