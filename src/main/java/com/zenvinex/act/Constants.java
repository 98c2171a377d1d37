package com.zenvinex.act;

/**
 * Defines four integer codes: INVALID as -1 and three reply targets numbered 1 to 3.
 */
public class Constants {
    public static final int INVALID = -1;
    public static final int REPLY_MAIN = 1;
    public static final int REPLY_CUSTOM_SERVICE = 2;
    public static final int REPLY_DRIVING_MODE = 3;
}
