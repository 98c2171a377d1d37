/*
 * Records a voice message when the dialog is shown, sends the recording, and follows the send
 * until the dialog closes itself. show starts a rotating animation and posts message 2, which
 * calls startBoardVoice. That method starts a timed recording, and an AsyncTask waits for the
 * recording to end, copies the file and calls sendFile2. sendFile2 registers a FileBean in the
 * application's mChatRecordFile map under a timestamp key, appends a chat entry to the stored
 * session, and makes sure one static polling thread is querying send status. Results go out
 * through closeDg, which posts a VoiceTalkOverEvent with a result code and dismisses the dialog.
 */
package talvevan.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.WakeUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.FileBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.VoiceTalkOverEvent;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

import ydx.android.R;

public class VoiceTalkDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private RelativeLayout rl_top;
	ImageView img_speaking,img_close;
	LayoutInflater inflater;
	private Context context;
	
	private LoadingDialog pg;
	ObjectAnimator operatingAnim;
	float animatedValue;
	
	/**
	 * Static, so at most one status-polling thread exists across all dialog instances. Null means
	 * no thread is running; the thread sets it back to null when a pass finds nothing active.
	 */
	private static Thread threadfileSendTrace = null;
	
	/**
	 * Message codes: 1 closes with code 0, 2 starts recording, and 3 is the timeout that
	 * showProgressDg schedules. The no-argument Handler binds to the looper of the thread that
	 * constructs the dialog.
	 */
	Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				closeDg(0);//成功
			}else if(msg.what == 2){
				//开始语音
				if(startBoardVoice()==-1){
					ToastUtil.getInstance(context).show("连接失败，稍后再发");
					closeDg(0);
				}
			}else if(msg.what == 3){
				//超时
				closeDg(0);
			}
		}
	};

	public VoiceTalkDialog(Context context) {
		super(context, R.style.InputDialogTheme);
		this.context = context;
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(getContext());
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.voicetalk_dialog_layout, null);

		rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
		img_speaking = (ImageView) rootView.findViewById(R.id.img_speaking);
		img_close = (ImageView) rootView.findViewById(R.id.img_close);
		
		img_speaking.setOnClickListener(this);
		img_close.setOnClickListener(this);

		setContentView(rootView);

		final Window window = getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setBackgroundDrawableResource(R.color.transparent);
	}
	
	@Override
	public void show(){
		super.show();
		// Restores the views that hideAnim hid, so a dialog that was shown before starts from the
		// recording layout again.
		rl_top.setVisibility(View.VISIBLE);
		img_close.setVisibility(View.VISIBLE);
		startAnim();
		// Recording is started through the handler instead of directly, so it runs on a later pass
		// of the message loop, after show has returned.
		myHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Returns 1 once recording has started and the wait task is launched. Returns -1 when there is
	 * no data center, the server status is not 1, or the start call returns nonzero. If a
	 * recording is already under way, this stops it and also returns -1, so the handler then shows
	 * the toast and closes.
	 */
	public int startBoardVoice() {

		if (XWDataCenter.xwDC != null) {
			if (XWDataCenter.xwDC.xwAudioRecord != null && XWDataCenter.xwDC.xwAudioRecord.isRecording) {
				XWDataCenter.xwDC.xwAudioRecord.stopAudioRecord();
			} else {

				if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
					return -1;
				}
				
				WakeUtil.getInstance().stopListener();

				System.out.println("留言板语音留言=====================");

				try {

					int iRet;

					Log.v("XIM","startBoard");
					iRet = XWDataCenter.xwDC.XWStartWeiXinAudioWithTimeLimit_RealTime("",60);
					if (iRet != 0) {
						return -1;
					}
					MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.ding, null, false);
					MobclickAgent.onEvent(MainApplication.getInstance(), "login_5");

					Log.v("XIM","startBoard start Thread");
					// The background step checks isRecording every 100 ms until the recorder
					// stops, either by its time limit or from outside. It then stops the capture
					// to get the file path.
					new AsyncTask<Object, Object, String>() {
						@Override
						protected String doInBackground(Object... params) {
							while (XWDataCenter.xwDC.xwAudioRecord != null
									&& XWDataCenter.xwDC.xwAudioRecord.isRecording) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {
								}
							}
							String sFilePath = XWDataCenter.xwDC.XWStopWeiXinAudio();
							if (sFilePath == null) {
								publishProgress("1");
								return null;
							}
							
							// Copies the recording to voice/<cid>/<absolute hash of the path>.xwx
							// under the save path. The temporary path is what gets sent and
							// returned.
							Util.copyFile(new File(sFilePath), UriConfig.getSavePath() + "/voice/" + XWDataCenter.xwDC.cid +
									"/" + Math.abs(Util.getSafeHashCode(sFilePath)) + ".xwx");
							return sFilePath;
						}

						@Override
						protected void onPostExecute(String result) {
							int ret;
							// A non-empty path is handed to sendFile2. If sendFile2 returns 0, the
							// dialog stays open and the polling thread closes it later. A return
							// of -1 (not connected) closes with code 2, and a missing path closes
							// with code -1.
							if (result != null && result.length() > 0) {
								ret = sendFile2(result, "voice",
										XWDataCenter.xwDC.btWeiXinTraceNo);
								if (ret == -1){
									closeDg(2);
								}
							}else{
								closeDg(-1);
							}
						}
					}.execute("");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Appends an outgoing ChatInfo to the SessionInfo stored in sessionInfo.dat. The read, append
	 * and save happen under iMessageLock, so other writers holding that lock cannot interleave
	 * with them. An unreadable or missing file starts a fresh SessionInfo("", 1), and a failed
	 * save is ignored.
	 */
	public void addChat(String content,String ctime){
		ChatInfo info = new ChatInfo();
		info.setId(PersistenceDataUtil.getCurAccount());
		info.setSignName("我");
		info.setContent(content);
		info.setTimeStr(ctime);
		info.setTime(System.currentTimeMillis());
		info.setLat(XWDataCenter.dLatitude);
		info.setLon(XWDataCenter.dLongitude);

		SessionInfo sessionInfo = null;
		synchronized (XWDataCenter.iMessageLock) {
			try {
				sessionInfo = (SessionInfo) ObjectIO.readObject(context.getFilesDir().toString() + "/sessionInfo.dat");
			} catch (Exception e) {
			}
			try {
				if (sessionInfo == null) {
					sessionInfo = new SessionInfo("", 1);
				}
				sessionInfo.chats.add(info);
			} catch (Exception e) {
				return;
			}
			try {
				ObjectIO.saveObject(sessionInfo, MainApplication.getInstance().getFilesDir().toString() + "/sessionInfo.dat");
			} catch (Exception e) {

			}
		}
	}
	
	private int sendFile2(String filepath, String type, final byte[] traceno) {

		if (XWDataCenter.xwDC.iServerConnectStatus != 1) {
			return -1;
		}
		
		// The key has one-second resolution. A second send in the same second finds the key
		// already present, so it adds no new bean. It still adds a chat entry, and its thread
		// below sets the trace index on the existing bean.
		String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		final String key = ctime;

		synchronized (MainApplication.getInstance().mChatRecordFile) {
			if (!MainApplication.getInstance().mChatRecordFile.containsKey(key)) {
				FileBean bean = new FileBean();
				bean.setCid(XWDataCenter.xwDC.cid);
				bean.setStatus(0);
				bean.setSdcardPath(filepath);
				bean.setType(type);
				MainApplication.getInstance().mChatRecordFile.put(key, bean);
				startthreadFileSendTrace();
			}
		}

		// The chat content is the type in "(:type)" form followed by the path, for example
		// "(:voice)" plus the recording path.
		String conStr = "(:" + type + ")" + filepath;
		addChat(conStr,ctime);
		// The trace index is attached on a separate thread under the map lock. Until that happens,
		// the bean's index is null and the polling loop skips it.
		new Thread(){
                public void run() {
                    byte[] btTraceIndex = traceno;
                    synchronized (MainApplication.getInstance().mChatRecordFile) {
                        try {
                            MainApplication.getInstance().mChatRecordFile.get(key).setBtTraceIndex(btTraceIndex);
                        } catch (Exception e) {
                        }
                    }
                }
            }.start();

        return 0;
	}
	
	/**
	 * Synchronized on this dialog instance; the inner map lock guards the null check against the
	 * polling thread clearing the field.
	 */
	private synchronized void startthreadFileSendTrace() {

		synchronized (MainApplication.getInstance().mChatRecordFile) {
			if (threadfileSendTrace != null) {
				return;
			}
		}

		threadfileSendTrace = new Thread() {

			public void run() {

				// Each pass sleeps one second, then queries every bean that has a trace index, all
				// while holding the map lock. An exception in a pass is swallowed and the loop
				// continues.
				while (true) {

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}

					int iActiveCount = 0;
					try {

						int iRet;
						int status = 0;
						int progress = 0;
						synchronized (MainApplication.getInstance().mChatRecordFile) {
							Iterator<String> iter = MainApplication.getInstance()
									.mChatRecordFile.keySet()
									.iterator();

                            while (iter.hasNext()) {
                                final String key = iter.next();
                                FileBean bean = MainApplication.getInstance().mChatRecordFile.get(key);

                                if (bean.getBtTraceIndex() != null) {
                                    byte[] pStatus = new byte[4];
                                    byte[] pProgress = new byte[4];
                                    // Status and progress come back in 4-byte arrays, which are
                                    // converted with XWBytesToInt.
                                    iRet = XWDataCenter.xwDC.XWBoardQuerySendFileStatus(bean.getBtTraceIndex(), pStatus, pProgress);
                                    status = XWDataCenter.XWBytesToInt(pStatus);
                                    progress = XWDataCenter.XWBytesToInt(pProgress);

                                    Log.v("XIM", "xwDC.XWWeiXinQuerySendFileStatus iRet" + iRet + " status" + status + " progress"
                                            + progress);
                                    // A successful query with status 0 or 1 counts as still in
                                    // progress. It stores the values, keeps the thread alive, and
                                    // reports nothing.
                                    if (iRet == 0
                                            && (status == 0
                                            || status == 1
                                    )) {
                                        iActiveCount++;
                                        bean.setStatus(status);
                                        bean.setProgress(progress);
                                        continue;
                                    } else if (iRet != 0 && (
                                            bean.getStatus() == 0
                                                    || bean.getStatus() == 1
                                    )) {
                                        // If the query fails while the bean was last in progress,
                                        // the result is recorded as status -1 with progress 0.
                                        status = -1;
                                        progress = 0;
                                    } else if (status >= 10) {
                                        // Any status of 10 or above is clamped, so a status of 12
                                        // becomes 10 with progress 100.
                                        status = 10;
                                        progress = 100;
                                    }
                                    // An unchanged final state is skipped without counting as
                                    // active, so finished beans stop keeping the thread alive.
                                    if (status == bean.getStatus() && progress == bean.getProgress()) {
                                        continue;
                                    }
                                    iActiveCount++;

                                    bean.setStatus(status);
                                    bean.setProgress(progress);
                                    // The bStatusRepoted flag limits each bean to one sound and
                                    // one scheduled close. A status below 10, including -1, plays
                                    // the error sound and closes with code 2 after 1 s; otherwise
                                    // the dialog closes with code 1. Both closes run through
                                    // myHandler.
                                    if (!bean.bStatusRepoted) {
                                        bean.bStatusRepoted = true;
                                        if (status < 10) {
                                            MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.error, null, false);

                                            myHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeDg(2);
                                                }
                                            }, 1000);
                                        } else {
                                            MediaPlayerUtil.play(MainApplication.getInstance(), R.raw.disambig, null, false);
                                            myHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeDg(1);
                                                }
                                            }, 1000);
                                        }
                                    }
                                }
                            }

							// If a pass finds no active bean, the thread clears the static field
							// and exits, so the next sendFile2 call starts a new thread.
							if(iActiveCount == 0){
								threadfileSendTrace = null;
								break;
							}
						}
					} catch (Exception e) {

					}
				}
			}
		};
		threadfileSendTrace.start();
	}

	@Override
	public void onClick(View v) {
		// Both images do the same thing: stop the current voice operation and wait on the loading
		// dialog.
		if(v == img_speaking){
			MainApplication.getInstance().stopCurrentVoiceOper();
			showProgressDg();
		}else if(v == img_close){
			MainApplication.getInstance().stopCurrentVoiceOper();
			showProgressDg();
		}
	}
	
	private void hideAnim(){
		stopAnim();
		rl_top.setVisibility(View.GONE);
		img_close.setVisibility(View.GONE);
	}
	
	private void startAnim(){
		
		// The animation runs from the last recorded angle to that angle plus 360, so a restart
		// continues from where the rotation stopped. One turn takes 2000 ms, it repeats without
		// end, and the speed is linear.
		operatingAnim = ObjectAnimator.ofFloat(img_speaking, "rotation", animatedValue, 360+animatedValue);
		operatingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// 记录当前旋转角度，下次从这里继续转
				animatedValue = (float) valueAnimator.getAnimatedValue();
			}
		});
		operatingAnim.setDuration(2000);
		operatingAnim.setRepeatCount(ValueAnimator.INFINITE);
		operatingAnim.setInterpolator(new LinearInterpolator());  
		if(operatingAnim.isRunning() || operatingAnim.isStarted()){
			operatingAnim.cancel();
		}
		operatingAnim.start();
	}
	
	private void stopAnim(){
		if(operatingAnim != null && (operatingAnim.isRunning() || operatingAnim.isStarted())){
			operatingAnim.cancel();
			operatingAnim = null;
		}
	}

	/**
	 * Result codes used in this class are 0 (handler paths and timeout), -1 (no recording file), 1
	 * (status 10 or above) and 2 (send failure). Removing message 3 cancels any pending timeout
	 * before the dialog is dismissed.
	 */
	private void closeDg(int type){
		FloatWindowSmallView.FLOAT_SPEEK = false;
		BusProvider.getInstance().post(new VoiceTalkOverEvent(type));
		myHandler.removeMessages(3);
		dismissDg();
	}
	
	/**
	 * Dismisses the dialog without posting a VoiceTalkOverEvent, unlike closeDg.
	 */
	public void dismissDg(){
		stopAnim();
		closeProgressDg();
		if(isShowing()){
			dismiss();
		}
	}
	
	private void showProgressDg(){
		hideAnim();
		if (pg == null) {
			pg = new LoadingDialog(context);
		}
		pg.setCancelable(true);
		pg.enableBackPress();
		pg.show();
		// If nothing closes the dialog within 12 s, message 3 closes it with code 0.
		myHandler.sendEmptyMessageDelayed(3, 12000);
	}
	
	private void closeProgressDg(){
		if (pg != null && pg.isShowing()) {
			pg.dismiss();
			// The loading dialog reference is dropped, so the next showProgressDg creates a new
			// one.
			pg = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		myHandler.removeMessages(3);
	}
}
