/*
 * Runs a message-board chat screen that sends text, voice and image messages, tracks file uploads
 * and speaks queued incoming messages. The shared session is kept in sessionInfo.dat and always
 * read or written while holding XWDataCenter.iMessageLock, then handed to ChatView. Text goes
 * straight out through XWBroadRequestSendFile, while sendFile registers each file in the app-wide
 * mChatRecordFile map, keyed by its send time, before sending it on a worker thread. A static
 * tracker thread polls upload status into those FileBeans every 3 s. While the activity is
 * resumed, a main-thread runnable, also every 3 s, reloads the session when bNeedRefreshUI is set
 * and redraws file rows from the beans.
 */
package com.zenvinex.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.receiver.ShakeService;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import talvevan.android.FriendControl;
import talvevan.android.FriendNodeInfo;
import talvevan.android.SmileyParser;
import talvevan.android.XWCodeTrans;
import talvevan.android.XWDataCenter;
import talvevan.android.XWFaceImageView;
import talvevan.android.XWFacesOperator;
import talvevan.android.act.MainApplication;
import talvevan.android.act.MyFileManager;
import talvevan.android.bean.FileBean;
import talvevan.android.util.FileUtil;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;
import talvevan.android.view.ChatView;
import talvevan.android.view.EnterWindow;
import talvevan.android.view.FrameIcon;
import talvevan.android.view.FriendCallWindow;

import ydx.android.R;

public class ChatRecord extends Activity implements android.view.View.OnClickListener, android.view.View.OnTouchListener{

	private RelativeLayout layout;
	/**
	 * Data center instance from MainApplication.getDC, fetched again in onResume; supplies
	 * loginName, cid and the send calls used by instance methods.
	 */
	public XWDataCenter xwDC;

	private View WeiXinImageBtn;
	/**
	 * Board id for text messages in addMsg; sendFile passes 1 in this position instead.
	 */
	public static final int boardId = 0;
	/**
	 * Set to the current time when startBoardVoice begins watching a recording and reset to 0 in
	 * its onPostExecute, so a nonzero value means a board voice message is being recorded.
	 */
	public static long timeStartLeaveWord;

	private View chatlayout = null;

	/**
	 * Static so code outside this instance can request a reload; the refresh runnable clears it
	 * under iMessageLock before reading sessionInfo.dat again. sendFile's worker sets it after a
	 * failed send.
	 */
	public static boolean bNeedRefreshUI=false;
	public ChatView chatView;
	
	/**
	 * Static path set by the camera click handler and read back in onActivityResult for request
	 * 18, so both sides use the same file.
	 */
	public static  String takephotoFilename="";
	
	/**
	 * The single upload-status thread, or null when none runs; the thread sets it to null itself
	 * when it finds no active upload.
	 */
	private static Thread threadfileSendTrace=null;
	
	/**
	 * Queue of incoming messages waiting to be spoken; playMsg takes and removes index 0, so they
	 * play in arrival order.
	 */
	public static ArrayList<ChatInfo> msgs = new ArrayList<ChatInfo>();
	/**
	 * 记录上次播放留言的时间
	 */
	static long lLastPlayStart=0;

