/*
 * Sends robot display commands as events: postCommand wraps an int, such as the constants below,
 * in a SpeekPlayBean inside a SpeekPlayEvent, and postEvent posts that event on the shared bus.
 */
package com.zenvinex.util;

import android.util.Log;

import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;

public class RobotUtil {

    private static final String TAG = "RobotUtil";

    public static final int CMD_CLOSE = -1, CMD_CLOSE_FORCE = -2;
    public static final int CMD_ANIM_SPEEK = 1, CMD_ANIM_REC = 2, CMD_REFRESH_TIME = 3;

    public static void postEvent(SpeekPlayEvent event) {
        Log.e(TAG, "postEvent");
        BusProvider.getInstance().post(event);
    }

    public static void postCommand(int command) {
        SpeekPlayBean bean = new SpeekPlayBean();
        bean.setCmd(command);
        postEvent(new SpeekPlayEvent(bean));
    }

}
