/*
 * Collects the shared constants used across the application: message types, request codes,
 * transfer states, command strings, intent extra keys, cache keys and a permission prompt.
 */
package talvevan.android.util;

public class ConstantValue {
	public static final String DATA = "data";
	
	/**
	 * Message content types run from 0x00 to 0x06. The notification codes below them use values
	 * from 0x101 upward, outside that range.
	 */
	public static final int MSG_TEXT = 0X00;
	public static final int MSG_EMU = 0X01;
	public static final int MSG_FILE = 0X02;
	public static final int MSG_VOICE = 0X03;
	public static final int MSG_PHOTO = 0X04;
	public static final int MSG_LOCATION = 0X05;
	public static final int MSG_BIZ = 0X06;
	public static final int MSG_NEW_TIPS = 0X101;
	public static final int MSG_INVITE_NOTICE = 0X102;
	public static final int MSG_CLOSE_DG = 0X103;
	/**
	 * MSG_UPDATE shares 0x1007 with REQ_AVATAR_PICK, and MSG_SIGN_UPDATE shares 0x1102 with
	 * REQ_SEND_BIZ_FRIEND. Codes are distinct only within their own group, so compare a code only
	 * against constants of the same group.
	 */
	public static final int MSG_UPDATE = 0X1007;
    public final static int MSG_HEAD_UPDATE = 0X1101;
    public final static int MSG_SIGN_UPDATE = 0X1102;
    public final static int MSG_UPDATE_DETAIL = 0X1103;
	
	/**
	 * Request codes for activity results. REQ_PAY_FEE and REQ_FRIEND are declared apart from these
	 * but follow the same numbering.
	 */
	public static final int REQ_PICK_LOCATION = 0X1001;
	public static final int REQ_VOICE_SEARCH = 0X1002;
	public static final int REQ_PHOTO_PICK = 0X1003;
	public static final int REQ_TAKE_PHOTO = 0X1004;
	public static final int REQ_OPEN_FILEBROWSER = 0X1005;
	public static final int REQ_AVATAR_PICK = 0X1007;
	public static final int REQ_SEND_BIZ_FRIEND = 0X1102;

	public static final int REQ_PAY_FEE = 0X1006;
	public static final int REQ_FRIEND = 0x1101;
	

	/**
	 * Transfer states reuse 0x1001 to 0x1006, the same values as the request codes. They only mean
	 * something where a transfer state is expected.
	 */
	public static final int TRANSFER_ERROR = 0X1004;
	public static final int TRANSFER_NONE = 0X1006;
	public static final int TRANSFER_STOP = 0X1003;
	public static final int TRANSFER_STATUS = 0X1002;
	public static final int WAITING_STATUS = 0X1001;
	public static final int TRANSFER_SUCCESS = 0X1005;
	public static final int DELAY_TIME_MIN=10;
	public static final int SECOND_VALUE=1200;
	public static final String ACTION_GOBACK = "goback";
	
	public static final String BIZ_PERSONAL = "biz_personal";
	public static final String BIZ_AD = "biz_ad";
	public static final String BIZ_QUERY_RESULT = "biz_query_result";


	/**
	 * These are plain string commands. They are matched by exact text, so their mixed case
	 * (showOnline, DO_CHECK, STOP) must be kept as written.
	 */
	public static final String CMD_SHOW_ONLINE = "showOnline";
	public static final String CMD_SHOW_OUTLINE = "showOutline";
	public static final String CMD_SHOW_CALLWINDOW = "show_call_window";
	public static final String CMD_CLOSE_CALLWINDOW = "close_call_window";
	
	
	public static final String CMD_DOCHECK = "DO_CHECK";
	public static final String CMD_POST_SHARE = "post_share";
	public static final String CMD_ACT_LOGIN = "login";
	public static final String CMD_UPDATE_CONTACTDB = "update_contactdb";
	public static final String CMD_START_ROBOT = "start_robot";
	public static final String CMD_SCREEN_OFF = "screen_off";
	public static final String CMD_SCREEN_ON = "screen_on";
	public static final String CMD_STOP = "STOP";
	public static final String CMD_START_SPEEK = "start_speek";
	public static final String CMD_STARTUP_VOICE_PLAY = "startup_play";
	public static final String CMD_OPEN_SHAREDG = "open_sharedg";
	
	
	/**
	 * DELAY_START_ROBOT is the only non-final field here. Any code can reassign it at runtime, and
	 * readers see the current value.
	 */
	public static int DELAY_START_ROBOT=3000;
	/**
	 * The three floating-assist commands share the prefix navi_assist_. Only CLOSE is upper case,
	 * so matching must keep the exact spelling.
	 */
	public static final String CMD_FLOAT_ASSIST_CLOSE= "navi_assist_CLOSE";
	public static final String CMD_FLOAT_ASSIST_SHOW = "navi_assist_show";
	public static final String CMD_FLOAT_ASSIST_SHOW_FORCE = "navi_assist_show_force";
	
	//webview 
	public static final String WEB_KEY_URL="WEB_KEY_URL";
	/**
	 * Intent-extra keys for the web view screen. Each key's value is its own name.
	 */
	public static final String WEB_KEY_TITLE="WEB_KEY_TITLE";
	public static final String WEB_KEY_SHARE="WEB_KEY_SHARE";
	// check payid
	public static final String WEB_KEY_PAYID="WEB_KEY_PAYID";
	// show hide titlebar
	public static final String WEB_KEY_SHOW_TITLE_BAR="WEB_KEY_SHOW_TITLE_BAR";
	public static final String WEB_KEY_SHOW_BOTTOM_BAR="WEB_KEY_SHOW_BOTTOM_BAR";
	public static final String MY_DISTANCE_DATA = "my_distance_data";//里程数据
	public static final String DISTANCE_TEN_TOP= "distance_ten_top";//排行榜
    public static final String CALL_NAME= "call_name";//联系人名字
    public static final String MY_SHARE_SCORE= "my_share_score";//分数
    public static final String INCOME_NUMBER= "income_number";//电话号码
    public  static final String TRADE_ORDER="trade_order";
    public  static final String CUR_PAY_BEAN="cur_pay_bean";
    //wx 
    public  static final String WX_PAY_PREF="wxpay_pref";
    public  static final String WX_PAY_NO="wxpay_no";
	/**
	 * ContactInfoService picks one of these two cache keys by SpeechRecogUtil.REC_TYPE. The two
	 * recogniser modes therefore keep separate copies of the uploaded contact names.
	 */
	public static final String IFLY_USER_DATA="ifly_user_data";
	public static final String USC_USER_DATA="usc_user_data";
	//提示失败
	public static final String[] REC_PERMISSION_PROMPT={"开启录音权限","请尝试按以下路径开启录音权限：\n" +
			"方法一：设置->权限管理->应用程序->e道伴侣->录音->允许。\n"+
			"方法二：在系统应用管理中卸载本应用，重新安装，在安装时选择信任本应用，遇到权限提示时均选择允许。"};
}