	/**
	 * Shows the rotating record animation before checking xwDC, then starts a recording with a
	 * limit of 30; a nonzero result is not acted on.
	 */
	public void startWeiXinAudio() {

		FrameIcon mFrameIcon=(FrameIcon)findViewById(R.id.friend_chat_weiXin_animation);
		mFrameIcon.setVisibility(View.VISIBLE);
		mFrameIcon.startRotate();
	
		if(XWDataCenter.xwDC==null)
			return;
		Log.v("XIM", "startBoard");
		int iret=XWDataCenter.xwDC.XWStartWeiXinAudioWithTimeLimit("", 30);
		if(iret==0)
		{
			Log.v("XIM", "startBoard start Thread");
		}
	}
	public void stopWeiXinAudio() {
		// Reverses startWeiXinAudio: hides the tool panel and the animation, stops the recording
		// and gets its file path.
		findViewById(R.id.record_tool).setVisibility(View.GONE);
		
		FrameIcon mFrameIcon=(FrameIcon)findViewById(R.id.friend_chat_weiXin_animation);
		mFrameIcon.stopRotate();
		mFrameIcon.setVisibility(View.GONE);
		
		String sFilePath=XWDataCenter.xwDC.XWStopWeiXinAudio();
		try
		{
			// The copy is named with the absolute hashCode of the recorded path plus ".xwx" (hash
			// -123 gives "123.xwx"), the same scheme setItemToVoice uses to find a file for
			// playback. Any failure, including a null path, skips sending without notice.
			Util.copyFile(new File(sFilePath),UriConfig.getSavePath()+"/voice/"+xwDC.cid+"/"+
					Math.abs(sFilePath.hashCode())+".xwx");
			sendFile(sFilePath,"voice");
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * This activity, kept for anonymous listeners and AsyncTasks that need an Activity rather than
	 * their own this.
	 */
	protected Activity mSelfAct;
	public void onCreate(Bundle savedInstanceState) {
		mSelfAct=this;
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, and if inflating the
		// layout fails the activity closes at once.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try{
			setContentView(R.layout.message_board);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
			return;
		}
		
		// Reads the shared session under the same lock the writers use; a missing or unreadable
		// file leaves an empty SessionInfo.
		synchronized (XWDataCenter.iMessageLock) {
			try{
				this.sessionInfo = (SessionInfo)ObjectIO.readObject(this.getFilesDir().toString()+"/sessionInfo.dat");				
			}catch(Exception e){					
				
			}
			if(sessionInfo == null){
				 this.sessionInfo = new SessionInfo("", 1);
			}
		}
		
		// These views are hidden, but their click listeners are still attached further down.
		findViewById(R.id.title_layout).setVisibility(View.GONE);
		findViewById(R.id.friend_chat_video_call).setVisibility(View.GONE);
		findViewById(R.id.friend_chat_file).setVisibility(View.GONE);
		
		
		xwDC = ((MainApplication) getApplication()).getDC(this);
		XWDataCenter.xwContext = this;
		// Created lazily because sendFile, the tracker thread and the refresh runnable all
		// synchronize on this map, so it must exist before any of them run.
		if (MainApplication.getInstance().mChatRecordFile == null) {
			MainApplication.getInstance().mChatRecordFile = new HashMap<String, FileBean>();

		}
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		layout = (RelativeLayout) findViewById(R.id.friend_chat_record);
		
		chatlayout = findViewById(R.id.chat_layout);
		
		videoCall = findViewById(R.id.friend_chat_video_call);// 视频通话
		videoCall.setOnClickListener(this);
		
		
		chatView = new ChatView(this);
		
		// Avatar clicks on a chat row carry the row's index into sessionInfo.chats as an Integer
		// tag; clicks without a tag are ignored.
		chatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == null || v.getTag() == null)
					return;
	
				int tag = (Integer) v.getTag();
	
				final ChatInfo chatInfo = sessionInfo.chats.get(tag);
				// Clicks on the user's own messages open nothing.
				if(chatInfo.getId().equals(XWDataCenter.xwDC.loginName)){
					// 点击自己的头像不做处理
					return;
				}

				

				final EnterWindow mEnterWindow = new EnterWindow(mSelfAct);
				mEnterWindow.addTitle(chatInfo.getSignName());
				mEnterWindow.addTextView("账号:"+chatInfo.getId());
				// Button index 0 asks for a temporary talk, 1 starts a friend query and 2 only
				// closes; the window is dismissed after any of them.
				mEnterWindow.addEnterButton(new String[]{"私聊","加好友","关闭"}, new EnterWindow.EnterClickListener() {
					
					@Override
					public void onClick(ArrayList<String> editText, ArrayList<Boolean> isCheck, ArrayList<Integer> radioGroup,
							int tag) {
						if(tag==0)
						{
							// Both names are sent as null-terminated byte arrays.
							XWDataCenter.xwDC.XWRequestTempTalk((XWDataCenter.xwDC.loginName+"\0").getBytes(), 0, (chatInfo.getId()+"\0").getBytes(), 0);
							 // Polls up to 10 times, one second apart, until the friend node for
							 // this id appears, then opens its chat on the UI thread; if it never
							 // appears, nothing happens.
							 new AsyncTask<Object, Object, FriendNodeInfo>() {
								@Override
								protected FriendNodeInfo doInBackground(Object... arg0) {
							
									FriendNodeInfo fni;
									for (int i = 0; i < 10; i++) {
										try {
											Thread.sleep(1000);
										} catch (Exception ex) {
										}
										fni = XWDataCenter.xwDC
												.getFNINfoFromLoginName(chatInfo.getId());
										if (fni != null)
											return fni;
									}
									return null;
								}
						
								@Override
								protected void onPostExecute(FriendNodeInfo fni) {
									if (fni != null) {
										XWDataCenter.xwDC.openChatRecord(mSelfAct, fni);
									}
								}
						
							}.execute("");
						}
						else if(tag==1)
						{
							FriendControl.queryFriendByNum(chatInfo.getId(), "","");
						}
						try {
							mEnterWindow.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
					}
				});
				
				mEnterWindow.show();
				
			}
		});
		
		chatView.setData(sessionInfo);
		
		RelativeLayout chatLayout = (RelativeLayout)findViewById(R.id.chat_list);
		chatLayout.addView(chatView);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();		

		// Emoji picker window built from the faces table; a picked face reaches onTouch, which
		// casts the view to XWFaceImageView.
		XWFacesOperator Faces = new XWFacesOperator(this);
		mFriendCallWindow = new FriendCallWindow(this);
		mFriendCallWindow.addViewDefinition(Faces.table);
		this.findViewById(R.id.friend_chat_expression).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						try {
							// Closes the tool panel and the soft keyboard before showing the
							// picker; a null current focus throws and is only logged.
							ChatRecord.this.findViewById(R.id.record_tool).setVisibility(View.GONE);
				    		try {
									((InputMethodManager) ChatRecord.this.getSystemService(Context.INPUT_METHOD_SERVICE))
											.hideSoftInputFromWindow(ChatRecord.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}catch(Exception ex)
								{
									ex.printStackTrace();
								}
								mFriendCallWindow.show(R.id.friend_chat_record);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		input = ((EditText) findViewById(R.id.friend_chat_et));
		this.findViewById(R.id.friend_chat_bt).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// The field is cleared even when sending fails or the text was empty.
						addMsg(input.getText().toString());
						input.setText("");
					}
				});
		findViewById(R.id.friend_chat_image).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						ChatRecord.this.findViewById(R.id.record_tool).setVisibility(View.GONE);
						// Gallery pick for a JPEG, handled as request 16 in onActivityResult.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/jpeg");
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 16);
					}
				});
		WeiXinImageBtn = findViewById(R.id.friend_chat_testweixin);
		// Only ACTION_DOWN acts, and false is returned so the button still receives the rest of
		// the gesture. When the voice service is idle, a prompt is spoken first and recording
		// starts from the stop callback, whether or not the prompt ended in error.
		WeiXinImageBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {

				switch (ev.getAction()) {

				case MotionEvent.ACTION_DOWN:					
					boolean idle = MainApplication.getInstance().isVoiceServiceIdle();
					if (idle) {
											
						SpeekUtil.getInstance(mSelfAct).play("请开始给附近车主留言", new SpeekStateListener() {
		
							@Override
							public void stop(boolean isError) {
								DrivingModeAct.isLeaveWord = true;
								startBoardVoice();
							}
		
							@Override
							public void start() {
							}
						});
						
					} else {
						Toast.makeText(ChatRecord.this, XWCodeTrans.doTrans("系统忙,请稍后再试!"), Toast.LENGTH_SHORT).show();
						}
					break;
				}
				return false;
			}

		});
		
		this.findViewById(R.id.friend_chat_video)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						
					}
				});
		this.findViewById(R.id.friend_chat_file).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						ChatRecord.this.findViewById(R.id.record_tool).setVisibility(View.GONE);
						// Opens the file manager as request 100; onActivityResult handles only 16
						// and 18.
						Intent intent = new Intent(ChatRecord.this,
								MyFileManager.class);
						startActivityForResult(intent, 100);
					}
				});
		this.findViewById(R.id.friend_chat_photograph).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						try {
							
							// The capture target is named by the current second on external
							// storage, so two shots in the same second share a path; the camera
							// writes the full image there and returns as request 18.
							takephotoFilename = Environment.getExternalStorageDirectory()+"/photo_"
							+ (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".jpg";
							Log.v("XIM","takephotoFilename:"+takephotoFilename);
							File out = new File(takephotoFilename);
							Uri uri = Uri.fromFile(out);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent,
									18);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		this.findViewById(R.id.friend_chat_record_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tool_bt).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the tool panel; onKeyDown also closes it on Back.
				if(ChatRecord.this.findViewById(R.id.record_tool).getVisibility()==View.VISIBLE)
				{
					ChatRecord.this.findViewById(R.id.record_tool).setVisibility(View.GONE);
				}
				else
				{
					ChatRecord.this.findViewById(R.id.record_tool).setVisibility(View.VISIBLE);
				}
			}
		
		});
		
		// Intent extras are only handled at creation when logged in, while onNewIntent calls
		// InitIntent with no such check.
		if(XWDataCenter.xwDC.isLogin)
			InitIntent(intent);
		
	}
	
	public void addMsg(String conStr)
	{
			// Null or empty text sends nothing.
			if(conStr==null || conStr.length()==0)
				return;
			
			String ctime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
			// A null terminator is appended to both strings, and the terminated text is also what
			// addChat stores and shows.
			conStr += "\0";
			ctime += "\0";
			try
			{
				// 33-byte output buffer for the trace index; for text it is only filled, never
				// read.
				byte[] btTraceIndex=new byte[33];
				// Newlines become CRLF and the text is encoded as GBK, so "hi\nyo" goes out as the
				// bytes of "hi\r\nyo\0". Longitude and latitude go as null-terminated decimal
				// strings. A result of 0 means accepted and leads to the local echo; anything else
				// shows an alert.
				int iret= xwDC.XWBroadRequestSendFile(boardId, conStr.replace("\n", "\r\n").getBytes("GBK"),
						(Double.toString(XWDataCenter.dLongitude)+"\0").getBytes(),
						(Double.toString(XWDataCenter.dLatitude)+"\0").getBytes(),
						btTraceIndex);
				Log.v("XIM","friend_chat_bt click"+iret);
				if(iret==0)
				{
					addChat(conStr,ctime);					
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ChatRecord.this);
					builder.setTitle(getResources().getString(R.string.alert_information));
					builder.setMessage(getResources().getString(R.string.alert_send_fail));
					builder.setCancelable(true);
					builder.show();
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
	}


	/**
	 * 显示聊天记录
	 * @param content 聊天内容,可能是文件名
	 * @param ctime 聊天发送时间
	 */
	private void addChat(String content, String ctime) {
		// Builds the entry as sent by the logged-in user, with the current position, and shows it
		// at once through addRecord.
		ChatInfo n = new ChatInfo();
		n.setId(xwDC.loginName);
		n.setSignName("我");
		n.setContent(content);
		n.setTimeStr(ctime);
		n.setTime(System.currentTimeMillis());
		
		n.setLat(XWDataCenter.dLatitude);
		n.setLon(XWDataCenter.dLongitude);
		addRecord(n);
		
		// Re-reads the file under the lock before appending, so entries written elsewhere since
		// the last load are kept. It then saves the file and replaces the view data with the
		// merged session; a save failure is ignored and the view still updates.
		synchronized (XWDataCenter.iMessageLock) {
			try{
				this.sessionInfo = (SessionInfo)ObjectIO.readObject(this.getFilesDir().toString()+"/sessionInfo.dat");				
			}catch(Exception e){					
				
			}
			try{
				if(this.sessionInfo == null){
					this.sessionInfo = new SessionInfo("", 1);
				}
				sessionInfo.chats.add(n);	
				try{																
					ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString()+"/sessionInfo.dat");			
				}catch (Exception e) {}
				//通知界面更新
				chatView.setData(this.sessionInfo);
			}catch(Exception e){					
				
			}
		}
	}

	/**
	 * A new intent for the running activity goes through the same extras handling as creation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		InitIntent(intent);
		
	}
	/**
	 * The boolean extra "BOARD" starts the spoken prompt and voice recording, and "BOARD_MSG"
	 * sends the string extra "MSG" as text. Either way the session is then reloaded from file and
	 * shown.
	 */
	private void InitIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getBoolean("BOARD")) {
			
			boolean idle = MainApplication.getInstance().isVoiceServiceIdle();
			if (idle) {
				
				SpeekUtil.getInstance(mSelfAct).play("请开始给附近车主留言", new SpeekStateListener() {

					@Override
					public void stop(boolean isError) {
						DrivingModeAct.isLeaveWord = true;
						startBoardVoice();
					}

					@Override
					public void start() {
					}
				});
				
			} else {
				Toast.makeText(ChatRecord.this, XWCodeTrans.doTrans("系统忙,请稍后再试!"), Toast.LENGTH_SHORT).show();
				}
		}
		
		if (bundle != null && bundle.getBoolean("BOARD_MSG")) {			
			String msg = bundle.getString("MSG");
			addMsg(msg);					
		}
		
		synchronized (XWDataCenter.iMessageLock) {
			try{
				this.sessionInfo = (SessionInfo)ObjectIO.readObject(this.getFilesDir().toString()+"/sessionInfo.dat");
				
			}catch(Exception e){					
				
			}
			try{
				if(this.sessionInfo == null){
					
					this.sessionInfo = new SessionInfo("", 1);
					
				}
				
				//通知界面更新
				chatView.setData(this.sessionInfo);
				
			}catch(Exception e){					
				
			}
						
		}				
		
	}

	/**
	 * Needs a logged-in data center and starts a recording limited to 30.
	 */
	public void startBoardVoice() {
		System. out.println("留言板语音留言=====================");
		if (XWDataCenter.xwDC == null || XWDataCenter.xwDC.isLogin == false)
			return;
		Log.v("XIM", "startBoard");
		int iret = XWDataCenter.xwDC.XWStartWeiXinAudioWithTimeLimit("", 30);
		if (iret == 0) {
			
			// Within 3000 ms of ShakeService.lastShakeTime the method stops here, so neither the
			// vibration nor the auto-send task below runs.
			if(System.currentTimeMillis() - ShakeService.lastShakeTime < 3000)
				return;//刚刚摇动过，不再继续
			
			//震动通知
			Vibrator mVibrator =   (Vibrator)MainApplication.getInstance().getSystemService(Service. VIBRATOR_SERVICE);
			// Pattern {250,200} with repeat -1 waits 250 ms and then vibrates once for 200 ms.
			mVibrator.vibrate(new long[]{250,200}, -1);
			
			Log.v("XIM", "startBoard start Thread");
			// 启动线程检测录音结束，并自动发送
			timeStartLeaveWord = System.currentTimeMillis();
			// Checks every 100 ms until the recorder is gone or no longer recording, then stops it
			// and copies the file under the hash-based voice name. A null path ends the task with
			// null, so onPostExecute sends nothing.
			new AsyncTask<Object, Object, String>() {

				@Override
				protected String doInBackground(Object... arg0) {
					while (XWDataCenter.xwDC.xwAudioRecord != null
							&& XWDataCenter.xwDC.xwAudioRecord.isRecording)
						

						try {
							Thread.sleep(100);
						} catch (Exception ex) {
						}
					String sFilePath = XWDataCenter.xwDC
							.XWStopWeiXinAudio();
					if (sFilePath == null) {
						publishProgress("1");
						return null;
					}
					Util.copyFile(new File(sFilePath), UriConfig
							.getSavePath()
							+ "/voice/"
							+ XWDataCenter.xwDC.cid
							+ "/"
							+ Math.abs(sFilePath.hashCode()) + ".xwx");
					return sFilePath;
				}

				@Override
				protected void onPostExecute(String sFilePath) {
					// Runs on the UI thread: clears the recording marker, vibrates again, and
					// sends the file and announces the upload only when a path came back.
					timeStartLeaveWord=0;
					
					//震动通知
					Vibrator mVibrator =   (Vibrator)MainApplication.getInstance().getSystemService(Service. VIBRATOR_SERVICE);
					mVibrator.vibrate(new long[]{250,200}, -1);
					if (sFilePath != null && sFilePath.length() > 0)
					{
						sendFile(sFilePath,"voice");
						SpeekUtil.getInstance(mSelfAct).play("正在上传", null);
					}
				}

			}.execute("");
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Appends the smiley text for the touched face's resid, then runs the whole field through the
	 * parser so smiley codes are rendered. It closes the picker and re-enables input, and returns
	 * false so the touch is not consumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		XWFaceImageView image = (XWFaceImageView) v;
		input.setText(input.getText().toString()+SmileyParser.mSmileyTexts[image.resid]);
		input.setText(xwDC.parser.replace(input.getText().toString(), this));
		try {
			mFriendCallWindow.dismiss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		input.setEnabled(true);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open tool panel and consumes the key; otherwise default handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.record_tool).getVisibility()==View.VISIBLE) {
			findViewById(R.id.record_tool).setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Created during activity construction, so it posts to the main thread and the refresh
	 * runnable runs there.
	 */
	private Handler mImeHideHandler=new Handler();

	/**
	 * Guards startViewRefreshListener so only one chain of posted runnables exists.
	 */
	public boolean mIsViewRefreshing=false;
	/**
	 * Reschedules itself every 3 s until stopViewRefreshListener removes it. It reloads the
	 * session only when bNeedRefreshUI is set, then redraws visible rows for beans that have a
	 * trace index.
	 */
	private Runnable mImeHideRunnable=new Runnable(){
		int sleep=3*1000;//每隔3秒执行一次检查
		@Override
		public void run() {
			//处理消息变化
			ArrayList<String> removeFile=null;
			synchronized (XWDataCenter.iMessageLock) {
				// Clearing the flag inside the lock means a request made while reading is not
				// lost; it is picked up on the next pass.
				if(bNeedRefreshUI)
				{
					bNeedRefreshUI=false;
					try{
						ChatRecord.this.sessionInfo = (SessionInfo)ObjectIO.readObject(ChatRecord.this.getFilesDir().toString()+"/sessionInfo.dat");
					}
					catch(Exception ex){
						
					}
					
					try{
						if(ChatRecord.this.sessionInfo==null)
						{
							ChatRecord.this.sessionInfo = new SessionInfo("", 1);
						}
						
						//通知界面更新
						chatView.setData(ChatRecord.this.sessionInfo);
					}
					catch(Exception ex){
						
					}
				}
				
			}
			
			//处理文件变化
			try{
				synchronized(MainApplication.getInstance().mChatRecordFile)
				{
					for(String key:MainApplication.getInstance().mChatRecordFile.keySet())
					{
						FileBean fb=MainApplication.getInstance().mChatRecordFile.get(key);
						if(fb.getBtTraceIndex()!=null)
						{
							int iStatus=fb.getStatus();
							int iProgress=fb.getProgress();
							boolean bRefresh=false;							
							// Statuses 0 and 1 are in progress and stay in the map. Any other
							// status is drawn once more in its final state and then removed.
							if(iStatus==0||iStatus==1)
							{
								bRefresh=true;
							}
							if(bRefresh)
							{
								if(fileView.containsKey(key))
								{
									TextView tv = (TextView) fileView.get(key).findViewById(R.id.content);
									setItemToFile(fileView.get(key), tv,fb.getSdcardPath(), key, fb.getType());
								}
							}
							else
							{
								//停止发送,刷新后，删除此记录
								if(fileView.containsKey(key))
								{
									TextView tv = (TextView) fileView.get(key).findViewById(R.id.content);
									setItemToFile(fileView.get(key), tv,fb.getSdcardPath(), key, fb.getType());
								}	
								// Keys are collected and removed after the keySet loop, because
								// removing during iteration would throw
								// ConcurrentModificationException.
								if(removeFile==null)
									removeFile=new ArrayList<String>();
								removeFile.add(key);
							}
						}
					}
					if(removeFile!=null)
					{
						for(String key:removeFile)
						{
							MainApplication.getInstance().mChatRecordFile.remove(key);
						}
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Reposts even after an exception in the file part, because that exception is caught
			// above.
			mImeHideHandler.postDelayed(this, sleep);
		}
		
	};
	
	private void startViewRefreshListener()
	{
		if(!mIsViewRefreshing)
		{
			mIsViewRefreshing=true;
			// The first pass runs right away on the calling thread; later passes come from the
			// handler.
			mImeHideRunnable.run();
		}
	}
	private void stopViewRefreshListener()
	{
		mIsViewRefreshing=false;
		// Removes any pending post, so nothing runs while the activity is paused.
		mImeHideHandler.removeCallbacks(mImeHideRunnable);
	}
	
	/**
	 * Starts the upload poller unless one already exists. Every 3 s, under the map lock, it
	 * queries each bean that has a trace index; the two 4-byte outputs become ints through
	 * XWBytesToInt. When a pass finds no upload still active or changed, the thread clears
	 * threadfileSendTrace and exits. Exceptions are swallowed and polling continues.
	 */
	static synchronized void startthreadFileSendTrace()
	{
		synchronized (MainApplication.getInstance().mChatRecordFile) {
			if(threadfileSendTrace!=null)
				return;
		}
		threadfileSendTrace=new Thread(){
			public void run(){
				while(true)
				{
					try{
						Thread.sleep(3000);
						int iActiveCount=0;
						synchronized(MainApplication.getInstance().mChatRecordFile)
						{
							for(String key:MainApplication.getInstance().mChatRecordFile.keySet())
							{
								FileBean fb=MainApplication.getInstance().mChatRecordFile.get(key);
								if(fb.getBtTraceIndex()!=null)
								{
									byte[] pStatus=new byte[4];
									byte[] pProgress=new byte[4];
									int iRet=XWDataCenter.xwDC.XWBoardQuerySendFileStatus(fb.getBtTraceIndex(),
											pStatus, pProgress);
									int iStatus=XWDataCenter.XWBytesToInt(pStatus);
									int iProgress=XWDataCenter.XWBytesToInt(pProgress);
									Log.v("XIM","xwDC.XWWeiXinQuerySendFileStatus iRet"+iRet+" status"+iStatus+" progress"+iProgress);
									
									// A successful query in state 0 or 1 counts as active and
									// stores the fresh status and progress.
									if(iRet==0&&(iStatus==0||iStatus==1))
									{
										iActiveCount++;
										fb.setStatus(iStatus);
										fb.setProgress(iProgress);
										continue;
									}										
									// A failed query for a bean last seen in progress becomes
									// status -1 with progress 0; any status of 10 or more is
									// clamped to 10 with 100%.
									if(iRet!=0&&(fb.getStatus()==0||fb.getStatus()==1))
									{
										//查询失败，记为发送失败
										iStatus=-1;
										iProgress=0;
									}
									else if(iStatus>=10)
									{
										iStatus=10;
										iProgress=100;
									}
									
									// Only a change is stored and spoken, as failure below 10 and
									// success at 10. For example, stored 1/40 and queried status
									// 12 becomes 10/100, so "上传成功" plays once; if the next pass
									// also yields 10/100, nothing counts, and the thread ends when
									// no other bean is active.
									if(iStatus!=fb.getStatus()||iProgress!=fb.getProgress())
									{
										//发送停止记录更新发送状态
										iActiveCount++;
										fb.setStatus(iStatus);
										fb.setProgress(iProgress);
										if(iStatus<10)
										{
											SpeekUtil.getInstance(MainApplication.getInstance()).play("上传失败",null);
										}
										else
										{
											SpeekUtil.getInstance(MainApplication.getInstance()).play("上传成功",null);
										}												
									}
								}
							}
							
							if(iActiveCount==0)
							{
								//没有未发送完成的纪录了
								threadfileSendTrace=null;
								break;
							}
						}
					}
					catch(Exception ex)
					{
						
					}
				}
			}
		};
		threadfileSendTrace.start();
	}
	
	
	/**
	 * 发送文件
	 * @param filepath 文件路径
	 * @param type =image 或 voice
	 * @return 0
	 */
	private int sendFile(final String filepath,String type)
	{
		// The key is the send time to the second, and it becomes the ChatInfo time string matched
		// in setItemToFile. Two sends in the same second share a key, and only the first registers
		// a FileBean and starts the tracker.
		String ctime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		final String key=ctime;
		synchronized(MainApplication.getInstance().mChatRecordFile)
		{
			if(!MainApplication.getInstance().mChatRecordFile.containsKey(key))
			{
				FileBean fb=new FileBean();
				fb.setCid(xwDC.cid);
				fb.setStatus(0);
				fb.setSdcardPath(filepath);
				fb.setType(type);
				MainApplication.getInstance().mChatRecordFile.put(key, fb);
				startthreadFileSendTrace();
			}
		}
		// Files are sent with 1 where text uses boardId 0, and the payload is the file path, not
		// its contents.
		final int ichatType=1;
		// The content is a type marker plus the path, for example "(:voice)" and "/x/a.xwx" give
		// "(:voice)/x/a.xwx".
		String conStr="(:"+type+")"+filepath;
		addChat(conStr,ctime);
		// The send runs on a plain thread. On success it stores the trace index, which is what
		// lets the tracker and the refresh runnable see the bean. On failure it sets status 3,
		// shown as a send error, requests a UI reload and speaks the failure; get(key) returning
		// null is caught.
		new Thread(){
			public void run(){
				byte[] btTraceIndex=new byte[33];
				int iret= xwDC.XWBroadRequestSendFile(ichatType, (filepath+"\0").getBytes(),
						(Double.toString(XWDataCenter.dLongitude)+"\0").getBytes(),
						(Double.toString(XWDataCenter.dLatitude)+"\0").getBytes(),
						btTraceIndex);
				if(iret==0)
				{
					synchronized(MainApplication.getInstance().mChatRecordFile)
							{
						try{
							MainApplication.getInstance().mChatRecordFile.get(key).setBtTraceIndex(btTraceIndex);
						}catch (Exception ex) {}
						
					}
				}
				else
				{
					synchronized(MainApplication.getInstance().mChatRecordFile)
					{
						try{
							MainApplication.getInstance().mChatRecordFile.get(key).setStatus(3);
						}catch (Exception ex) {}
					}
					bNeedRefreshUI=true;
					SpeekUtil.getInstance(MainApplication.getInstance()).play("上传失败",null);
				}
				try
				{
					Log.v("XIM","XWBroadRequestSendFile "+iret+","+new String(btTraceIndex,"GBK"));
				}
				catch(Exception ex)
				{										
				}
			}
		}.start();
		
		return 0;
	}

    
	/**
	 * Only RESULT_OK results are handled: 16 is a gallery image and 18 is a camera capture, both
	 * compressed and sent as "image".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("XIM","onActivityResult:"+requestCode+" "+resultCode);
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) {				
			 case 16:
		            Log.e("XIM","onActivityResult:PHOTO_PICKED_WITH_DATA");
		            
		            InputStream is=null;
		 	    	try 
		 	    	{
						ContentResolver cr = ChatRecord.this.getContentResolver();   
						Uri uri = data.getData();
						
				        //先只读取图片尺寸，计算压缩比例，避免内存溢出
			            BitmapFactory.Options op = new BitmapFactory.Options();  
			            op.inJustDecodeBounds = true;  
			            is= cr.openInputStream(uri);  
			            //此时的bitmap为null
			            BitmapFactory.decodeStream(is,null,op);
			            int MaxValue = Math.max(op.outHeight, op.outWidth);
			            int be = (int)(MaxValue / 1024.0F);
			            if(be<=0)
			            	be=1;
			            op.inSampleSize = be;
			            op.inJustDecodeBounds = false;
			            //按压缩比例重新读取图片
		                Bitmap tempPhoto = BitmapFactory.decodeStream(cr.openInputStream(uri), null, op);
		                    
		                if (tempPhoto != null) {	                  
		                     // The copy is named by the current second on external storage and
		                     // re-encoded as JPEG at quality 30; that copy is what gets sent.
		                     String sCompressedPath=Environment.getExternalStorageDirectory()+"/photo_compack_"
		             			+ (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".jpg";
		                     File f = new File(sCompressedPath);
		     				try {
		     					if (f.exists()) {
		     						f.delete();
		     					}
		     					f.createNewFile();
		     				} catch (Exception ex) {
		     					ex.printStackTrace();
		     				}
		     				FileOutputStream fOut = null;
		     				try {
		     					fOut = new FileOutputStream(f);
		     				} catch (FileNotFoundException e) {
		     					e.printStackTrace();
		     				}
		     				tempPhoto.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
		         		  	fOut.close();
		         		  	
		         		 sendFile(sCompressedPath,"image");
		                }	                
				 	} 
				 	catch(Exception ex)
				 	{
				 		ex.printStackTrace();
				 	}finally {  
				 	    if(is != null) {  
				 	        try {  
				 	            is.close();  
				 	        } catch (IOException e) {}  
				 	    }  
				 	}
					
					
		            break;               
		        case 18:
		        	Log.e("XIM","CropUtil.TAKE_PHOTO_WITH_DATA "+
		        			"Captuer photo:"+takephotoFilename);
		    	 	
		    		 	        		
		    	 	try {   
		    	 	    // Same bounds-first scaling as case 16, applied to the file the camera
		    	 	    // wrote to takephotoFilename.
		    	 	    BitmapFactory.Options options = new BitmapFactory.Options();
		    	 	    options.inJustDecodeBounds = true;
		    	 	    BitmapFactory.decodeFile(takephotoFilename, options);
		    	 	    options.inJustDecodeBounds = false;
		    	 	    int MaxValue = Math.max(options.outHeight, options.outWidth);
				        
			            int be = (int)(MaxValue / 1024.0F);
			            if(be<=0)be=1;
			            options.inSampleSize = be;		    	 		
		    	 		Bitmap bitmap=BitmapFactory.decodeFile(takephotoFilename, options);	
		    	 												
		                 String sCompressedPath=Environment.getExternalStorageDirectory()+"/photo_compack_"
		             			+ (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()) + ".jpg";
		                 File f = new File(sCompressedPath);
		 				try {
		 					if (f.exists()) {
		 						f.delete();
		 					}
		 					f.createNewFile();
		 				} catch (Exception ex) {
		 					ex.printStackTrace();
		 				}
		 				FileOutputStream fOut = null;
		 				try {
		 					fOut = new FileOutputStream(f);
		 				} catch (FileNotFoundException e) {
		 					e.printStackTrace();
		 				}
		 				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fOut);
		     		  	fOut.close();
		    	 	    
		    	 	    if (bitmap != null) {
		    	 	    	String filename=sCompressedPath;
		    	 	    	try
		    	 			{
		    	 				Log.v("XIM","Got photo "+filename);
		    	 				sendFile(filename,"image");
		    	 			}
		    	 			catch(Exception ex){
		    	 				ex.printStackTrace();
		    	 			}
		    	 	    }		    	 	    
		    	 	} 
		    	 	catch (Exception ex) 
		    	 	{
		    	 		ex.printStackTrace();
		    	 	}
		    	 	break;
			}
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stops the 3-second refresh; onResume starts it again.
		stopViewRefreshListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	
		XWDataCenter.xwContext = this;
	}

	protected void onResume() {
		super.onResume();
		startViewRefreshListener();
		// Takes the data center again and points xwContext at this activity, since another screen
		// may have changed it.
		xwDC = ((MainApplication) getApplication()).getDC(this);
		XWDataCenter.xwContext = this;

	}

	protected void onDestroy() {
		super.onDestroy();

	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    } 
	/**
	 * True for 120 s after a playback starts, while lLastPlayStart is nonzero; this makes playMsg
	 * skip new messages during that window.
	 */
	public static boolean isInPlayMsg() {
		if(lLastPlayStart!=0 && System.currentTimeMillis() - lLastPlayStart < 120 * 1000)
			return true;
		return false;
	}
	/**
	 * Static and synchronized so only one caller can take a message at a time. It does nothing
	 * while text-to-speech is speaking or inside the 120 s window. Otherwise it marks the start,
	 * takes the head of msgs and speaks a summary sentence; ChatRecordPlayListener receives the
	 * message, its saved path and its extension.
	 */
	public static synchronized void playMsg() {
		Log.v("XIM","playMsg 1");
		try {
			
			if (SpeekUtil.getInstance(MainApplication.getInstance()).isSpeaking())
				return;
						
			if(isInPlayMsg())
				return;//正在播放
			
			Log.v("XIM","playMsg 2");
			if (ChatRecord.msgs.size() != 0) {
				Log.v("XIM","playMsg 3");
				lLastPlayStart = System.currentTimeMillis();
				final ChatInfo playInfo = msgs.get(0);
				
				if (playInfo == null) {
					lLastPlayStart = 0;
					return;
				}				
				msgs.remove(playInfo);
				// Type "2" is spoken as image and "3" as voice; anything else counts as text.
				String type = "文本";
				if (playInfo.getType().equalsIgnoreCase("2"))
					type = "图片";
				else if (playInfo.getType().equalsIgnoreCase("3"))
					type = "语音";
				String timeDifference=Util.timeDifferenceToString(playInfo.getTime());
				String direction="";
				// A direction is added only when the own latitude is nonzero.
				if(XWDataCenter.dLatitude!=0)
					direction =Util.directionFaint(XWDataCenter.dLatitude,XWDataCenter.dLongitude,
				      playInfo.getLat(),playInfo.getLon());
				if(direction.length()>0)
					direction="在"+direction;
				
				String msg = "收到来自“" + playInfo.getSignName() + "”，"+timeDifference+"，"+direction+"的" + type + "信息，" + playInfo.getContent();
				final String sFilePath = playInfo.sSavePath;
				final String sExt = playInfo.sExt;
				
				SpeekUtil.getInstance(MainApplication.getInstance()).play(msg, new ChatRecordPlayListener(playInfo, sFilePath, sExt));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

	public void addRecord(ChatInfo record){
		chatView.addChatInfo(record);		
	}
	
	
	
	public void setItemToImage(View itme_layout, TextView tv, final String path) {
		// The thumbnail is loaded with a 50 dp size argument, then scaled so its longer side is
		// 100 dp. For example, with 100 dp at 300 px, a 150x100 bitmap gives zoom 2 and a 300x200
		// background.
		Bitmap bitmap = FileUtil.getBitmapByPath(path,Util.dipTopx(this, 50));
		if (bitmap != null) {

			float zoom = 0;
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				zoom = (Util.dipTopx(this, 100.0F) + 0f)
						/ (bitmap.getWidth());							
			} else {
				zoom = (Util.dipTopx(this, 100.0F) + 0f)
						/ (bitmap.getHeight());
			}
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (bitmap.getWidth() * zoom),
					(int) (bitmap.getHeight() * zoom)));

			tv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			itme_layout.findViewById(R.id.click).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								ImageView imageView = new ImageView(ChatRecord.this);
								Bitmap head_bitmap = FileUtil.getBitmapByPath(path,Util.dipTopx(ChatRecord.this, 300));
								// The enlarged view is loaded with a 300 dp argument and capped at
								// 85% of screen width, keeping the aspect ratio. On a 1000 px
								// screen, a 1200x900 image shows at 850x637.
								if (head_bitmap.getWidth() > (Util.getWidthPixels(ChatRecord.this) * 0.85)) {
									int h = (int) (Util.getWidthPixels(ChatRecord.this) * 0.85f / head_bitmap.getWidth() * head_bitmap.getHeight());
									imageView.setLayoutParams(new LinearLayout.LayoutParams(
											(int) (Util.getWidthPixels(ChatRecord.this) * 0.85f ), h));										
								}
								
								imageView.setImageBitmap(head_bitmap);
								FriendCallWindow _FriendCallWindow = new FriendCallWindow(ChatRecord.this);
								_FriendCallWindow.addViewDefinition(imageView);
								_FriendCallWindow.showAtLocation(
										ChatRecord.this.chatlayout,
										Gravity.CENTER, 0, 0);
								_FriendCallWindow.update();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		}
	}

	public void setItemToVoice(View itme_layout, TextView tv, final String path) {		
		// A click plays savePath/voice/<cid>/<abs(path hashCode)><ext>, the name the recording
		// code copies to.
		tv.setBackgroundResource(R.drawable.record_voice_ico1);
		itme_layout.findViewById(R.id.click)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (path != null) {

							try {										
								String ext = "";
								// The extension starts at the last dot only if that dot is past
								// index 0, so "/a/b.xwx" gives ".xwx" and a path without a dot
								// gives an empty extension.
								int ipos=path.lastIndexOf(".");
								if (ipos>0)
									ext = path.substring(ipos);
								
								
								XWDataCenter.xwDC.XWPlayWeiXinAudioFile(UriConfig.getSavePath()
										+ "/voice/"
										+ ChatRecord.this.xwDC.cid
										+ "/"
										+ String.valueOf(Math.abs(path
												.hashCode()))+ext);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
	
	}

	/**
	 * Maps a message's time key to its row view, so the refresh runnable can redraw that row while
	 * an upload progresses.
	 */
	public HashMap<String,View> fileView =new  HashMap<String, View>();
	/**
	 * Registers the row, then shows the upload area only if a FileBean exists for this time.
	 * Status 1 shows progress, 2 and 3 show labels, and 10 or more hides it; 0 and -1 leave it
	 * visible with the label as it was.
	 */
	public void setItemToFile(View itme_layout, TextView tv, final String filepath,String cTime,String fileType) {
		fileView.put(cTime, itme_layout);
		if(MainApplication.getInstance().mChatRecordFile.containsKey(cTime))
		{
			FileBean fb=MainApplication.getInstance().mChatRecordFile.get(cTime);
			int status=fb.getStatus();
			int progress=fb.getProgress();
			TextView typetv=(TextView)itme_layout.findViewById(R.id.type);
			itme_layout.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			if(status==1)
			{
				ProgressBar pb=(ProgressBar)itme_layout.findViewById(R.id.progress_horizontal);
				pb.setProgress(progress);
				typetv.setText(progress+"%");
			}
			else if(status==2)
			{
				typetv.setText(XWCodeTrans.doTrans("对方停止"));
			}
			else if(status==3)
			{
				typetv.setText(XWCodeTrans.doTrans("发送出错"));
			}
			else if(status>=10)
			{
				itme_layout.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}
		else
		{
			itme_layout.findViewById(R.id.load_layout).setVisibility(View.GONE);
		}
		// Opens the file with ACTION_VIEW, a file URI and a MIME type guessed from the path; a
		// missing file shows a toast instead.
		itme_layout.findViewById(R.id.click).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						File mFile = new File(filepath);
						if (!mFile.isFile()) {
							Toast.makeText(ChatRecord.this, XWCodeTrans.doTrans("文件不存在"), Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							Uri uri = Uri.parse("file://" + filepath);
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							String type = FileUtil.getMIMEType(filepath);
							intent.setDataAndType(uri, type);

							ChatRecord.this.startActivity(intent);
						} catch (Exception ex) {
							Toast.makeText(ChatRecord.this, XWCodeTrans.doTrans("文件打开失败"), Toast.LENGTH_SHORT).show();
						}

					}
				});
		// Image and voice rows then set their own listener on the same click view, which replaces
		// the open-file listener set above.
		if(fileType.equals("image"))
			setItemToImage(itme_layout,tv,filepath);
		else if(fileType.equals("voice"))
			setItemToVoice(itme_layout,tv,filepath);
		else
			tv.setBackgroundResource(R.drawable.file_explorer_doc);
	}

	public static void scrollToBottom(final View scroll, final View inner) {

		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				int offset = inner.getMeasuredHeight() - scroll.getHeight();
			}
		});

	}
	
	
	
	/**
	 * Emoji picker window, shown from the expression button and dismissed in onTouch.
	 */
	FriendCallWindow mFriendCallWindow;
	private View videoCall;
	
	
	/**
	 * Current session shown by chatView. It is replaced every time sessionInfo.dat is read, so
	 * in-memory changes must be saved to the file under iMessageLock or they are lost on the next
	 * reload.
	 */
	SessionInfo sessionInfo = new SessionInfo("", 1);
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}


	
	/**
	 * Created during activity construction, so posts run on the main thread.
	 */
	public Handler mHandler = new Handler();
	/**
	 * Message text field: the send button reads and clears it, and onTouch appends smiley text to
	 * it.
	 */
	EditText input;
    
}
