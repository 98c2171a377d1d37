package talvevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.zenvinex.act.MessageBoardAct;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bean.HeadTimeBean;
import talvevan.android.bean.XWTextMessage;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.bus.event.LoginResultEvent;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import xim.XimClient;
import xim.XimNode;

import ydx.android.R;

/**
 * @brief 数据中心：登录、好友列表与在线状态、一对一消息与文件、车友会广播、附近车主、系统消息。
 * 与消息服务器的往来全部经过 {@link #client}（XimClient），服务器推送的内容由 {@link ClientEvents} 在主线程
 * 转成界面需要的结果：LoginResultEvent、iServerConnectStatus 与消息 19、好友库与消息 31、未读消息、消息 5/17、
 * msgParamList、MessageBoardAct.addNodeInfo、来电消息 1/3。
 */
public class XWDataCenter {
	private static final String TAG = "XWDataCenter";

	public static XWDataCenter xwDC = null;
	public static Context xwContext = null;
	public static XWDataCenterHandler XWMsghandle = new XWDataCenterHandler();
	/** 应用包名，也是偏好设置文件名 */
	public static String PackageName = "ydx.android";
	public static double dLatitude = 0;
	public static double dLongitude = 0;
	public static String sAdderss = "";
	public static Map<String, HeadTimeBean> headBeanMap = Collections.synchronizedMap(new HashMap<String, HeadTimeBean>());
	public static final Object iMessageLock = new Object();
	public static long lLastBeginLogin = 0;
	public static long lLastFriendOperation = 0;
	public static boolean bIsBlueToothStarted = false;
	public static long timeStartXWHelper = 0;

	public MainApplication xwApp;
	public int cid = 0;
	public String loginName = "";
	public String password = "";
	public boolean isLogin = false;
	public boolean isFriendLoadFinish = false;
	public boolean bNeedUpdateVersion = false;
	public boolean bHasCheckUpdate = false;
	/** 1 已连接服务器，0 未连接 */
	public int iServerConnectStatus = 0;
	public int sendMessageID = 0;
	public List<FriendNodeInfo> nodesInfo = new CopyOnWriteArrayList<FriendNodeInfo>();
	public LinkedList<MessageParamA> msgParamList = new LinkedList<MessageParamA>();
	public List<Context> activityList = new ArrayList<Context>();
	public SmileyParser parser;
	public SystemInfo sysInfo = new SystemInfo();
	public byte[] xwCallAudio, xwMsgAudio, xwSysAudio;
	public String calling_loginName = "";
	public long netPhoneTime = 0;
	/** 实时语音（车友会）的发送序号 */
	public byte[] btWeiXinTraceNo = new byte[33];
	private String realTimeTrace;
	public XWAudioRecord xwAudioRecord = new XWAudioRecord();
	public XWPlayThread playthread = new XWPlayThread();
	public XWAudioPlay audioPlay = new XWAudioPlay();

	/** 与消息服务器的唯一接口 */
	private final XimClient client;
	private final ExecutorService io = Executors.newSingleThreadExecutor();
	private String webToken = null;
	private String loginStatus = "";
	private String loginUser = "";
	private boolean loginRunning = false;
	private boolean loginResultPending = false;
	private int screenOpen = 1;
	private int retainDays = 0;
	private int traceNo = 0;
	private long lastMsgNo = 0;
	/** 发送者未知而等待重试的消息（按对象识别） */
	private final Set<byte[]> retriedBodies = Collections.newSetFromMap(new java.util.IdentityHashMap<byte[], Boolean>());

	public XWDataCenter(MainApplication app) {
		xwApp = app;
		xwDC = this;
		client = new XimClient(new ClientEvents(), new File(app.getCacheDir(), "xim"));
		parser = new SmileyParser();
		getSystemInfo();
	}

	// ------------------------------------------------------------------ 服务器设置

	/** 消息服务器地址与端口、录音音量、记录保存天数 */
	public static class SystemInfo {
		private String server_addr = "";
		private String server_port = "";
		private int record_save_days = 30;
		private int audio_volume = 5;

