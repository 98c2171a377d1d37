// Stand-in for iFlytek's SpeechUtility (the speech engine's set-up call). Recognition and speech run on the
// platform's engines (see com.zenvinex.util), so there is nothing to set up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
