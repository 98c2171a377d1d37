/*
 * Integer message codes named for robot features: music, news, the floating button, driving start,
 * forwarding replies, speech, background checks, hiding the interface and the call window. Values
 * run 40 through 54 plus 441 for the forced floating button, so every code is distinct.
 */
package talvevan.android.util;

/**
 * 描述:robot常量类
 *
 */
public class RobotConstant {
    public static final int MSG_STOP_MUSIC = 40;// 停止播放音乐
    public static final int MSG_NEWS_TITLE = 41;// 新闻
    public static final int MSG_NEWS_CONTINUE = 42;// 再来一条新闻
    public static final int MSG_PLAY_MUSIC = 43;//音乐
    public static final int MSG_SHOW_FLOATLOGO = 44;// 显示悬浮按钮
    public static final int MSG_SHOW_FLOAT_FORCE = 441; // 强制加载悬浮按钮
    public static final int MSG_CLOSE_FLOATLOGO = 45; // 隐藏悬浮按钮
    public static final int MSG_STARTUP_DRIVE = 46;
    public static final int MSG_TRANSFER_ROBOT = 47;// 转发robot回复信息
    public static final int MSG_TRANSFER_SPEEK = 48;// 语音播报
    public static final int MSG_CHECK_APP_BACKGROUND = 49;// 检测程序是否仍在后台运行
    public static final int MSG_STOP_CHECK_APP_BACKGROUND = 50;// 停止检测程序仍在后台运行
    public static final int MSG_HIDE_UI = 51; // 隐藏界面
    public static final int MSG_CHECK_RING = 52;// 检测有没有来电
    public static final int MSG_SHOW_CALLWINDOW = 53;// 显示接电话窗口
    public static final int MSG_CLOSE_CALLWINDOW = 54;// 隐藏、关闭接电话窗口

}