		public String getServer_addr() { return server_addr; }
		public String getServer_port() { return server_port; }
		public int getRecord_save_days() { return record_save_days; }
		public int getAudio_volume() { return audio_volume; }
		public void setAudio_volume(int v) { audio_volume = v; }
	}

	/** 服务器地址取 "edao" 设置的 ip（没有时为 UriConfig 的主机），端口取 "edao" 设置的 xim_port */
	public void getSystemInfo() {
		String ip = PersistenceDataUtil.getIP(xwApp);
		sysInfo.server_addr = ip != null && ip.length() > 0 ? ip : UriConfig.getUrl();
		SharedPreferences edao = xwApp.getSharedPreferences("edao", Context.MODE_PRIVATE);
		sysInfo.server_port = String.valueOf(edao.getInt("xim_port", 8101));
		SharedPreferences settings = xwApp.getSharedPreferences(PackageName, Context.MODE_PRIVATE);
		sysInfo.audio_volume = settings.getInt("audio_volume", 5);
		sysInfo.record_save_days = settings.getInt("record_save_days", 30);
	}

	public void updateSystemInfoVs(int volume, int days) {
		SharedPreferences settings = xwApp.getSharedPreferences(PackageName, Context.MODE_PRIVATE);
		settings.edit().putInt("audio_volume", volume).putInt("record_save_days", days).apply();
		sysInfo.audio_volume = volume;
		sysInfo.record_save_days = days;
	}

	// ------------------------------------------------------------------ 登录与会话

