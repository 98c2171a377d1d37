/*
 * Runs a channel message board: it shows the persisted chat history and sends text, image, voice
 * and location messages through XWDataCenter.xwDC. Every local send goes through addChat,
 * addRecord and saveChatInfo, which append to a serialized SessionInfo file. updateChatView then
 * re-reads that file into listData, the list behind the adapter. File sends are tracked in the
 * application-wide mChatRecordFile map, keyed by their timestamp string. A background thread polls
 * each send's status once a second, and a 3-second UI runnable redraws progress rows and drops
 * finished entries. Static members drive the voice announcements: playMsg drains the msgs queue,
 * and addNodeInfo and speak keep a list of nearby users and announce when they enter or leave.
 */
package com.zenvinex.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralsavik.keyboard.ChatKeyboardLayout;
import cn.ralsavik.keyboard.RecordingLayout;
import cn.ralsavik.keyboard.emoticon.util.EmoticonHandler;
import cn.ralsavik.keyboard.media.MediaBean;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.NaviOperate;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.zenvinex.util.WakeUtil;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import talvevan.android.FriendControl;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.adapter.MessageChatAdapter;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.bean.FileBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.ChannelUpdateEvent;
import talvevan.android.bus.event.SendTaskProgressEvent;
import talvevan.android.bus.event.VoiceTalkOverEvent;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.ShakeService;
import talvevan.android.ui.FriendContactUI;
import talvevan.android.ui.PhotoViewUI;
import talvevan.android.ui.UIManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.FileUtil;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;
import talvevan.android.view.ItemChosDialog;

import ydx.android.R;

@SuppressWarnings("deprecation")
public class MessageBoardAct extends SwipeBackBaseUI implements MediaBean.MediaListener, ChatKeyboardLayout.OnChatKeyBoardListener  {
    /**
     * Log tag; the other log calls in this class use literal tags instead.
     */
    private static final String TAG = MessageBoardAct.class.getSimpleName();
    /**
     * Set by sendFile's worker thread when a send request fails. The refresh runnable reads and
     * clears it while holding iMessageLock, then reloads the list.
     */
    public static boolean bNeedRefreshUI=false;
    public static boolean bNeedClearNode=false;
	/**
	 * Nearby users fed by addNodeInfo and pruned by speak. An item's id works as a flag (1 = newly
	 * entered and not yet announced, 0 = announced), and its introduction holds the last-seen time
	 * in milliseconds as a string.
	 */
	public static ArrayList<FriendNodeInfo>  mItemfriendNodeInfo=new ArrayList<FriendNodeInfo>(); 
	/**
	 * The single status-polling thread. It is non-null while running, and the thread resets it to
	 * null when a pass finds nothing active.
	 */
	private static Thread threadfileSendTrace=null;
	private MessageChatAdapter chatAdapter;
	private ListView listView;
	/**
	 * Queue of received messages waiting to be spoken; playMsg removes the head on each run.
	 */
	public static ArrayList<ChatInfo> msgs = new ArrayList<ChatInfo>();
	/**
	 * Start time of the current playback in milliseconds, or 0 when idle. isInPlayMsg treats a
	 * start older than 120 s as stuck.
	 */
	static long lLastPlayStart = 0;
	/**
	 * Set when a board voice recording starts and reset to 0 when it finishes. speak stays silent
	 * for 60 s after this time.
	 */
	public static long timeStartLeaveWord;//开始留言的时间
	/**
	 * Last direction announced for each sender id, so an unchanged direction is left out of the
	 * next announcement.
	 */
	private static Hashtable<String, String> htDistance = new Hashtable<String, String>();
	/**
	 * Time of the last voice-record start or accepted voice tap. Voice item taps less than 2 s
	 * after it are ignored.
	 */
	private long touchTime;
	
	/**
	 * In-memory copy of the persisted session, replaced on every read. Row click tags index into
	 * its chats list, which matches listData after updateChatView.
	 */
	SessionInfo sessionInfo = new SessionInfo("", 1);
	/**
	 * Backing list of the adapter; it is cleared and refilled from sessionInfo.chats rather than
	 * edited in place.
	 */
	private List<ChatInfo> listData = new ArrayList<ChatInfo>();
	
	ChatKeyboardLayout keyboardLayout=null;
	RecordingLayout rlRecordArea;
	