	public int loginServer(byte[] addr, byte[] port, byte[] user, byte[] pass) {
		String host = str(addr), p = str(port);
		loginUser = str(user);
		password = str(pass);
		int iPort;
		try {
			iPort = Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
		startLogin(host, iPort);
		return 0;
	}

	private void startLogin(String host, int port) {
		lLastBeginLogin = System.currentTimeMillis();
		loginRunning = true;
		loginResultPending = true;
		client.login(host, port, loginUser, password, loginStatus);
		// 20 秒还没连上：消息 19 按超时处理（LoginResultEvent(-1)）
		XWMsghandle.sendEmptyMessageDelayed(19, 20500);
	}

	/** 保活与重连：on=1 时，已登录而连接断开则重新登录 */
	public void reActive(int on) {
		if (on == 1 && isLogin && !client.isConnected() && !loginRunning) {
			getSystemInfo();
			try {
				startLogin(sysInfo.getServer_addr(), Integer.parseInt(sysInfo.getServer_port()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void logoutService(int flag) {
		isLogin = false;
		iServerConnectStatus = 0;
		webToken = null;
		nodesInfo.clear();
		io.execute(new Runnable() {
			public void run() {
				client.logout();
			}
		});
		XWMsghandle.sendEmptyMessage(19);
	}

	public int XIMGetConnectStatusToXIM() {
		return client.isConnected() && iServerConnectStatus == 1 ? 1 : 0;
	}

	public static boolean isServConnect() {
		return xwDC != null && xwDC.iServerConnectStatus == 1;
	}

	public int isXWCommLibInited() {
		return 1;
	}

	public void setScreenOpen(int open) {
		screenOpen = open;
	}

	public void retainRecord(int days) {
		retainDays = days;
	}

	/** 读取保存的账号与密码；已连接服务器时返回 0 */
	public int getLoginUser(byte[] nums, byte[] pass) {
		PersistenceDataUtil.getLoginUser_new(nums, pass);
		return iServerConnectStatus == 1 ? 0 : -1;
	}

	/** 本次登录的网页访问口令，每个 HTTP 请求都带上 */
	public static String getWEBAccessPassword() {
		return xwDC != null && xwDC.webToken != null ? xwDC.webToken : "";
	}

	public void SetLoginStatus(byte[] status) {
		loginStatus = gbk(status);
		if (client.isConnected()) {
			final String s = loginStatus;
			io.execute(new Runnable() {
				public void run() {
					client.setStatus(s);
				}
			});
		}
	}

	public int updateFNInfo(int id, byte[] sign, byte[] status, byte[] group, byte[] flag) {
		if (id != cid || !client.isConnected()) return -1;
		final String s = gbk(sign), st = gbk(status);
		FriendNodeInfo me = getFNInfoFromID(cid);
		if (me != null) {
			if (s.length() > 0) me.setSignName(s);
			if (st.length() > 0) me.setOnline_status(st);
		}
		io.execute(new Runnable() {
			public void run() {
				client.updateInfo(s, st, "");
			}
		});
		return 0;
	}

	/** 修改自己的昵称或密码（空的一项不改） */
	public int changPasswdSignName(int id, byte[] login, byte[] sign, byte[] passwd) {
		if (!client.isConnected()) return -1;
		final String s = gbk(sign), p = gbk(passwd);
		FriendNodeInfo me = getFNInfoFromID(cid);
		if (me != null && s.length() > 0) {
			me.setSignName(s);
			saveNode(me);
		}
		if (p.length() > 0) password = p;
		io.execute(new Runnable() {
			public void run() {
				client.updateInfo(s, "", p);
			}
		});
		return 0;
	}

	// ------------------------------------------------------------------ 好友

	public FriendNodeInfo getFNINfoFromLoginName(String login) {
		if (login == null) return null;
		String l = login.replace("\0", "").trim();
		for (FriendNodeInfo fni : nodesInfo) {
			if (l.equals(fni.getLogin_name())) return fni;
		}
		return null;
	}

	public FriendNodeInfo getFNInfoFromID(int id) {
		for (FriendNodeInfo fni : nodesInfo) {
			if (fni.getId() == id) return fni;
		}
		return null;
	}

	/** 请求与非好友临时会话：服务器随后送来对方节点（加入 nodesInfo 与 tempfriend 表） */
	public int XWRequestTempTalk(byte[] me, int i, byte[] them, int j) {
		if (!client.isConnected()) return -1;
		final String login = str(them);
		io.execute(new Runnable() {
			public void run() {
				client.tempTalk(login);
			}
		});
		return 0;
	}

	/** 好友管理：op "1" 邀请，"2" 接受邀请，"3" 拒绝，"4" 删除好友 */
	public int manageFN(byte[] op, int id, byte[] login, byte[] group, byte[] reason) {
		if (!client.isConnected()) return -1;
		lLastFriendOperation = System.currentTimeMillis();
		return client.manageFriend(str(op), str(login));
	}

	/** 给好友备注昵称：本地立即改，服务器记下（以后的好友列表与状态都用备注名） */
	public int remarkFNSignName(int id, byte[] oldSign, byte[] newSign, byte[] login) {
		FriendNodeInfo fni = getFNINfoFromLoginName(str(login));
		if (fni == null) fni = getFNInfoFromID(id);
		if (fni == null) return -1;
		final String name = gbk(newSign), who = fni.getLogin_name();
		fni.setSignName(name);
		saveNode(fni);
		if (client.isConnected()) {
			io.execute(new Runnable() {
				public void run() {
					client.remark(who, name);
				}
			});
		}
		return 0;
	}

	/** 查询附近在线车主（结果送到 MessageBoardAct.addNodeInfo 与 FriendQuery） */
	public int queryOnlineFriend() {
		XWRequetQueryNearFriends(String.valueOf(dLatitude).getBytes(), String.valueOf(dLongitude).getBytes());
		return 0;
	}

	public int getOnlineType(String status) {
		if (status == null || status.length() == 0) return 0;
		Context c = xwApp;
		if (status.equals(c.getString(R.string.status_outline)) || status.equals(c.getString(R.string.status_cutout))
				|| status.equals(c.getString(R.string.status_display_outline))) return 0;
		if (status.equals(c.getString(R.string.status_online))) return 1;
		if (status.equals(c.getString(R.string.status_busy)) || status.equals(c.getString(R.string.status_meet))
				|| status.equals(c.getString(R.string.status_forcall))) return 2;
		return 3;
	}

	public int getCurrentBackground() {
		return R.drawable.xw_chat_background;
	}

	// ------------------------------------------------------------------ 位置

	public void XWReportPosition(byte[] lat, byte[] lon, byte[] addr) {
		if (!client.isConnected()) return;
		final double la = num(lat), lo = num(lon);
		final String a = gbk(addr);
		io.execute(new Runnable() {
			public void run() {
				client.reportPosition(la, lo, a);
			}
		});
	}

	public void XWRequetQueryNearFriends(byte[] lat, byte[] lon) {
		if (!client.isConnected()) return;
		final double la = num(lat), lo = num(lon);
		io.execute(new Runnable() {
			public void run() {
				client.queryNear(la, lo);
			}
		});
	}

	// ------------------------------------------------------------------ 一对一消息与文件

	/** 发送文本，0 为成功 */
	public int sendMessage(int fromCid, int toNodeId, byte[] text, byte[] time, byte[] trace) {
		FriendNodeInfo to = getFNInfoFromID(toNodeId);
		if (to == null || !client.isConnected()) return -1;
		fillTrace(trace);
		return client.sendText(to.getLogin_name(), gbk(text));
	}

	/** 旧的聊天界面直接存一条已发送记录 */
	public void insertRecord(int uid, int fid, byte[] nick, byte[] time, byte[] content, int flag) {
		FriendNodeInfo fni = getFNInfoFromID(fid);
		if (fni == null) return;
		ChatMsgBean entity = new ChatMsgBean();
		entity.setNo(System.currentTimeMillis());
		entity.setFriendAccount(fni.getLogin_name());
		entity.setName(str(nick));
		entity.setDate(str(time));
		entity.setMessage(str(content));
		entity.setComMeg(false);
		entity.setSendFlag(10);
		DBManager.initDB();
		DBManager.saveChatMsg(PersistenceDataUtil.getCurAccount(), fni.getLogin_name(), entity);
	}

	public int XWWeiXinRequestSendFile(byte[] toLogin, byte[] path, byte[] offline) {
		if (!client.isConnected()) return -1;
		client.sendFile(str(toLogin) + "\n" + str(path), str(toLogin), str(path));
		return 0;
	}

	/** 文件发送状态：0 等待，1 发送中，3 出错，>=10 完成；进度 0..100 */
	public int XWWeiXinQuerySendFileStatus(byte[] toLogin, byte[] path, byte[] status, byte[] progress) {
		return sendStatus(str(toLogin) + "\n" + str(path), status, progress);
	}

	/**
	 * @brief 收到一条消息：存入消息库与最近聊天，未读数加一。发送者未知时 20 秒后重试（消息 15）
	 */
	public void hasReceiveMessage(int type, int senderID, byte[] content, byte[] btime) {
		FriendNodeInfo fni = getFNInfoFromID(senderID);
		if (senderID == 0) {   // 系统消息：提示出来
			XWMsghandle.sendMessage(XWMsghandle.obtainMessage(25, gbk(content)));
			return;
		}
		if (fni == null) {
			if (retriedBodies.remove(content)) return;   // 已重试过一次，发送者仍未知
			retriedBodies.add(content);
			XWTextMessage tm = new XWTextMessage();
			tm.type = type;
			tm.senderID = senderID;
			tm.content = content;
			tm.btime = btime;
			XWMsghandle.sendMessageDelayed(XWMsghandle.obtainMessage(15, tm), 20000);
			return;
		}
		String text = gbk(content).replace("\r\n", "\n");
		String time = str(btime);
		ChatMsgBean entity = new ChatMsgBean();
		entity.setNo(nextMsgNo());
		entity.setFriendAccount(fni.getLogin_name());
		entity.setName(fni.getLogin_name());
		entity.setDate(time);
		entity.setImg(0);
		entity.setComMeg(true);
		entity.setSendFlag(10);
		String[][] kinds = { { "(:voice)", "3" }, { "(:image)", "4" }, { "(:file)", "2" } };
		entity.setMessage(text);
		entity.setMsgType(0);
		for (String[] k : kinds) {
			if (text.startsWith(k[0])) {
				entity.setMessage(k[0]);
				entity.setFilePath(text.substring(k[0].length()));
				entity.setMsgType(Integer.parseInt(k[1]));
			}
		}
		if (text.startsWith("位置信息:")) entity.setMsgType(5);
		else if (text.startsWith("商家信息:")) entity.setMsgType(6);
		DBManager.initDB();
		// 与发出的消息同一条路：存消息、更新最近聊天，聊天窗口没开着时未读数加一
		FriendChatRecord.saveMsg(this, fni, entity);
	}

	// ------------------------------------------------------------------ 车友会广播

	/** 广播：type 0 文本，1 文件（content 为路径）；group 为空时发到当前车友会 */
	public int XWBroadRequestSendFile(int type, byte[] group, byte[] content, byte[] lon, byte[] lat, byte[] trace) {
		if (!client.isConnected()) return -1;
		String key = fillTrace(trace);
		client.sendBoard(key, type == 0 ? 0 : 1, gbk(group), type == 0 ? gbk(content) : str(content), str(lon), str(lat));
		return 0;
	}

	public int XWBroadRequestSendFile(int type, byte[] content, byte[] lon, byte[] lat, byte[] trace) {
		return XWBroadRequestSendFile(type, "\0".getBytes(), content, lon, lat, trace);
	}

	public int XWBoardQuerySendFileStatus(byte[] trace, byte[] status, byte[] progress) {
		return sendStatus(str(trace), status, progress);
	}

	public int XWGetTerminalType(byte[] login) {
		return client.terminalType(str(login));
	}

	// ------------------------------------------------------------------ 语音留言

	public int XWStartWeiXinAudio(String to) {
		return xwAudioRecord.start(0);
	}

	/** 车友会实时语音：另外给出本次的发送序号 btWeiXinTraceNo */
	public int XWStartWeiXinAudioWithTimeLimit_RealTime(String to, int seconds) {
		int ret = xwAudioRecord.start(seconds);
		if (ret == 0) {
			btWeiXinTraceNo = new byte[33];
			realTimeTrace = fillTrace(btWeiXinTraceNo);
		}
		return ret;
	}

	/** 结束录音，返回录音文件路径（没有录音时为 null）；实时语音的录音作为广播文件发到当前车友会（序号 btWeiXinTraceNo） */
	public String XWStopWeiXinAudio() {
		String path = xwAudioRecord.stop();
		String trace = realTimeTrace;
		realTimeTrace = null;
		if (path != null && trace != null && client.isConnected()) {
			client.sendBoard(trace, 1, "", path, String.valueOf(dLongitude), String.valueOf(dLatitude));
		}
		return path;
	}

	public int XWPlayWeiXinAudioFile(String path) {
		return playthread.play(path);
	}

	public boolean XWPlayWaveBufferPlaying() {
		return playthread.iRunFlag != 0;
	}

	public static void startXWHelper() {
		timeStartXWHelper = System.currentTimeMillis();
	}

	public static void startXWHelperWithVoiceData(byte[] data, int length) {
		timeStartXWHelper = System.currentTimeMillis();
	}

	/** 录音（MediaRecorder），可限时 */
	public class XWAudioRecord {
		public boolean isRecording = false;
		private MediaRecorder recorder;
		private String path;
		private final Runnable limit = new Runnable() {
			public void run() {
				stopAudioRecord();
			}
		};

		int start(int seconds) {
			if (isRecording) return -1;
			File dir = new File(xwApp.getFilesDir(), "voice/" + cid);
			dir.mkdirs();
			path = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path);
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				recorder = null;
				return -1;
			}
			isRecording = true;
			if (seconds > 0) XWMsghandle.postDelayed(limit, seconds * 1000L);
			return 0;
		}

		public void stopAudioRecord() {
			XWMsghandle.removeCallbacks(limit);
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}
			isRecording = false;
		}

		String stop() {
			boolean had = isRecording || path != null;
			stopAudioRecord();
			String p = path;
			path = null;
			return had ? p : null;
		}
	}

	/** 语音播放（MediaPlayer）；iRunFlag 非 0 表示正在播放 */
	public class XWPlayThread {
		public int iRunFlag = 0;
		private MediaPlayer player;

		int play(String path) {
			stopThread();
			try {
				player = new MediaPlayer();
				player.setDataSource(path);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						stopThread();
					}
				});
				player.prepare();
				player.start();
				iRunFlag = 1;
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				stopThread();
				return -1;
			}
		}

		public void stopThread() {
			iRunFlag = 0;
			if (player != null) {
				try {
					player.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				player = null;
			}
		}
	}

	/** 网络电话的放音通道（没有通话时为 null） */
	public static class XWAudioPlay {
		public AudioTrack audioTrack;
	}

	// ------------------------------------------------------------------ 网络电话

	/** 挂断：通知对方（对方先挂断时 calling_loginName 已清空，不再通知） */
	public void hangupNetPhone() {
		netPhoneTime = 0;
		netPhone("HANGUP", calling_loginName);
		calling_loginName = "";
	}

	/** 接听：通知主叫方，开始计时（不传声音） */
	public void startXWAudio() {
		netPhoneTime = System.currentTimeMillis();
		netPhone("ANSWER", calling_loginName);
	}

	private void netPhone(final String event, final String peer) {
		if (peer.length() == 0 || !client.isConnected()) return;
		io.execute(new Runnable() {
			public void run() {
				client.netPhone(event, peer);
			}
		});
	}

	// ------------------------------------------------------------------ 其它

	public void clearAllActivity() {
		for (Context c : new ArrayList<Context>(activityList)) {
			if (c instanceof Activity) ((Activity) c).finish();
		}
		activityList.clear();
	}

	public static String getSelfNumber() {
		return MainApplication.getInstance().getSharedPreferences(PackageName, Context.MODE_PRIVATE)
				.getString("SELF_NUMBER", "");
	}

	public static void WriteSelfNumber(String number) {
		MainApplication.getInstance().getSharedPreferences(PackageName, Context.MODE_PRIVATE).edit()
				.putString("SELF_NUMBER", number).apply();
	}

	/** 4 字节（低位在前）转整数 */
	public static int XWBytesToInt(byte[] b) {
		if (b == null || b.length < 4) return 0;
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	public static byte[] XWIntToBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private int sendStatus(String key, byte[] status, byte[] progress) {
		int st = client.sendStatus(key);
		if (st < 0) return -1;
		copyInt(st, status);
		copyInt(st >= XimClient.SEND_DONE ? 100 : 0, progress);
		return 0;
	}

	private static void copyInt(int v, byte[] out) {
		if (out != null) System.arraycopy(XWIntToBytes(v), 0, out, 0, Math.min(4, out.length));
	}

	/** 消息序号：毫秒时间，同一毫秒的也各不相同 */
	private synchronized long nextMsgNo() {
		lastMsgNo = Math.max(System.currentTimeMillis(), lastMsgNo + 1);
		return lastMsgNo;
	}

	private synchronized String fillTrace(byte[] trace) {
		String key = "T" + System.currentTimeMillis() % 100000000L + "_" + (++traceNo);
		if (trace != null) {
			byte[] b = key.getBytes();
			System.arraycopy(b, 0, trace, 0, Math.min(b.length, trace.length - 1));
		}
		return key;
	}

	/** NUL 结尾的字节串（ASCII） */
	static String str(byte[] b) {
		if (b == null) return "";
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n).trim();
	}

	/** NUL 结尾的 GBK 字节串 */
	static String gbk(byte[] b) {
		if (b == null) return "";
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		try {
			return new String(b, 0, n, "GBK");
		} catch (UnsupportedEncodingException e) {
			return new String(b, 0, n);
		}
	}

	private static double num(byte[] b) {
		try {
			return Double.parseDouble(str(b));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static FriendNodeInfo node(XimNode n) {
		FriendNodeInfo fni = new FriendNodeInfo();
		fni.setId(n.id);
		fni.setLogin_name(n.login);
		fni.setSignName(n.sign);
		fni.setOnline_status(n.status);
		fni.setGroupName(n.group);
		fni.setLat(n.lat);
		fni.setLon(n.lon);
		fni.setArea(n.area);
		fni.setTime(System.currentTimeMillis());
		if (xwDC != null) fni.setOnline_type(xwDC.getOnlineType(n.status));
		return fni;
	}

	private static FriendNodeInfo copy(FriendNodeInfo f) {
		FriendNodeInfo c = new FriendNodeInfo();
		c.setId(f.getId());
		c.setLogin_name(f.getLogin_name());
		c.setSignName(f.getSignName());
		c.setOnline_status(f.getOnline_status());
		c.setOnline_type(f.getOnline_type());
		c.setGroupName(f.getGroupName());
		c.setIcon(f.getIcon());
		c.setArea(f.getArea());
		c.setSex(f.getSex());
		c.setAge(f.getAge());
		return c;
	}

	/** 好友表名：当前账号（游客时为服务器给的账号） */
	private String friendTable() {
		String cur = PersistenceDataUtil.getCurAccount();
		return cur != null && cur.length() > 0 ? cur : loginName;
	}

	private void saveNode(FriendNodeInfo fni) {
		DBManager.initDB();
		String table = friendTable();
		if (table == null || table.length() == 0) return;
		DBManager.getFriendDB().createTable(table);
		DBManager.saveNode(fni, table);
	}

	/** 放入 nodesInfo（同名的替换） */
	private void putNode(FriendNodeInfo fni) {
		FriendNodeInfo old = getFNINfoFromLoginName(fni.getLogin_name());
		if (old != null) nodesInfo.remove(old);
		nodesInfo.add(fni);
	}

	// ------------------------------------------------------------------ 服务器送来的内容

	/** 把客户端线程上的回调转到主线程执行 */
	private class ClientEvents implements XimClient.Listener {

		private void main(Runnable r) {
			XWMsghandle.post(r);
		}

		@Override
		public void onLogin(final int code, final XimNode self, final String token) {
			if (code == 0) {   // 状态立即可见，其余在主线程
				webToken = token;
				cid = self.id;
				iServerConnectStatus = 1;
				putNode(node(self));
			}
			main(new Runnable() {
				public void run() {
					loginRunning = false;
					if (code == 0) {
						lLastBeginLogin = 0;
						if (loginName == null || loginName.length() == 0) loginName = self.login;
						XWMsghandle.sendEmptyMessage(19);
						return;
					}
					iServerConnectStatus = 0;
					if (code > 0) {   // 账号或密码不对
						Log.e(TAG, "login refused: " + code);
						isLogin = false;
						lLastBeginLogin = 0;
						loginResultPending = false;
						BusProvider.getInstance().post(new LoginResultEvent(-1));
					}
					XWMsghandle.sendEmptyMessage(19);
				}
			});
		}

		@Override
		public void onFriends(final List<XimNode> nodes) {
			final List<FriendNodeInfo> list = new ArrayList<FriendNodeInfo>();
			for (XimNode n : nodes) list.add(node(n));
			for (FriendNodeInfo f : list) putNode(f);
			main(new Runnable() {
				public void run() {
					String table = friendTable();
					DBManager.initDB();
					if (table != null && table.length() > 0) {
						DBManager.initTable(table);
						Set<String> names = new HashSet<String>();
						for (FriendNodeInfo f : list) {
							names.add(f.getLogin_name());
							DBManager.saveNode(f, table);
						}
						List<FriendNodeInfo> saved = DBManager.getFriendDB().getAllFriends(table, true);
						if (saved != null) {
							for (FriendNodeInfo f : saved) {
								if (!names.contains(f.getLogin_name())) DBManager.deleteAFriend(f);
							}
						}
					}
					isFriendLoadFinish = true;
					if (!list.isEmpty()) {
						XWMsghandle.sendMessage(XWMsghandle.obtainMessage(31, list.get(0).getLogin_name()));
						BusProvider.getInstance().post(new FriendNodeUpdateEvent(list.get(0), 1));
					}
					if (loginResultPending) {
						loginResultPending = false;
						BusProvider.getInstance().post(new LoginResultEvent(1));
					}
				}
			});
		}

		@Override
		public void onPresence(XimNode n) {
			final FriendNodeInfo fni = node(n);
			putNode(fni);
			main(new Runnable() {
				public void run() {
					saveNode(fni);
					BusProvider.getInstance().post(new FriendNodeUpdateEvent(fni, 1));
				}
			});
		}

		/** 非好友的节点存入临时表 */
		private FriendNodeInfo known(XimNode n) {
			FriendNodeInfo fni = getFNINfoFromLoginName(n.login);
			if (fni == null) {
				fni = node(n);
				putNode(fni);
				DBManager.initDB();
				DBManager.saveNode(fni, DBManager.TEMP_FRIEND);
			}
			return fni;
		}

		@Override
		public void onText(final XimNode from, final String content, final String time) {
			main(new Runnable() {
				public void run() {
					FriendNodeInfo fni = known(from);
					try {
						hasReceiveMessage(0, fni.getId(), (content + "\0").getBytes("GBK"), (time + "\0").getBytes());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onFile(final XimNode from, final String path, final String time) {
			main(new Runnable() {
				public void run() {
					known(from);
					XWMsghandle.sendMessage(XWMsghandle.obtainMessage(5, from.login + "\r" + path + "\r" + time));
				}
			});
		}

		@Override
		public void onBoard(String type, String group, String from, String sign, String lon, String lat, String time,
				String content) {
			String data = "\\" + type + "\\" + group + "\\" + from + "(" + sign + ")\\" + lon + "," + lat + "\\" + time
					+ "\\" + content;
			XWMsghandle.sendMessage(XWMsghandle.obtainMessage(17, data));
		}

		@Override
		public void onSystem(final int msgType, XimNode n) {
			final FriendNodeInfo fni = node(n);
			main(new Runnable() {
				public void run() {
					msgParamList.add(new MessageParamA(msgType, fni));
				}
			});
		}

		@Override
		public void onNear(XimNode n) {
			final FriendNodeInfo fni = node(n);
			main(new Runnable() {
				public void run() {
					MessageBoardAct.addNodeInfo(fni);
					FriendQuery.addOnlineFriend(fni);
				}
			});
		}

		@Override
		public void onNode(XimNode n) {
			final FriendNodeInfo fni = node(n);
			if (getFNINfoFromLoginName(fni.getLogin_name()) == null) putNode(fni);
			main(new Runnable() {
				public void run() {
					DBManager.initDB();
					DBManager.saveNode(fni, DBManager.TEMP_FRIEND);
				}
			});
		}

		/** 来电：记下主叫账号，消息 1 打开来电界面；对方挂断：消息 3 */
		@Override
		public void onCall(final String event, final String from) {
			main(new Runnable() {
				public void run() {
					if ("RING".equals(event)) {
						calling_loginName = from;
						XWMsghandle.sendEmptyMessage(1);
					} else if ("HANGUP".equals(event) && from.equals(calling_loginName)) {
						calling_loginName = "";
						XWMsghandle.sendEmptyMessage(3);
					}
				}
			});
		}

		@Override
		public void onDisconnect() {
			main(new Runnable() {
				public void run() {
					iServerConnectStatus = 0;
					loginRunning = false;
					XWMsghandle.sendEmptyMessage(19);
				}
			});
		}
	}
}