	/**
	 * True when the activity was opened with the BOARD extra. Once a send ends or cannot start,
	 * the flag is cleared and boardHandler finishes the activity 1 s later.
	 */
	protected boolean isBoard = false;
	//my location
	double mLon5=116.402096;
	double mLat5=39.942057;
	/**
	 * True between onStop and the next onResume. onResume uses it to reschedule the channel reload
	 * that onStop cancelled.
	 */
	private boolean isStop=false;
	private ItemChosDialog btnDialog;
	private ItemChosDialog locationDialog;
	NaviOperate naviOper = null;
	/**
	 * Edge flag so the list scrolls to the bottom once each time the keyboard appears, not on
	 * every layout pass.
	 */
	private boolean bKeyBoardUp = false;
	private TextView tx_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      setContentView(R.layout.message_board);
      BusProvider.getInstance().register((Object)this);
      checkXwdcWork();
      initView();
      setListener();
      initKeyBoardLayout();
      if(XWDataCenter.xwDC.isLogin)
      	InitIntent(this.getIntent());
      checkBlueTooth();
      // Message 6 loads the online channel list right away; onChannelChange then posts it again
      // every 30 s.
      mHandler.sendEmptyMessage(6);
      listenerSoftInput();
	}

	@Override
	public void onRecordingAction(ChatKeyboardLayout.RecordingAction action) {
		Log.e("main","onRecordingAction:"+action);
	}

	/**
	 * The ids match the MediaBean ids registered in initKeyBoardLayout: 1 opens the image picker
	 * with request code 4099, which onActivityResult handles, and 2 opens the location dialog.
	 */
	@Override
	public void onMediaClick(int id) {
		switch (id){
			case 1://选择图片
				selectImage(4099);
				break;
			case 2://发送位置
				showLocationDlg();
				break;
		}
	}
	
	/**
	 * 发送文本消息
	 * @param msg
	 */
	@Override
	public void onSendBtnClick(String msg) {
		Log.e("main","msg:"+msg);
		// The input is cleared before sending, so the text is gone even when sendMsg refuses it
		// for lack of a connection.
		keyboardLayout.clearInputArea();
		sendMsg(msg);
	}

	@Override
	public void onUserDefEmoticonClicked(String tag, String uri) {
		Log.e("main","emoj tag:"+tag+",uri:"+uri);
	}


	/**
	 * Its only effect is to turn on driving mode in the persisted settings.
	 */
	private void setListener(){
		PersistenceDataUtil.setDrivingMode(MainApplication.getInstance(), true);
	}
	
	private void initKeyBoardLayout() {
		EmoticonHandler.getInstance(MainApplication.getInstance());
		keyboardLayout= (ChatKeyboardLayout) findViewById(R.id.kv_bar);
		keyboardLayout.showEmoticons();
		// The big voice button collapses the bottom panel and opens voice talk 500 ms later,
		// giving hideBottomPop time to take effect first.
		ImageView ivBigVoice = keyboardLayout.getIvBigVoice();
		ivBigVoice.setImageResource(R.drawable.btn_msgui_voice_select);
		ivBigVoice.setVisibility(View.VISIBLE);
		ivBigVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardLayout.hideBottomPop();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openVoiceTalk();
					}
				},500);
			}
		});
		//send Medias
		ArrayList<MediaBean> popupModels =new ArrayList<MediaBean>();
		// The ids and labels here are what onMediaClick switches on.
		popupModels.add(new MediaBean(1,R.drawable.btn_msg_pic_select,"图片",this));
		popupModels.add(new MediaBean(2,R.drawable.btn_msg_location_select,"位置",this));
		keyboardLayout.showMedias(popupModels);
		//set listener
		keyboardLayout.setOnKeyBoardBarListener(this);

		// Touching the message list collapses the keyboard panel. Returning false lets the list
		// still scroll and handle item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				 keyboardLayout.hideBottomPop();
				return false;
			}
		});
		//language voice record
		rlRecordArea=(RecordingLayout) findViewById(R.id.recording_area);
	}

	/**
	 * The flag is cleared before the service starts, so one set of the flag leads to at most one
	 * ACTION_DOSHAKE start; any failure is only logged.
	 */
	private void checkBlueTooth() {
    	//开启蓝牙服务
    	if (XWDataCenter.bIsBlueToothStarted) {
    		try {
        		XWDataCenter.bIsBlueToothStarted=false;
        		Intent intentShake = new Intent(MainApplication.getInstance(), ShakeService.class);
             	intentShake.setAction("ACTION_DOSHAKE");
             	MainApplication.getInstance().startService(intentShake);	
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * The title shows the current channel, and both the title area and the detail icon open the
	 * channel detail. The back button finishes the activity. The navigation helper is also created
	 * here.
	 */
	private void initTitleBar() {
        ImageView imgView=(ImageView)findViewById(R.id.img_title);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageResource(R.drawable.icon_channel_group);
        tx_title=(TextView)findViewById(R.id.title);
        tx_title.setText(PersistenceDataUtil.getCurChannel());
        LinearLayout ll_title=(LinearLayout)findViewById(R.id.ll_title);
        ll_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                openChannelDetail(null);
			}
		});
		ImageView imgDetail=(ImageView)findViewById(R.id.type_select);
        imgDetail.setVisibility(View.VISIBLE);
        // Clearing the image before setting the selector makes the ImageView take the new
        // drawable.
        imgDetail.setImageResource(0);
        imgDetail.setImageResource(R.drawable.btn_channel_detail_select);
		findViewById(R.id.type_select).setOnClickListener(
    			new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						openChannelDetail(null);
					}
    			}
    	);
      	findViewById(R.id.back).setOnClickListener(
    			new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						baseAct.finish();
					}
    			}
    	);
      	//naviOper
      	naviOper = new NaviOperate(this);
	}
	
	private void initView(){
		initTitleBar();
		// The shared map must exist before any send, refresh or polling thread synchronizes on it,
		// because synchronizing on null throws.
		if(MainApplication.getInstance().mChatRecordFile==null)
			MainApplication.getInstance().mChatRecordFile=new HashMap<String,FileBean>();
		listView = (ListView) findViewById(R.id.lv_friends);
		chatAdapter=new MessageChatAdapter(this,listData);
		// A row's view tag holds its position in sessionInfo.chats. Taps on your own messages do
		// nothing. For anyone else, the sender's id, name and position are copied into a
		// FriendNodeInfo for the action dialog.
		chatAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v!=null&&v.getTag()!=null){
					int tag=(Integer) v.getTag();
					ChatInfo chatInfo =  sessionInfo.chats.get(tag);
					if(!chatInfo.getId().equals(PersistenceDataUtil.getCurAccount())){
						FriendNodeInfo fni=new FriendNodeInfo();
						fni.setLogin_name(chatInfo.getId());
						fni.setSignName(chatInfo.getSignName());
						fni.setLat(chatInfo.getLat());
						fni.setLon(chatInfo.getLon());
						showWindow(fni);
					}
				}
			}
		});
		listView.setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		// Loads the persisted history into the list and scrolls to the newest entry.
		updateChatView();
		
	}

	/**
	 * Does nothing when no saved location exists. Only the "当前位置" button sends a message, but any
	 * click closes the dialog.
	 */
	public void showLocationDlg(){
		final MLocation mlocation =PersistenceDataUtil.getLocation(MainApplication.getInstance());
		if (mlocation != null) {
			try {
				// An open dialog is dismissed first, so repeated taps never stack dialogs.
				if (locationDialog != null)
				{
					locationDialog.dismiss();
					locationDialog=null;
				}
				String [] titles = {"发送位置", "当前位置"};
				locationDialog = new ItemChosDialog(baseAct,titles);
				locationDialog.setListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{

							if (v instanceof Button)
							{
								String tx = ((Button)v).getText().toString();
								if (tx.equals("当前位置"))
								{
									String s = mlocation.Address==null?"":mlocation.Address;
									// Format is "位置信息:" + address + "," + latitude + "," +
									// longitude; a null address becomes empty. For example,
									// address A, 39.9, 116.4 gives "位置信息:A,39.9,116.4", and
									// playMsg later speaks only "A".
									sendMsg("位置信息:"+s+","+mlocation.Latitude+","+mlocation.Longitude);
								}
							}
							try {
								locationDialog.cancel();
								locationDialog = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				locationDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows an action dialog for another user. The first title row is the user's name; the other
	 * buttons start a private chat, add the user as a friend, or navigate to them. Every click
	 * closes the dialog.
	 */
	public void showWindow(final FriendNodeInfo fni){

		try {
			if(btnDialog!=null)
			{
				btnDialog.dismiss();
				btnDialog=null;
			}
			String signNametmp=fni.getSignName();
			// A sign name that is a cell phone number is masked: it keeps the first 3 characters
			// and everything from index 8. For example, 13812345678 becomes 138*****678.
			if(NumberUtil.isCellPhone(signNametmp))
				signNametmp=signNametmp.substring(0, 3)+"*****"+signNametmp.substring(8, signNametmp.length());
			final String signName=signNametmp;
			
			final String []titles = {signName,"私聊", "加好友","导航到这"};
			 btnDialog = new ItemChosDialog(baseAct,titles);
			 btnDialog.setListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					if(v instanceof Button){
						String tx=((Button)v).getText().toString();
						if(tx.equals("私聊")){
			        		// Account and login name are sent as null-terminated byte strings.
			        		XWDataCenter.xwDC.XWRequestTempTalk((PersistenceDataUtil.getCurAccount()+'\0').getBytes(), 0, (fni.getLogin_name()+'\0').getBytes(), 0);
			        		// Waits for the temporary talk to produce a friend node: it checks
			        		// once a second, up to 10 times (about 10 s). If a node appears, the
			        		// chat record opens; if none does, nothing happens.
			        		new AsyncTask<Object, Object, FriendNodeInfo>() {

								@Override
								protected FriendNodeInfo doInBackground(Object... params) {
									FriendNodeInfo f=null;
									for (int i = 0; i < 10; i++) {
										try {
											Thread.sleep(1000);
										} catch (Exception e2) {
										}
										f=XWDataCenter.xwDC.getFNINfoFromLoginName(fni.getLogin_name());
										if(f!=null)
											return f;
									}
									return null;
								}
								@Override
								protected void onPostExecute(FriendNodeInfo result) { 
									if(result!=null)
										UIManager.openChatRecord(baseAct,result);
								}
							}.execute("");
						}
						else if(tx.equals("加好友")){
							FriendControl.queryFriendByNum(fni.getLogin_name(),"","");
						}
						else if(tx.equals("导航到这")){
							// Route runs from the current position held in XWDataCenter to the
							// chosen user's stored coordinates, labelled with the masked name.
							BNDemoMainActivity.launchNavigator2(XWDataCenter.dLatitude,XWDataCenter.dLongitude,XWDataCenter.sAdderss,fni.getLat(),fni.getLon(),signName);
						}
					}
					 
					try {
						btnDialog.cancel();
						btnDialog=null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				 
			 });
			 btnDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送一条消息
	 */
	public void sendMsg(String conStr) {
		// Any server status other than 1 means not connected. In that case a toast is shown, and
		// in board mode the activity finishes 1 s later. The check runs before the empty-text
		// check, so an empty send while offline still shows the toast.
		if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
			showToastTips("正在连接，请稍后再发!");
			if (isBoard) {
				isBoard = false;
				boardHandler.sendEmptyMessageDelayed(1, 1000);
			}
		} else {
			// The analytics event is counted before the empty check, so it fires even when nothing
			// is sent.
			MobclickAgent.onEvent(MainApplication.getInstance(), "login_4");//留言按钮
			if(conStr==null||conStr.length()==0)
				return;
			 // The same "yyyy-MM-dd HH:mm:ss" format, without the trailing null, is the key for
			 // tracked file sends.
			 String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	         // Both strings are stored locally with the trailing '\0'. Only the bytes sent get
	         // newlines turned into CRLF and GBK encoding.
	         conStr=conStr+ '\0';
	         ctime=ctime+ '\0';
		 	try {
		 			byte[] btTraceIndex = new byte[33];
					// Mode 0 carries the text itself. Longitude and latitude go as null-terminated
					// decimal strings, and a 33-byte buffer receives the trace index, which a text
					// send does not use further.
					int iret=XWDataCenter.xwDC.XWBroadRequestSendFile(0, ("\0").getBytes(),conStr.replace("\n", "\r\n").getBytes("GBK"), (Double.toString(XWDataCenter.dLongitude)+'\0').getBytes(), (Double.toString(XWDataCenter.dLatitude)+'\0').getBytes(), btTraceIndex);
		 			Log.v("XIM", "friend_chat_bt click"+iret);
		 			// Only a return of 0 adds the message to local history; any other return shows
		 			// a failure alert and records nothing.
		 			if(iret==0)
		 				addChat(conStr,ctime);
		 			else
		 			{
		 				AlertDialog.Builder builder = new AlertDialog.Builder(MessageBoardAct.this);
						builder.setTitle(getResources().getString(R.string.alert_information));
						builder.setMessage(getResources().getString(R.string.alert_send_fail));
						builder.setCancelable(true);
						builder.show();
		 			}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Builds a ChatInfo marked as your own (your account id, sign name "我"), with the given
	 * display time plus the current time in milliseconds and position, then persists it and
	 * refreshes the list.
	 */
	@Override
	public void addChat(String content, String ctime) {
		ChatInfo info = new ChatInfo();
     	info.setId(PersistenceDataUtil.getCurAccount());
     	info.setSignName("我");
     	info.setContent(content);
     	info.setTimeStr(ctime);
     	info.setTime(System.currentTimeMillis());
     	info.setLat(XWDataCenter.dLatitude);
		info.setLon(XWDataCenter.dLongitude);
     	addRecord(info);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance handles the extras of each new intent too; unlike onCreate, this path
		// does not check the login state.
		InitIntent(intent);
	}
	private void InitIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
        // BOARD stops any voice operation in progress and starts a voice recording in board mode.
        // BOARD_MSG sends the MSG text. Both can apply to one intent.
        if(bundle!=null&&bundle.getBoolean("BOARD"))
        {
        	MainApplication.getInstance().stopCurrentVoiceOper();
			isBoard = true;
        	startBoardVoice();
        }
        if(bundle!=null&&bundle.getBoolean("BOARD_MSG"))
        {
        	String msg = bundle.getString("MSG");
        	sendMsg(msg); 
        }
	}
	/**
	 * 语音留言
	 */
	@SuppressWarnings("unused")
	public void startBoardVoice() {
		// Same connection rule as sendMsg: while offline, board mode ends and the activity closes
		// after 1 s.
		if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
			showToastTips("正在连接，请稍后再发!");
			if (isBoard) {
				isBoard = false;
				boardHandler.sendEmptyMessageDelayed(1, 1000);
			}
		} else {
			// Setting touchTime here makes voice item taps in the next 2 s be ignored, so a tap
			// right after recording starts does not play anything.
			touchTime=System.currentTimeMillis();
			WakeUtil.getInstance().stopListener();
			System.out.println("留言板语音留言=====================");
		    if(XWDataCenter.xwDC!=null&&XWDataCenter.xwDC.isLogin){
		    	 try {
		             Log.v("XIM", "startBoard");
					   // Recording starts only on a return of 0. The ding, the analytics event and
					   // timeStartLeaveWord follow only then, so speak is not held off when
					   // recording fails.
					   if (XWDataCenter.xwDC.XWStartWeiXinAudioWithTimeLimit_RealTime("",60)==0) {
						   MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.ding, null,false);
			             	 MobclickAgent.onEvent(MainApplication.getInstance(), "login_5");//语音留言按钮
			             	 Log.v("XIM", "startBoard start Thread");
			             	timeStartLeaveWord=System.currentTimeMillis();
			    				// The background task polls every 100 ms until the recorder stops,
			    				// then stops the audio to get the file path.
			    				new AsyncTask<Object, Object, String>() {

			    					@Override
			    					protected String doInBackground(Object... params) {
			    						String sFilePath = null;
			    						while(XWDataCenter.xwDC.xwAudioRecord!=null&&XWDataCenter.xwDC.xwAudioRecord.isRecording) {
			    							try {
			    								Thread.sleep(100);
			    							} catch (Exception e2) {
			    							}
			    						}
			    						sFilePath = XWDataCenter.xwDC.XWStopWeiXinAudio();
			    						if(sFilePath == null) {
			    							publishProgress("1");
			    						} else {
			    							// The copy is named from the absolute hash of the
			    							// recorder's path plus ".xwx". setItemToVoice and
			    							// playMsg rebuild a path the same way to find it.
			    							Util.copyFile(new File(sFilePath), UriConfig.getSavePath()+"/voice"+"/"+XWDataCenter.xwDC.cid+"/"+ Math.abs(Util.getSafeHashCode(sFilePath)) + ".xwx");
			    						}
			    						return sFilePath;
			    					}
			    					@Override
			    					protected void onPostExecute(String result) { 
			    						// Reset here ends the 60 s quiet period for speak early.
			    						timeStartLeaveWord=0;
			    						// An empty or null path sends nothing. Otherwise the
			    						// recorder's own trace number is handed to sendFile2 for
			    						// status tracking.
			    						if(result!=null&&result.length()>0)
			    							sendFile2(result,"voice",XWDataCenter.xwDC.btWeiXinTraceNo);
			    					}

			    				}.execute("");
						}
		    	 }catch (Exception e) {
						e.printStackTrace();
				 }
		    }
		}
	}
	
	/**
	 * Message 1 finishes the activity. The send paths post it with a 1 s delay to leave board
	 * mode.
	 */
	public Handler boardHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				baseAct.finish();
			}
		}
	};
	
	private Handler mImeHideHandler = new Handler();
	public boolean mIsViewRefreshing=false;
	/**
	 * Reposts itself every 3 s until stopViewRefreshListener removes it. Each pass reloads the
	 * list if bNeedRefreshUI was set, then redraws every tracked send row from the latest FileBean
	 * state.
	 */
	private Runnable mImeHideRunnable = new Runnable() {
		int sleep=3000;//刷新间隔
		public void run() {
			ArrayList<String> removeFile=null;
			// Shares iMessageLock with saveChatInfo and updateChatView, so the flag check and
			// reload do not interleave with a write to the session file.
			synchronized (XWDataCenter.iMessageLock) {
				if(bNeedRefreshUI){
					bNeedRefreshUI=false;
					updateChatView();
				}
			}
			//每一次刷新都要更新进度框的状态
			try {
				synchronized (MainApplication.getInstance().mChatRecordFile) {
					for (String key : MainApplication.getInstance().mChatRecordFile.keySet()) {
						FileBean bean = MainApplication.getInstance().mChatRecordFile.get(key);
						// Entries without a trace index are skipped and left in the map. A failed
						// sendFile request sets status 3 without one, so its row keeps its resend
						// button.
						if(bean.getBtTraceIndex()==null)continue;
						int status=bean.getStatus();
						// Rows still sending (status 0 or 1) are redrawn in place. Any other
						// status is redrawn once more and then removed, so later redraws of that
						// row find no entry and hide the loading overlay.
						if(status==0||status==1){//发送中
							if(fileView.containsKey(key)){
								TextView content=(TextView)(fileView.get(key)).findViewById(R.id.content);
								setItemToFile(0,(View)fileView.get(key),content,bean.getSdcardPath(),key,bean.getType());
							}
						}else{//发布成功或失败
							if(fileView.containsKey(key)){
								TextView content=(TextView)(fileView.get(key)).findViewById(R.id.content);
								setItemToFile(0,(View)fileView.get(key),content,bean.getSdcardPath(),key,bean.getType());
							}
							// Keys are collected and removed after the loop, because removing
							// while iterating keySet would throw ConcurrentModificationException.
							if(removeFile==null)
								removeFile=new ArrayList<String>();
							removeFile.add(key);
						}
					}
					if(removeFile!=null){
						for (String key : removeFile){
							MainApplication.getInstance().mChatRecordFile.remove(key);
						}
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
 			// Rescheduling comes last, after the try block, so a caught failure in the progress
 			// loop does not end the refresh chain.
 			mImeHideHandler.postDelayed(this, (long) sleep);
		}
	};
	/**
	 * Maps a send timestamp key to the row view last bound for it, filled by setItemToFile. The
	 * refresh runnable uses it to update that row without rebinding the list.
	 */
	public HashMap<String, View> fileView = new HashMap<String, View>();
	/**
	 * Message codes: 1 finishes the activity, 3 adds the ChatInfo carried in obj, 5 shows a
	 * success toast, and 6 loads the online channel list.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            case 1:
				baseAct.finish();
				break;
            case 3:
				ChatInfo chatInfo=(ChatInfo) msg.obj;
            	addRecord(chatInfo);
				break;

            case 5:
            	showToastTips(baseAct.getResources().getString(R.string.menu_update_success));
            	break;
            case 6:
            	NetTaskUtil.loadOnlineChannel();
            	break;
			}
		}
	};

	/**
	 * Persists first, then reloads the whole list from the file, so the screen always matches what
	 * was saved.
	 */
	public void addRecord(ChatInfo info) {
		saveChatInfo(info);
			updateChatView();
	}

	/**
	 * Returns true only within 120 s of the last start. For example, a start 130 s ago returns
	 * false, so a stuck playback stops blocking.
	 */
	public static boolean isInPlayMsg() {
		if(lLastPlayStart == 0)
			return false;
		if((System.currentTimeMillis() - lLastPlayStart) < 120*1000)
			return true;//播放时间长了一般就是卡住了，就自动恢复吧
		return false;
	}
	 //留言播报的功能
	public static synchronized void playMsg() {
		// Speaks one queued message, then plays its audio if it is a voice message (type "3"), and
		// calls itself again when done so the queue drains one message at a time. It runs only
		// when the voice service is idle. A message is removed before any check, so one that gets
		// skipped is lost, not retried.
		Log.v("XIM", "playMsg 1");
		try {
			if (MainApplication.getInstance().isVoiceServiceIdle()) {
				Log.v("XIM", "playMsg 2");
				if (msgs.size() == 0)
					return;
				Log.v("XIM", "playMsg 3");
				// Set before the checks below, so each early return must reset it to 0 or
				// isInPlayMsg would report playback for up to 120 s.
				lLastPlayStart = System.currentTimeMillis();
				final ChatInfo playInfo = msgs.get(0);
				msgs.remove(playInfo);
				if (playInfo == null) {
					lLastPlayStart = 0;
					return;
				}
				// With voice output off, the message is dropped and the chain stops until playMsg
				// is called again.
				if(!PersistenceDataUtil.isVoiceOpen()) {
					lLastPlayStart = 0;
					return;
				}
				String timeDifference = Util.timeDifferenceToString(playInfo.getTime());
				String direction = "";
				// A direction is computed only when your own latitude is known (not 0). If it
				// matches the last one announced for this sender, it is left out.
				if (XWDataCenter.dLatitude != 0) {
					direction = Util.directionFaint(XWDataCenter.dLatitude, XWDataCenter.dLongitude, playInfo.getLat(), playInfo.getLon(),0);
					if (direction == null)
						direction = "";
					try {
						String sKeepDirection = htDistance.get(playInfo.getId());
						if (direction.equalsIgnoreCase(sKeepDirection)) {//方向没变化
							direction = "";
						} else {
							htDistance.remove(playInfo.getId());
							htDistance.put(playInfo.getId(), direction);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String msg = "";
				// A location message is cut to its address, the text between "位置信息:" and the first
				// comma.
				String playContent = playInfo.getContent();
				if (playContent != null
						&& playContent.startsWith("位置信息:")) {
					playContent = playContent.replace("位置信息:", "");
					playContent = playContent.substring(0,
							playContent.indexOf(","));
				}
				// Messages from the public board group get a "来自公共车友会" prefix unless that group is
				// already the current channel. A type "3" message with no time or direction text
				// gets no spoken text at all.
				if ("XWBOARD".equals(playInfo.getGroupName()) && 
						!"公共车友会".equals(PersistenceDataUtil.getCurChannel())) {
					msg = "来自公共车友会" + "“" + playInfo.getSignName()
							+ "”," + timeDifference + "，"
							+ (direction.length() > 0 ? "在" + direction : "")
							+ "," + playContent;
				} else if (!playInfo.getType().equalsIgnoreCase("3") || timeDifference.length() != 0 || direction.length() != 0) {
					msg += "来自“" + playInfo.getSignName() + "”,";
				    msg = msg + timeDifference + "，"
							+ (direction.length() > 0 ? "在" + direction : "")
							+ "," + playContent;
				}
		       // Path and extension are copied to finals for the stop callback, which may run
		       // after playInfo has gone from the queue.
		       final String sFilePath=playInfo.sSavePath;
		       final String sExt=playInfo.sExt;
		       SpeekUtil.getInstance(MainApplication.getInstance()).play(msg, new SpeekStateListener(){
				    @Override
		    		public void start(){
		    			
		    		}
		    	    @Override
		    		public void stop(boolean isError){
		    			// Voice messages play once speech stops. A ".xwx" extension plays the copy
		    			// whose name is rebuilt from the hash of the message URL; any other
		    			// extension plays the saved path directly.
		    			if(playInfo.getType().equalsIgnoreCase("3")){
		    				if(sFilePath!=null&&sExt!=null){
		    					if(sExt.equalsIgnoreCase(".xwx"))
		    						XWDataCenter.xwDC.XWPlayWeiXinAudioFile(UriConfig.getSavePath()+"/voice"+"/"+XWDataCenter.xwDC.cid+"/"+ String.valueOf(Math.abs(Util.getSafeHashCode(playInfo.getUrl()))) + ".xwx");
		    					else
		    						MediaPlayerUtil.play(MainApplication.getInstance(), sFilePath, null,false);
		    					 // Polls playback every 500 ms for up to 120 rounds (about 60 s),
		    					 // then clears the start time and moves on to the next message.
		    					 new AsyncTask<Object, Object, Object>() {
		    		    			@Override
		    		    			protected Object doInBackground(Object... params) {
		    		    				int i = 0;
		    					        while(i < 120){
		    					        	try {
												Thread.sleep(500);
												// The first round skips the check, giving playback
												// 500 ms to start before "not playing" counts as
												// finished.
												if(i != 0) {
													if(sExt.equalsIgnoreCase(".xwx")) {
														if(XWDataCenter.xwDC.playthread == null || XWDataCenter.xwDC.playthread.iRunFlag==0) 
															return null;
													} else {
														if(!MediaPlayerUtil.bIsMediaPlaying())
															return null;
													}
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
		    					            i++;
		    					        }
		    					        return null;
		    		    			}
		    		    			@Override
		    		    			protected void onPostExecute(Object result) { 
		    		    				Log.e("ChatRecord", "Play Message finished!");
		    		    				lLastPlayStart=0;
		    		    				playMsg();
		    		    			}
		    		    		}.execute("");
		    				}else {
		    					// A voice message with no saved file ends the chain here without
		    					// calling playMsg.
		    					lLastPlayStart=0;
		    				}
		    			}else{
		    				// Other messages have nothing more to play, so the next one starts as
		    				// soon as speech stops.
		    				lLastPlayStart=0;
		    				playMsg();
		    			}
		    		}
		    	});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setItemToImage(View view, TextView text, final String path) {
		final Bitmap bitmap = FileUtil.getBitmapByPath(path,Util.dipTopx(this, 50));
		if (bitmap != null) {
			float zoom;
			if (bitmap.getWidth() >= bitmap.getHeight())
				zoom = ((Util.dipTopx(this, 100) + 0.0f)/ bitmap.getWidth());
			else
				zoom = ((Util.dipTopx(this, 100) + 0.0f)/ bitmap.getHeight());
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams((int) (bitmap.getWidth() * zoom),(int) (bitmap.getHeight() * zoom));
			text.setLayoutParams(lp);
			text.setBackgroundDrawable(new BitmapDrawable(bitmap));
			view.findViewById(R.id.content)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(baseAct, PhotoViewUI.class);
							String picPath="file://"+path;
							intent.putExtra("data", picPath);
							startActivity(intent);
						}
					});
		}
	}

	public void showMsgLocation(ChatInfo info){
		
	}
	
	/**
	 * Makes a voice row playable from the stored copy at the save path under voice/cid, named by
	 * the absolute hash of path plus its extension. The extension starts at the last dot; a dot at
	 * index 0 or none gives no extension.
	 */
	public void setItemToVoice(View view, TextView text, final String path,
			int user) {
		view.findViewById(R.id.img_content).setVisibility(View.VISIBLE);
		view.findViewById(R.id.click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long eTime = System.currentTimeMillis();
						// Ignores taps less than 2 s after touchTime. For example, a tap 1.5 s
						// later gives 1500 × 0.001 = 1.5 < 2. This overload never updates
						// touchTime, so it only guards the time right after a recording starts.
						if((eTime - touchTime)*0.001 < 2){
							Log.e("setItemToVoice","setItemToVoice time too short");
						}else {
							if (path != null) {
								try {
			                        String ext = "";
			                        int ipos = path.lastIndexOf(".");
			                        if (ipos > 0)
			                        	ext = path.substring(ipos);
									XWDataCenter.xwDC.XWPlayWeiXinAudioFile(UriConfig.getSavePath()+"/voice"+"/"+XWDataCenter.xwDC.cid+"/"+ String.valueOf(Math.abs(Util.getSafeHashCode(path))) + ext);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * Same playback as the four-argument overload, but an accepted tap also updates touchTime, so
	 * taps less than 2 s apart are throttled too.
	 */
	public void setItemToVoice(View view, TextView text, final String path,int user, final ChatInfo info) {
		view.findViewById(R.id.img_content).setVisibility(View.VISIBLE);
		view.findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long eTime = System.currentTimeMillis();
						if((eTime - touchTime)*0.001 < 2){
							Log.e("setItemToVoice","setItemToVoice time too short");
						}else {
							touchTime=eTime;
							if (path != null) {
								try {
			                        String ext = "";
			                        int ipos = path.lastIndexOf(".");
			                        if (ipos > 0)
			                        	ext = path.substring(ipos);
			                        showMsgLocation(info);
									XWDataCenter.xwDC.XWPlayWeiXinAudioFile(UriConfig.getSavePath()+"/voice"+"/"+XWDataCenter.xwDC.cid+"/"+ String.valueOf(Math.abs(Util.getSafeHashCode(path))) + ext);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}
	
	/**
	 * Binds a file row and registers it in fileView under its timestamp key. For your own messages
	 * (user 0), it shows the send state from the tracked FileBean: status 1 shows the percent, 2
	 * shows a stop notice, 3 shows a resend button, and 10 or more hides the loading overlay. An
	 * untracked own row hides the overlay. Other users' rows skip the state display.
	 */
	public void setItemToFile(int user, final View itme_layout, TextView text,
			final String filepath, final String cTime, final String fileType,ChatInfo info) {
				fileView.put(cTime, (View) itme_layout);
				//本地发的文件 要显示发送的状态
				if(user==0){
					if (MainApplication.getInstance().mChatRecordFile
							.containsKey(cTime)) {
						final FileBean bean = MainApplication.getInstance().mChatRecordFile.get(cTime);
						int status = bean.getStatus();
						int progress = bean.getProgress();
						TextView type = (TextView) itme_layout.findViewById(R.id.type);
						ProgressBar proBar = (ProgressBar) itme_layout.findViewById(R.id.send_progress);
						LinearLayout loadLayout = (LinearLayout) itme_layout.findViewById(R.id.load_layout);// 图片包含图片和背后菊花的布局
						loadLayout.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						type.setVisibility(View.VISIBLE);
						if (status == 1) {
							type.setText(progress+"%");
						} else if (status == 2) {
							type.setText(XWCodeTrans.doTrans("对方停止"));
						} else if (status == 3) {
							type.setText(XWCodeTrans.doTrans("重发"));
							type.setVisibility(View.VISIBLE);
							proBar.setVisibility(View.GONE);
							// Resend finds the newest chat whose time string equals cTime, removes
							// it, saves the session and calls sendFile again. sendFile then
							// records a new entry under a new timestamp key.
							itme_layout.findViewById(R.id.click).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if (!XWDataCenter.isServConnect()) {
												showToastTips("正在连接，请稍后再发!");
											}else {
												if (sessionInfo != null && sessionInfo.chats != null){
								        			ChatInfo chatInfo = null;
								        			for(int i = sessionInfo.chats.size() - 1;i >= 0;i--) {
								        				ChatInfo info = sessionInfo.chats.get(i);
								        				if(info != null && info.getTimeStr().equals(cTime)) {
								        					chatInfo = info;
								        					break;
								        				}
								        			}
								        			if(chatInfo != null) 
								        				sessionInfo.chats.remove(chatInfo);
								            		 try {
								                          ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString()+"/"+"sessionInfo"+".dat");
								                          sendFile(bean.getSdcardPath(), bean.getType());
								            		 } catch (Exception e) {
								            				e.printStackTrace();
								            		 }
								        		 }
											}
										}
									});
							// The early return skips both the open-file listener and the
							// type-specific drawing, so a failed row only offers resend.
							return;
						} else if (status >= 10) {
							loadLayout.setVisibility(View.GONE);// 发送完成，图片包含图片的和背后的菊花的布局隐藏。
						}
					}else{
						itme_layout.findViewById(R.id.load_layout).setVisibility(View.GONE);
					}
				}
				// Tapping opens the file with ACTION_VIEW and the MIME type for its path; a
				// missing file or an open failure shows a toast.
				itme_layout.findViewById(R.id.click).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								File mFile = new File(filepath);
								if (!mFile.isFile()) {
									Toast.makeText(MessageBoardAct.this, XWCodeTrans.doTrans("文件不存在"), Toast.LENGTH_SHORT).show();
								} else {
									try {
										Uri uri = Uri.parse("file://" + filepath);
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction(Intent.ACTION_VIEW);
										String type = FileUtil.getMIMEType(filepath);
										intent.setDataAndType(uri, type);
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(MessageBoardAct.this, XWCodeTrans.doTrans("文件打开失败"), Toast.LENGTH_SHORT).show();
									}
								}
							}
				});
				// Any type other than "image" or "voice" gets a generic document background.
				if (fileType.equals("image")) {
					setItemToImage(itme_layout, text, filepath);
				} else if (fileType.equals("voice")) {
					setItemToVoice(itme_layout, text, filepath, user,info);
				} else {
					text.setBackgroundResource(R.drawable.file_explorer_doc);
				}
	}
	
	/**
	 * Overload used by the refresh runnable. It always shows the send state without checking the
	 * user, and binds voice rows through the four-argument setItemToVoice, so those taps do not
	 * update touchTime.
	 */
	public void setItemToFile(int user, final View itme_layout, TextView text,
			final String filepath, final String cTime, final String fileType) {
		fileView.put(cTime, (View) itme_layout);
		//本地发的文件 要显示发送的状态
		if (MainApplication.getInstance().mChatRecordFile
				.containsKey(cTime)) {
			final FileBean bean = MainApplication.getInstance().mChatRecordFile.get(cTime);
			int status = bean.getStatus();
			int progress = bean.getProgress();
			TextView type = (TextView) itme_layout.findViewById(R.id.type);
			ProgressBar proBar = (ProgressBar) itme_layout.findViewById(R.id.send_progress);
			LinearLayout loadLayout = (LinearLayout) itme_layout.findViewById(R.id.load_layout);// 图片包含图片和背后菊花的布局
			loadLayout.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			type.setVisibility(View.VISIBLE);
			if (status == 1) {
				type.setVisibility(View.VISIBLE);
				type.setText(progress+"%");
			} else if (status == 2) {
				type.setText(XWCodeTrans.doTrans("对方停止"));
				type.setVisibility(View.VISIBLE);
			} else if (status == 3) {
				type.setText(XWCodeTrans.doTrans("重发"));
				type.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.GONE);
				itme_layout.findViewById(R.id.click).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (!XWDataCenter.isServConnect()) {
									showToastTips("正在连接，请稍后再发!");
								}else {
									if (sessionInfo != null && sessionInfo.chats != null){
					        			ChatInfo chatInfo = null;
					        			for(int i = sessionInfo.chats.size() - 1;i >= 0;i--) {
					        				ChatInfo info = sessionInfo.chats.get(i);
					        				if(info != null && info.getTimeStr().equals(cTime)) {
					        					chatInfo = info;
					        					break;
					        				}
					        			}
					        			if(chatInfo != null) 
					        				sessionInfo.chats.remove(chatInfo);
					            		 try {
					                          ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString()+"/"+"sessionInfo"+".dat");
					                          sendFile(bean.getSdcardPath(), bean.getType());
					            		 } catch (Exception e) {
					            				e.printStackTrace();
					            		 }
					        		 }
								}
							}
						});
				// As in the other overload, a failed row returns early with only the resend action
				// bound.
				return;
			} else if (status >= 10) {
				loadLayout.setVisibility(View.GONE);// 发送完成，图片包含图片的和背后的菊花的布局隐藏。
			}
		}else{
			itme_layout.findViewById(R.id.load_layout).setVisibility(View.GONE);
		}
		itme_layout.findViewById(R.id.click).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						File mFile = new File(filepath);
						if (!mFile.isFile()) {
							Toast.makeText(MessageBoardAct.this, XWCodeTrans.doTrans("文件不存在"), Toast.LENGTH_SHORT).show();
						} else {
							try {
								Uri uri = Uri.parse("file://" + filepath);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								String type = FileUtil.getMIMEType(filepath);
								intent.setDataAndType(uri, type);
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(MessageBoardAct.this, XWCodeTrans.doTrans("文件打开失败"), Toast.LENGTH_SHORT).show();
							}
						}
					}
		});
		if (fileType.equals("image")) {
			setItemToImage(itme_layout, text, filepath);
		} else if (fileType.equals("voice")) {
			setItemToVoice(itme_layout, text, filepath, user);
		} else {
			text.setBackgroundResource(R.drawable.file_explorer_doc);
		}
	}


	public static void scrollToBottom(final View scroll, final View inner) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null)
					return;
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
			}
		});
	}

	/**
	 * Volume keys adjust the music stream with the system volume UI shown and are consumed by
	 * returning true; all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			try {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				  audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:// 这里是音量的减少
			AudioManager audioManager;
			try {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			  try {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
			            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			} catch (Exception e) {
			}
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	/**
	 * Detects the soft keyboard by layout height. For example, a 1920 px root and an 1100 px
	 * content view give a difference of 820 > 100, so the keyboard counts as shown. On each change
	 * to shown, the list scrolls to its last item 10 ms later.
	 */
	private void listenerSoftInput() {
		final View activityRootView =  findViewById(R.id.friend_chat_record);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	            if (heightDiff > 100) { // Value should be less than keyboard's height
	                if(!bKeyBoardUp){
	                	bKeyBoardUp = true;
	                	mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The empty check avoids selecting position -1.
								if(listData.size()>0){
									listView.setSelectionFromTop(listData.size() - 1, 0);
									Log.e("main","msgListView: update");
								}
							}
						},10);
	                }
	            } else {
	            	 // Resetting on any smaller difference lets the next keyboard appearance
	            	 // scroll again.
	            	 bKeyBoardUp = false;
	            }
	        }
	    });
	}
	/**
	 * 更新视图
	 */
	public void updateChatView(){
		// Holds the lock shared with saveChatInfo, so a reload never reads a half-written session
		// file.
		synchronized (XWDataCenter.iMessageLock) {
        	try {  
          	 // A missing or unreadable file leaves a new empty session, so the list shows nothing
          	 // instead of failing.
          	 sessionInfo = (SessionInfo) ObjectIO.readObject(getFilesDir().toString()+"/"+"sessionInfo"+".dat");
          	 if (sessionInfo == null)
          		 sessionInfo = new SessionInfo("", 1);
          	listData.clear();
			if (sessionInfo != null && sessionInfo.chats != null) {
				listData.addAll(sessionInfo.chats);
			}
		   // The adapter is notified after the refill, and the list then jumps to the newest
		   // message.
		   chatAdapter.notifyDataSetChanged();
		    if(listData.size()>0)
	    	   listView.setSelectionFromTop(listData.size() - 1, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * 存储消息
	 * @param info
	 */
  private void saveChatInfo(ChatInfo info) {
	// Read-modify-write under iMessageLock. Each save re-reads the file first, so concurrent saves
	// through this path do not overwrite each other's messages.
	synchronized (XWDataCenter.iMessageLock) {
        	try {   
        	 sessionInfo = (SessionInfo) ObjectIO.readObject(getFilesDir().toString()+"/"+"sessionInfo"+".dat");
        	 //it will return null if havn't a file named sessionInfo
        	 if (sessionInfo == null) {
        		 sessionInfo = new SessionInfo("", 1);
        	}
        	 // 设置Session的消息列表
			 sessionInfo.chats.add(info);
			 // The whole session is rewritten on every message, so the cost grows with the history
			 // size.
			 ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString()+"/"+"sessionInfo"+".dat");
		} catch (Exception e) {
			e.printStackTrace();
		}	
     }
  }

	//播报车友进入或离开雷达范围
	public static void speak() {
		// Announces nearby users entering or leaving range, but only when the voice service is
		// idle. It stays silent within 10 s of speech recognition starting, 60 s of a helper
		// message, 60 s of a board recording, or while speech is playing.
		if (MainApplication.getInstance().isVoiceServiceIdle()) {
			Log.v("XIM", "speek");
			if (System.currentTimeMillis() - SpeechRecogUtil.begin < 10 * 1000) {
				System.out.println("正在语音识别中");
				return;
			}
			if (System.currentTimeMillis() - XWDataCenter.timeStartXWHelper < 60 * 1000) {
				System.out.println("正在给人工客服留言");
				return;
			}
			if (System.currentTimeMillis() - timeStartLeaveWord < 60 * 1000) {
				System.out.println("正在给附近车主留言");
				return;
			}
			if (SpeekUtil.getInstance(MainApplication.getInstance())
					.isSpeaking() == true)
				return;
			String speek = "";
			Log.v("XIM", "Speak  for ");
			// Walks backwards so remove(i) does not shift entries that have not been visited yet.
			// Null entries are dropped.
			for (int i = mItemfriendNodeInfo.size() - 1; i >= 0; i--) {
				FriendNodeInfo info = mItemfriendNodeInfo.get(i);
				if (info == null) {
					mItemfriendNodeInfo.remove(i);
				} else {
					Log.v("XIM", "Speak  for getId "+ info.getId());
					// A nonzero id marks a newly entered user: it is announced once, with
					// direction when your own position is known, and the id is then set to 0.
					if (info.getId() != 0) {// 进入状态
						info.setId(0);
						String direction = "";
						if (XWDataCenter.dLatitude != 0) {
							direction = Util.directionFaint(
									XWDataCenter.dLatitude,
									XWDataCenter.dLongitude, info.getLat(),
									info.getLon(),0);
						}
						if (direction.length() > 0)
							direction = "在" + direction;
						speek += "“" + info.getSignName() + "”" + "，"
								+ direction  + "，进入雷达范围" + "\r\n";
						Log.v("XIM", "Speak  for speek enter:"+ speek);
					} else {// 超时不再出现就认为离开了
						// A user counts as gone once last seen more than max(TIME_ALARM, 360000) +
						// 10000 ms ago. For example, a TIME_ALARM of 300000 gives 370000 ms, so
						// someone last seen 400 s ago is announced and removed.
						long llastUpdateTime = Long.valueOf(info.getIntroduction());
						if ((System.currentTimeMillis() - llastUpdateTime) > Math.max(
								MainApplication.TIME_ALARM, (360*1000L) )
								+ 10000) {
							speek += "“" + info.getSignName() + "”" + "，"
									+ "脱离雷达范围" + "\r\n";
							mItemfriendNodeInfo.remove(i);
							Log.v("XIM", "Speak  for speek leave:"+ speek);
						}
					}
				}

			}
			// 播报
			if (PersistenceDataUtil.isVoiceOpen() && speek.length() > 0)
				SpeekUtil.getInstance(MainApplication.getInstance()).play(speek, null);
		}
	}
	
    //放雷达云
    public synchronized static void  addNodeInfo(FriendNodeInfo fni){
        // Updates from nearby users are ignored within 20 s of the last friend operation, and your
        // own account is never added.
        if(System.currentTimeMillis() - XWDataCenter.lLastFriendOperation <= 20000)
			return;
        if(PersistenceDataUtil.getCurAccount()!=null&&PersistenceDataUtil.getCurAccount().equalsIgnoreCase(fni.getLogin_name()))
        	return;
	 		// A known login name has its fields and last-seen time refreshed. Its id is kept, so
	 		// an announcement still pending stays pending, and no duplicate is added.
	 		for (FriendNodeInfo item:mItemfriendNodeInfo) {
 			if (item.getLogin_name()!=null&&item.getLogin_name().equals(fni.getLogin_name())) {
 				//在范围内时更新
 				item.setIntroduction(String.valueOf(System.currentTimeMillis()));
 				item.setArea(fni.getArea());
 				item.setSignName(fni.getSignName());
 				item.setLat(fni.getLat());
 				item.setLon(fni.getLon());
 				item.setAcceptType(fni.getAcceptType());
 				item.setAccountValue(fni.getAccountValue());
 				item.setAge(fni.getAge());
 				item.setAccountValue(fni.getAccountValue());
 				item.setGroupName(fni.getGroupName());
 				item.setOnline_status(fni.getOnline_status());
 				item.setOnline_type(fni.getOnline_type());
 				item.setSex(fni.getSex());
 				item.setTime(fni.getTime());
 				return;
			}
		}
	 		// New users get id 1 so the next speak call announces them.
	 		fni.setId(1);//新进入，待播报
	 		fni.setIntroduction(String.valueOf(System.currentTimeMillis()));
	 		mItemfriendNodeInfo.add(fni);
	 		return;
	}
	/**
	 * Refreshes only while the activity is in front; otherwise the next onResume cycle catches up.
	 */
	@Subscribe
	public void onVoiceTalkOverEvent(VoiceTalkOverEvent event) {
		Log.e("chat","onVoiceTalkOverEvent"+bIsFront);
		if (bIsFront)
			updateChatView();
	}

	/**
	 * Posted by the polling thread when a send's status changes; handled like
	 * onVoiceTalkOverEvent.
	 */
	@Subscribe
	public void onSendTaskProgressEvent(SendTaskProgressEvent event) {
		Log.e("chat","onSendTaskProgressEvent"+bIsFront);
		if (bIsFront)
			updateChatView();
	}

	/**
	 * Updates the title if the channel changed, and while the activity is alive it schedules the
	 * next channel reload in 30 s, which keeps the periodic message 6 loop going.
	 */
	@Subscribe
	public void onChannelChange(ChannelUpdateEvent event){
		if(event==null||event.channelName==null)
			return;
		String title=tx_title.getText().toString();
		if(!event.channelName.equals(title))
			tx_title.setText(PersistenceDataUtil.getCurChannel());
		if(!bIsDestroy)
			mHandler.sendEmptyMessageDelayed(6, 30000);
	}
	
	/**
	 * Delay for the channel reload scheduled on returning from the stopped state.
	 */
	private final static int refreshTime=30*1000;//前台刷新
    /**
     * Stops the 3-second refresh so no row redraws happen while paused.
     */
    @Override
	protected void onPause() {
    	stopViewRefreshListener();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onStop removed any pending message 6, so it is rescheduled here only when coming back
		// from a stop.
		if(isStop)
			mHandler.sendEmptyMessageDelayed(6, refreshTime);
		isStop=false;
		if(tx_title!=null)
			tx_title.setText(PersistenceDataUtil.getCurChannel());
		// The guard inside prevents a second refresh chain if onResume runs again without onPause.
		startViewRefreshListener();
	}
	@Override
	protected void onStop() {
		super.onStop();
		isStop=true;
		mHandler.removeMessages(6);
	}
	/**
	 * Pending channel reloads are cancelled, the bus registration from onCreate is undone, and the
	 * image compressor's listener is cleared so no callback reaches this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop=false;
		if(mHandler!=null){
			mHandler.removeMessages(6);
		}
		BusProvider.getInstance().unregister((Object)this);
		if(imagePicker!=null)imagePicker.clear();
		Luban.get(MainApplication.getInstance()).setCompressListener(null);
	}

	private void startViewRefreshListener() {
		if(!mIsViewRefreshing){
			mIsViewRefreshing = true;
			// Running the runnable directly does the first pass at once; it then reposts itself
			// every 3 s.
			mImeHideRunnable.run();
		}
	}

	private void stopViewRefreshListener() {
		mIsViewRefreshing = false;
		mImeHideHandler.removeCallbacks(mImeHideRunnable);
	} 
	/**
	 * Starts the status-polling thread unless one is already running. Each second it asks the
	 * server for the status and progress of every tracked send that has a trace index, stores the
	 * changes and tells the UI.
	 */
	private synchronized void startthreadFileSendTrace() {
		synchronized (MainApplication.getInstance().mChatRecordFile) {
			if(threadfileSendTrace!=null)
				return;
		}
		threadfileSendTrace=new Thread() {
			@Override
			public void run() {
				while(true){
					try {
						// The first query happens 1 s after start, which gives sendFile's worker
						// thread time to store a trace index.
						sleep(1000);
					} catch (Exception e) {
					}
					
					int iActiveCount=0;
					try{
						synchronized (MainApplication.getInstance().mChatRecordFile) {
							for (String key : MainApplication.getInstance().mChatRecordFile.keySet()) {
								FileBean bean = MainApplication.getInstance().mChatRecordFile.get(key);
								// Entries still waiting for a trace index are neither queried nor
								// counted as active.
								if(bean.getBtTraceIndex()==null) continue;
								byte[] pStatus=new byte[4];
								byte[] pProgress=new byte[4];
								int iRet=XWDataCenter.xwDC.XWBoardQuerySendFileStatus(bean.getBtTraceIndex(),pStatus,pProgress);
								// Status and progress come back as 4-byte buffers converted to
								// int.
								int status=XWDataCenter.XWBytesToInt(pStatus);
								int progress=XWDataCenter.XWBytesToInt(pProgress);
								Log.v("XIM", "xwDC.XWWeiXinQuerySendFileStatus iRet"+iRet+" status"+status+" progress"+progress);
								// A send still in progress (status 0 or 1) counts as active and
								// posts a progress event every second.
								if(iRet==0&&(status==0||status==1)) {//正在发送中
									iActiveCount++;
									bean.setStatus(status);
									bean.setProgress(progress);
									BusProvider.getInstance().post(new SendTaskProgressEvent());//界面有改动才告诉界面
									continue;
								}
								// A failed query for a bean that was sending is recorded as
								// failure (status -1). Any status of 10 or more is normalized to
								// 10 at 100%.
								if((iRet!=0&&(bean.getStatus()==0||bean.getStatus()==1))){//发送中查询失败：记为发送失败
									status=-1;progress = 0;
								}else if(status >= 10){
									status=10;progress = 100;//发送完成：进度100%
								}
								// Unchanged entries are skipped, so each change triggers one event
								// and one pass of work.
								if((status ==bean.getStatus()&&progress ==bean.getProgress()))continue;//无改变，继续下一个的探测
								iActiveCount++;//有改变，告诉一下
								bean.setStatus(status);
								bean.setProgress(progress);
								// The result is reported only once per bean: an error sound for
								// status below 10, a success sound otherwise. In board mode, the
								// activity then finishes after 1 s.
								if(!bean.bStatusRepoted){//结果仅提示一次
									bean.bStatusRepoted=true;
									if(status <10)
										MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.error, null,false);//发送失败：报一次错
									else
										MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.disambig, null,false);//发送成功：报一次
									BusProvider.getInstance().post(new SendTaskProgressEvent());//界面有改动才告诉界面
									if(isBoard){//语音留言发送结束则退出
										isBoard=false; 
										boardHandler.sendEmptyMessageDelayed(1, 1000);
									}
								}
							}
							// A pass with nothing active or changed ends the thread and clears the
							// static field, so the next send starts a new thread.
							if(iActiveCount==0)
							{
								threadfileSendTrace=null;
								return;
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		threadfileSendTrace.start();
	}
	/**
	 * 发送一条文件
	 */
	private int sendFile2(String filepath ,final String type,final byte[] traceno) {
		int result=0;
	 	// Tracks a voice file that is already recorded. Unlike sendFile, it issues no send
	 	// request; the trace number comes from the caller. It returns -1 while offline, with the
	 	// same board-mode exit, and 0 otherwise.
	 	if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
 			showToastTips("正在连接，请稍后再发!");
 			result=-1;
 			if (isBoard) {
				isBoard = false;
				boardHandler.sendEmptyMessageDelayed(1, 1000);
			}
 		} else {
	    	 // The key has one-second resolution. A second send in the same second finds the key
	    	 // taken and adds no new tracking entry, but its chat line is still added.
	    	 String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	    	//插入跟踪
	    	 final String key=ctime;
		 		synchronized (MainApplication.getInstance().mChatRecordFile) {
			 		if(!MainApplication.getInstance().mChatRecordFile.containsKey(key)){
			 			 final FileBean bean=new FileBean();
			 			bean.setCid(XWDataCenter.xwDC.cid);
			 			bean.setStatus(0);
			 			bean.setSdcardPath(filepath);
			 			bean.setType(type);
			 			MainApplication.getInstance().mChatRecordFile.put(key, bean);
			 			startthreadFileSendTrace();
			 		}	
				}
		 	// The stored content is "(:type)" + path, for example "(:voice)/x/a.xwx".
		 	final String conStr = "(:" + type + ")" + filepath;
		     addChat(conStr, ctime);
		 	// The trace number is stored on a separate thread while holding the map lock; a
		 	// missing entry is ignored.
		 	new Thread(){
		 		public void run() {
			 		synchronized (MainApplication.getInstance().mChatRecordFile) {
			 			try {
							MainApplication.getInstance().mChatRecordFile.get(key).setBtTraceIndex(traceno);
						} catch (Exception e) {
						}
					}	
		     	};
		     }.start();
		}
		return result;
	}

    /**
     * Compresses the picked image with gear 3 under a filename taken from the current time in
     * milliseconds, then sends the result as an image. An empty path or a compression error sends
     * nothing.
     */
    private void compress2Send(String path){
		if (TextUtils.isEmpty(path)){
    		return;
		}
		File srcFile = new File(path);
		Luban.get(MainApplication.getInstance()).load(srcFile).putGear(3).setFilename(System.currentTimeMillis()+"").setCompressListener(new OnCompressListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(File file) {
				sendFile(file.getAbsolutePath(),"image");
			}
			@Override
			public void onError(Throwable e) {

			}
		}).launch();  //启动压缩
	}

	/**
	 * 发送一条文件
	 */
	private int sendFile(final String filepath ,final String type) {
		// Tracks a new file send under its timestamp key, adds the chat line, then issues the
		// request on a worker thread. Returns -1 while offline, with the same board-mode exit as
		// sendMsg, and 0 otherwise.
		int result=0;
	 	if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
 			showToastTips("正在连接，请稍后再发!");
 			result=-1;
 			if (isBoard) {
				isBoard = false;
				boardHandler.sendEmptyMessageDelayed(1, 1000);
			}
 		} else {
	    	 String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	    	//插入跟踪
	    	 final String key=ctime;
		 		synchronized (MainApplication.getInstance().mChatRecordFile) {
			 		if(!MainApplication.getInstance().mChatRecordFile.containsKey(key)){
			 			 final FileBean bean=new FileBean();
			 			bean.setCid(XWDataCenter.xwDC.cid);
			 			bean.setStatus(0);
			 			bean.setSdcardPath(filepath);
			 			bean.setType(type);
			 			MainApplication.getInstance().mChatRecordFile.put(key, bean);
			 			startthreadFileSendTrace();
			 		}	
				}
		 	final String conStr = "(:" + type + ")" + filepath;
		     addChat(conStr, ctime);
		 	// The network request runs off the UI thread; the polling thread started above picks
		 	// up the trace index once it is stored.
		 	new Thread(){
		 		public void run() {
					byte[] btTraceIndex = new byte[33];
					// Mode 1 sends the null-terminated file path instead of text, with the same
					// null-terminated coordinates and 33-byte trace buffer as sendMsg.
					int iret=XWDataCenter.xwDC.XWBroadRequestSendFile(1, ("\0").getBytes(),(filepath+'\0').getBytes(), (Double.toString(XWDataCenter.dLongitude)+'\0').getBytes(), (Double.toString(XWDataCenter.dLatitude)+'\0').getBytes(), btTraceIndex);
					// On success the trace index is stored so that polling and row redraws begin
					// for this key.
					if(iret==0){
				 		synchronized (MainApplication.getInstance().mChatRecordFile) {
				 			try {
								MainApplication.getInstance().mChatRecordFile.get(key).setBtTraceIndex(btTraceIndex);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}else{
				 		synchronized (MainApplication.getInstance().mChatRecordFile) {
				 			// On failure the entry is marked status 3 (resend) without a trace
				 			// index. The refresh runnable then reloads the list and leaves the
				 			// entry in place.
				 			MainApplication.getInstance().mChatRecordFile.get(key).setStatus(3);
				 		}
				 		bNeedRefreshUI=true;
					}
 					try {
 						Log.v("XIM","XWBroadRequestSendFile "+iret+","+new String(btTraceIndex,"GBK"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		     }.start();
	     }
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1004 comes back from the image picker opened with request code 4099. Only
		// the first selected image is sent: as is when the original was requested, otherwise after
		// compression.
		if (resultCode == 1004) {
			boolean isOrigin = data.getBooleanExtra("isOrigin",false);//原图
			Log.e(TAG,"发送原图："+isOrigin);
			if(data!=null&&requestCode==4099){
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if(imageItems!=null&&imageItems.size()>0){
                    if(isOrigin)
                        sendFile(imageItems.get(0).path,"image");
                    else
                        compress2Send(imageItems.get(0).path);
                }
            }
		}else if(resultCode== Activity.RESULT_OK){
	   		 switch (requestCode) {
				// Request 4353 picks a contact by position in FriendContactUI.friendList and sends
				// them the current location directly, not to the board.
				case 4353:{
					if(data!=null&&data.getExtras()!=null){
						int position=(int) data.getExtras().getInt("position");
						final FriendNodeInfo fni = FriendContactUI.friendList.get(position);
						if (fni != null) {
							final long no = System.currentTimeMillis();
							MLocation mLocation =PersistenceDataUtil.getLocation(MainApplication.getInstance());
							if(mLocation!=null){
								// Same "位置信息:address,lat,lon" layout as showLocationDlg, with a
								// trailing null added to both the text and the time.
								String address="位置信息:"+(mLocation.Address==null?"":mLocation.Address)+","+mLocation.Latitude+","+mLocation.Longitude;
								String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
								 address= address + '\0';
						         ctime=ctime+ '\0';
								ChatMsgBean entity = new ChatMsgBean(no, fni.getLogin_name(),PersistenceDataUtil.getCurAccount(),ctime,address, 0, false,10,1, "");
								fni.setUnread(0);
								// The entry is sent with message type 5 through MessageOperateUtil
								// instead of the board broadcast call.
								entity.setMsgType(5);
						 		MessageOperateUtil.sendText(MessageBoardAct.this,XWDataCenter.xwDC,fni, entity);
							}
						}		
					}
				}
				break;

			default:
				break;
			}
    	}
	}
}
