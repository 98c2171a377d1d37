/*
 * Routes app-wide events to services, activities and the current screen, dispatched by the integer
 * code in each Message; the current screen is held in XWDataCenter.xwContext and shared state in
 * XWDataCenter.xwDC. Most codes become an Intent for XWServices, or an activity started with
 * FLAG_ACTIVITY_NEW_TASK from the application object. Received files (codes 5, 105, 205) and group
 * messages (code 17) arrive as delimited strings, are parsed, copied into per-account folders and
 * recorded as chat messages. Group messages are then saved on a worker thread under
 * XWDataCenter.iMessageLock. Codes 41 and 42 chain speech playback into a loop that reads news and
 * asks whether to go on, and codes 49 and 50 start and cancel a background poll that shows the
 * floating logo once the app stays out of the foreground.
 */
package talvevan.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.baidu.navi.sdk.NaviPara;
import com.zenvinex.act.ArtificialSelectAct;
import com.zenvinex.act.CustomServiceOrder;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;
import com.zenvinex.session.SessionPayOrder;
import com.zenvinex.util.MusicUtil;
import com.zenvinex.util.RobotUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import talvevan.android.act.BaseActivity;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.NavigatonBean;
import talvevan.android.bean.NewsBean;
import talvevan.android.bean.XWTextMessage;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.LoginResultEvent;
import talvevan.android.bus.event.PayEvent;
import talvevan.android.bus.event.PortraitUpdateEvent;
import talvevan.android.common.OperateUtil;
import talvevan.android.lbs.MLocation;
import talvevan.android.service.XWServices;
import talvevan.android.ui.BaseUI;
import talvevan.android.ui.HomeMapUI;
import talvevan.android.ui.SettingUI;
import talvevan.android.ui.UIManager;
import talvevan.android.ui.base.TransferUI;
import talvevan.android.util.ACache;
import talvevan.android.util.FileUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.MediaFile;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.ObjectIO;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

import ydx.android.R;

public class XWDataCenterHandler extends Handler {

	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so
	 * handleMessage runs on that thread, and the screen calls made from it depend on that.
	 */
	public XWDataCenterHandler() {
	}

	/**
	 * True while a poll thread from checkOutOfAPP is alive, so a repeated code 49 does not start a
	 * second thread; the thread clears it when it ends, and stopCheckOutAPP clears it too.
	 */
	private boolean bChecking = false;

	/**
	 * Loop condition of the poll thread; clearing it makes the loop exit at its next pass.
	 */
	private boolean bCheck = false;

	/**
	 * Polls left before giving up; 4 polls of 300 ms each wait about 1.2 s.
	 */
	private int checkCount = 4;

	/**
	 * Set only by stopCheckOutAPP, so a poll thread that has already left its loop does not
	 * schedule code 44.
	 */
	private boolean bStop = false;

	/**
	 * Posted by code 52 one second after the message arrives; bVoiceHangUp is cleared only if
	 * MainApplication.phone_state is 1 at that moment.
	 */
	private Runnable checkRingRunnable = new Runnable() {
		@Override
		public void run() {

			if (MainApplication.phone_state == 1) {
				MainApplication.getInstance().bVoiceHangUp = false;
			}

		}
	};

	/**
	 * msg.obj carries a String, a listener or a NaviPara depending on msg.what; codes not listed
	 * fall to default and are ignored.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case 44: // show the floating logo
			// The logo is shown only when PersistenceDataUtil.isFloatLogo allows it; checkOutOfAPP
			// schedules this code 2.4 s after the app stays out of the foreground.
			if (PersistenceDataUtil.isFloatLogo(MainApplication
					.getInstance())) {
				Intent intentServer = new Intent(
						MainApplication.getInstance(), XWServices.class);
				intentServer.setAction("navi_assist_show");
				MainApplication.getInstance().startService(intentServer);
			}
			break;
		case 441: // show the floating logo, forced
			// Same setting check as code 44; only the action string given to XWServices differs.
			if (PersistenceDataUtil.isFloatLogo(MainApplication
					.getInstance())) {
				Intent intentServer = new Intent(MainApplication.getInstance(),
						XWServices.class);
				intentServer.setAction("navi_assist_show_force");
				MainApplication.getInstance().startService(intentServer);
			}
			break;
		// Unlike codes 44 and 441, closing does not consult isFloatLogo.
		case 45: { // close the floating logo
			Log.e("XWDataCenterHandler", "RobotConstant.MSG_CLOSE_FLOATLOGO");
			Intent intentServer = new Intent(MainApplication.getInstance(),
					XWServices.class);
			intentServer.setAction("navi_assist_CLOSE");
			MainApplication.getInstance().startService(intentServer);
		}
			break;
		// The home map is opened first, then XWServices is started; the "login" action is set only
		// when the server is not connected, otherwise the service starts with no action. The
		// intent is kept in MainApplication.intentservice.
		case 46: { // leave login, open the home map and log in
			Intent intent = new Intent(MainApplication.getInstance(),
					HomeMapUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.getInstance().startActivity(intent);
			Intent loginServer = new Intent(MainApplication.getInstance(),
					XWServices.class);
			if (!XWDataCenter.isServConnect()) {
				loginServer.setAction("login");
			}
			MainApplication.getInstance().startService(loginServer);
			MainApplication.intentservice = loginServer;
		}
			break;
		case 47: { // start robot
			Intent intentStartH = new Intent(MainApplication.getInstance(),
					TransferUI.class);
			intentStartH.setAction("start_robot");
			intentStartH.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.getInstance().startActivity(intentStartH);
		}
			break;
		case 48: { // start speech
			Intent intentStart = new Intent(MainApplication.getInstance(),
					TransferUI.class);
			intentStart.setAction("start_speek");
			intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.getInstance().startActivity(intentStart);
		}
			break;
		case 49:
			checkOutOfAPP();
			break;
		case 50:
			stopCheckOutAPP();
			break;
		// Removing before posting keeps a single pending check, so several code 52 messages within
		// a second trigger one check, one second after the latest.
		case 52: // recheck the ring state after a second
			removeCallbacks(checkRingRunnable);
			postDelayed(checkRingRunnable, 1000L);
			break;
		case 53: {
			Intent intentServer = new Intent(MainApplication.getInstance(),
					XWServices.class);
			intentServer.setAction("show_call_window");
			MainApplication.getInstance().startService(intentServer);
		}
			break;
		case 54: {
			Intent intentServer = new Intent(MainApplication.getInstance(),
					XWServices.class);
			intentServer.setAction("close_call_window");
			MainApplication.getInstance().startService(intentServer);
		}
			break;
		case 29: // refuse call
			MainApplication.getInstance().RefuseCall();
			break;
		// Removes the notification when there is no screen, no data center or no login; otherwise
		// shows offline when iServerConnectStatus is 0 and online for any other value, then
		// applies a login timeout.
		case 19: // refresh the online notification
			if (XWDataCenter.xwContext != null && XWDataCenter.xwDC != null
					&& MainApplication.getInstance() != null) {
				if (XWDataCenter.xwDC.isLogin == false) {
					MainApplication.getInstance().deleteNotification();
					// This break also skips the timeout check below.
					break;
				}
				if (XWDataCenter.xwDC.iServerConnectStatus == 0) {
					MainApplication.getInstance().notificationOutline();
				} else {
					MainApplication.getInstance().notificationOnline();
					// Clearing the login start time once connected keeps the timeout below from
					// firing.
					XWDataCenter.lLastBeginLogin = 0l;
				}

				// A nonzero lLastBeginLogin means a login is still pending; for example, one begun
				// at time T and checked at T+25000 ms gives 25000 > 20000, so auto-login is
				// switched off, the data center is reset and LoginResultEvent(-1) is posted.
				if (XWDataCenter.lLastBeginLogin != 0) {
					if (System.currentTimeMillis()
							- XWDataCenter.lLastBeginLogin > 20000) {
						try {
							SharedPreferences settings = MainApplication
									.getInstance()
									.getSharedPreferences(
											XWDataCenter.PackageName,
											0);
							SharedPreferences.Editor editor = settings
									.edit();
							// apply() writes the flag asynchronously into the preferences named by
							// XWDataCenter.PackageName.
							editor.putString("DONOTAUTOLOGIN", "1");
							editor.apply();
						} catch (Exception ex) {
							try {
								ex.printStackTrace();
							} catch (Exception ex1) {
								ex1.printStackTrace();
							}
						}
						try {
							XWDataCenter.xwDC.reActive(0);
							XWDataCenter.xwDC.isLogin = false;
							BusProvider.getInstance().post(
									new LoginResultEvent(-1));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} else {
				MainApplication.getInstance().deleteNotification();
			}
			break;
		// The catch keeps an exception from location setup from leaving handleMessage, where it
		// would stop the looper thread.
		case 22:
			Log.v("", "XWDataCenter.xwMsgHandle GaoDe Position");
			try {
				MainApplication.getInstance().initGaoDePosition();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 24: // exit
			MainApplication.getInstance().onTerminate();
			break;
		case 25: // show a toast
			// msg.obj must be a String; a wrong type throws ClassCastException, which is caught
			// and logged.
			try {
				String strVoicePlay = (String) msg.obj;
				Toast toast = Toast.makeText(MainApplication.getInstance(),
						strVoicePlay, Toast.LENGTH_LONG);
				toast.show();
				break;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 13: // update version state
			// msg.obj holds the update type as text; type 1 shows the update dialog if the current
			// screen is a BaseUI, or else sets bNeedUpdateVersion for later, and any other type
			// shows a tip only on SettingUI.
			if (XWDataCenter.xwContext != null && msg.obj != null) {
				int type = Integer.valueOf(msg.obj.toString());
				Log.e("", "update type:" + type);
				if (type == 1) {
					if (XWDataCenter.xwContext instanceof BaseUI) {
						((BaseUI) XWDataCenter.xwContext).showUpdateVersion();
					} else {
						XWDataCenter.xwDC.bNeedUpdateVersion = true;
					}
				} else if (type == 2) {
					if (XWDataCenter.xwContext instanceof SettingUI) {
						((BaseUI) XWDataCenter.xwContext).showToastTips("");
					}
				} else {
					if (XWDataCenter.xwContext instanceof SettingUI) {
						((BaseUI) XWDataCenter.xwContext).showToastTips("");
					}
				}
			}

			break;
		case 14:
			if (XWDataCenter.xwContext != null
					&& XWDataCenter.xwContext instanceof BaseUI) {
				((BaseUI) XWDataCenter.xwContext).getSystemMessageAlert();
			}
			break;
		case 15: // text message
			// The message is dropped when no screen is current, even if textmsg is present.
			if (XWDataCenter.xwContext != null) {
				XWTextMessage textmsg = (XWTextMessage) msg.obj;
				if (textmsg != null) {
					XWDataCenter.xwDC.hasReceiveMessage(textmsg.type,
							textmsg.senderID, textmsg.content, textmsg.btime);
				}
			}
			break;
		case 1: { // incoming call
			// Square_Const is the code posted to FriendCall's own handler, not to this one.
			int Square_Const = 2;
			// If the call screen is already showing, its number field is filled with the caller's
			// name and the cursor is moved to the end; otherwise FriendCall is launched with that
			// name and tag "3".
			if (XWDataCenter.xwContext != null
					&& XWDataCenter.xwContext instanceof FriendCall) {
				((FriendCall) XWDataCenter.xwContext).numCall
						.setText(XWDataCenter.xwDC.calling_loginName);
				((FriendCall) XWDataCenter.xwContext).numCall
						.setSelection(XWDataCenter.xwDC.calling_loginName
								.length());
				Message msg1 = ((FriendCall) XWDataCenter.xwContext).mHandler
						.obtainMessage(
								Square_Const,
								XWDataCenter.xwContext
										.getResources()
										.getString(
												R.string.alert_status_incoming));
				((FriendCall) XWDataCenter.xwContext).mHandler
						.sendMessage(msg1);
			} else {
				Intent intent = new Intent(MainApplication.getInstance(),
						FriendCall.class);
				intent.putExtra("phone_number",
						XWDataCenter.xwDC.calling_loginName);
				intent.putExtra("tag", "3");// Incoming Call
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getInstance().startActivity(intent);
			}
		}
			break;
		case 2:
			if (XWDataCenter.xwContext != null
					&& XWDataCenter.xwContext instanceof FriendCall) {
				((FriendCall) XWDataCenter.xwContext).callStatus
						.setText(XWDataCenter.xwContext.getResources()
								.getString(R.string.alert_status_free));
			}
			break;
		case 3: // hang up
			// The hang-up goes to whichever call screen is current, and to the data center when
			// neither is; netPhoneTime is reset in every branch.
			if (XWDataCenter.xwContext instanceof FriendCall) {
				((FriendCall) XWDataCenter.xwContext).phoneDown();
			} else if (XWDataCenter.xwContext instanceof FriendVideoDisplay) {
				((FriendVideoDisplay) XWDataCenter.xwContext).stopVideo();
			} else {
				XWDataCenter.xwDC.hangupNetPhone();
			}
			XWDataCenter.xwDC.netPhoneTime = 0L;
			break;
		case 4:
			XWDataCenter.xwDC.startXWAudio();
			break;
		case 5:
		case 105:
		// msg.obj has the form sender\rpath\rtime; for example "u1\r/tmp/a.amr\rT" gives sender
		// u1, path /tmp/a.amr and time T. A string with fewer than two \r characters is ignored.
		case 205: { // received file, retried while the sender is unknown
			try {
				if (msg.obj != null) {
					int iPos1 = ((String) msg.obj).indexOf("\r", 0);
					if (iPos1 >= 0) {
						int iPos2 = ((String) msg.obj).indexOf("\r",
								iPos1 + 1);
						if (iPos2 >= 0) {
							String sFromUser = ((String) msg.obj).substring(0,
									iPos1);
							String sFilePath = ((String) msg.obj).substring(
									iPos1 + 1, iPos2);
							String sDateTime = ((String) msg.obj).substring(
									iPos2 + 1, ((String) msg.obj).length());
							Log.v("", "" + sFromUser + " " + sFilePath + " "
									+ sDateTime);
							FriendNodeInfo fni = XWDataCenter.xwDC
									.getFNINfoFromLoginName(sFromUser);
							// When the sender is not yet known, the same text is posted again as
							// code+100 after 20 s and a temporary talk is requested with that
							// sender. Code 5 becomes 105 and then 205, and 205 is re-posted as
							// 305, which reaches default, so an unknown sender's file is tried at
							// 0, 20 and 40 s and then left.
							if (fni == null && msg.what <= 205) {
								Message resend = obtainMessage(msg.what + 100,
										msg.obj);
								sendMessageDelayed(resend, 20000);
								Log.v("", "getFNINfoFromLoginName:" + sFromUser
										+ " not found!");
								XWDataCenter.xwDC.XWRequestTempTalk(
										(PersistenceDataUtil.getCurAccount() + "")
												.getBytes(), 0,
										(sFromUser + "").getBytes(), 0);
								break;
							}
							// Judge the file suffix
							if (sFilePath.lastIndexOf("/") != -1) {
								String fileName = sFilePath
										.substring(sFilePath.lastIndexOf("/") + 1,
												sFilePath.length());

								String sExt = "";
								// The extension is taken only when the dot is not the first
								// character, so ".amr" gives an empty extension and is handled as
								// voice.
								if (fileName.lastIndexOf(".") > 0)
									sExt = fileName.substring(
											fileName.lastIndexOf(".") + 1,
											fileName.length());
								// Voice files go to voice/<cid>/<absolute hash of the source path>
								// with no extension, so the same source path always maps to the
								// same target, and the source is deleted only if the copy does not
								// throw.
								if ("".compareToIgnoreCase(sExt) == 0 || "amr".equalsIgnoreCase(sExt)) {
									Log.v("", "XWPlayWeiXinAudioFile:"
											+ sFilePath);
									Log.v("", "hasReceiveMessage 1:"
											+ sFromUser);
									String targetpath = UriConfig.getSavePath()
											+ "/voice/" + XWDataCenter.xwDC.cid
											+ "/"
											+ Math.abs(Util.getSafeHashCode(sFilePath))
											+ "";
									Log.e("", "targetpath:" + targetpath);
									XWDataCenter.xwDC
											.hasReceiveMessage(
													0,
													fni.getId(),
													XWCodeTrans
															.doTrans(
																	"(:voice)" + targetpath)
															.getBytes("GBK"),
													sDateTime.getBytes());

									try {
										File srcFile = new File(sFilePath);
										Util.copyFile(srcFile, targetpath);
										if (srcFile.delete())
											Log.e("", "file down");
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else if ("xwn".compareToIgnoreCase(sExt) == 0) {
									int iFromTerminalType = XWDataCenter.xwDC
											.XWGetTerminalType((sFromUser + "")
													.getBytes());
									// xwn files are acted on only when the sender's terminal type
									// is 21; for other senders nothing happens and the file stays
									// where it is.
									if (iFromTerminalType == 21) {
										Log.v("", "Got xwn file:" + sFilePath);
										String str = FileUtil
												.ReadTxtFile(sFilePath);
										Log.v("", "Got xwn fileContent:" + str);
										Intent nextPage = new Intent();
										nextPage.setClass(
												MainApplication.getInstance(),
												ArtificialSelectAct.class);
										nextPage.putExtra("FilePath", str);
										nextPage.putExtra("FromUser",
												sFromUser);
										nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MainApplication.getInstance()
												.startActivity(nextPage);

									}
								} else if ("XWC".compareToIgnoreCase(sExt) == 0) {
									int iFromTerminalType = XWDataCenter.xwDC
											.XWGetTerminalType((sFromUser + "")
													.getBytes());
									// XWC files, also accepted only from terminal type 21, open
									// CustomServiceOrder with the file text under "MSG" and the
									// sender under "FromUser".
									if (iFromTerminalType == 21) {
										Log.v("", "Got XWC file:" + sFilePath);
										String str = FileUtil
												.ReadTxtFile(sFilePath);
										Log.v("", "Got XWC fileContent:" + str);
										Intent nextPage = new Intent();
										Bundle bundlenew = new Bundle();
										bundlenew.putString("MSG", str);
										bundlenew.putString("FromUser",
												sFromUser);
										nextPage.putExtras(bundlenew);
										nextPage.setClass(
												MainApplication.getInstance(),
												CustomServiceOrder.class);
										nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MainApplication.getInstance()
												.startActivity(nextPage);
									}
								} else {
									// Other files are saved as
									// file/<cid>/<sender>_<timestamp>_<hash>.<ext>, and the sender
									// and extension come from the message text.
									String fileFolder = UriConfig.getSavePath()
											+ "/file/"
											+ XWDataCenter.xwDC.cid;
									String sdcardPath = fileFolder
											+ "/"
											+ sFromUser
											+ "_"
											+ new SimpleDateFormat(
													"yyyy-MM-dd_HH-mm-ss")
													.format(new Date()) + "_"
											+ Math.abs(Util.getSafeHashCode(sFilePath)) + "."
											+ sExt;
									// A sender such as "../x" would resolve outside fileFolder;
									// such a file is not copied or recorded, and the source is
									// left in place.
									if (!isInsideFolder(new File(fileFolder),
											new File(sdcardPath))) {
										Log.e("", "file path outside save folder:"
												+ sdcardPath);
										break;
									}
									long fSize = Util.copyFile(new File(
													sFilePath), sdcardPath);
									Log.e("", "copyfile size:" + fSize + ",save:"
											+ sdcardPath);
									// Image extensions are recorded with the "(:image)" tag and
									// others with "(:file)"; the text passes through
									// XWCodeTrans.doTrans and is sent as GBK bytes.
									if ("jpg".compareToIgnoreCase(sExt) == 0
											|| "bmp"
													.compareToIgnoreCase(sExt) == 0
											|| "png"
													.compareToIgnoreCase(sExt) == 0
											|| "gif".compareToIgnoreCase(sExt) == 0) {
										XWDataCenter.xwDC.hasReceiveMessage(
												0,
												fni.getId(),
												XWCodeTrans
														.doTrans(
																"(:image)" + sdcardPath)
														.getBytes("GBK"),
												sDateTime.getBytes());
									} else {
										XWDataCenter.xwDC.hasReceiveMessage(
												0,
												fni.getId(),
												XWCodeTrans
														.doTrans("(:file)" + sdcardPath)
														.getBytes("GBK"),
												sDateTime.getBytes());
									}
									try {
										new File(sFilePath).delete();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			break;
		case 17: { // group message
			if (XWDataCenter.xwContext != null) {
				try {
					String sData = (String) msg.obj;
					if (sData != null) {
						Log.v("", "Got group msg:" + sData);
						int idx1 = 0;
						int idx2 = 0;
						idx2 = sData.indexOf("\\", idx1);
						if (idx2 >= 0) {
							idx1 = idx2 + 1;
							idx2 = sData.indexOf("\\", idx1);
							if (idx2 >= 0) {
								String sMsgType = sData.substring(idx1, idx2);
								idx1 = idx2 + 1;
								idx2 = sData.indexOf("\\", idx1);
								if (idx2 >= 0) {
									String sGroup = sData.substring(idx1, idx2);
									idx1 = idx2 + 1;
									idx2 = sData.indexOf("\\", idx1);
									if (idx2 >= 0) {
										String sFromUser = sData.substring(idx1,
												idx2);
										String sFromUserSignName = "";
										// The sign name runs from after "(" up to, but not
										// including, the last character of the field.
										idx1 = sFromUser.indexOf("(");
										if (idx1 >= 0) {
											sFromUserSignName = sFromUser
													.substring(idx1 + 1,
															sFromUser.length() - 1);
											sFromUser = sFromUser.substring(0,
													idx1);
										}
										String sFile = "";
										String sText = "";
										double fLon = 0, fLat = 0;
										idx1 = idx2 + 1;
										idx2 = sData.indexOf("\\", idx1);
										if (idx2 >= 0) {
											String sCordinate = sData.substring(
													idx1, idx2);
											int idx3 = sCordinate.indexOf(",");
											// Without a comma in the coordinate field the rest of
											// the message is never parsed, so it is dropped; a
											// number that fails to parse leaves 0 for both
											// coordinates.
											if (idx3 >= 0) {
												try {
													fLon = Double
															.valueOf(sCordinate
																	.substring(0,
																			idx3));
													fLat = Double
															.valueOf(sCordinate
																	.substring(idx3 + 1));
												} catch (Exception ex1) {
												}
												idx1 = idx2 + 1;
												idx2 = sData.indexOf("\\", idx1);
												Date senddt;
												if (idx2 >= 0) {
													try {
														SimpleDateFormat df = new SimpleDateFormat("");
														senddt = df
																.parse(sData
																		.substring(
																				idx1,
																				idx2));
													} catch (Exception ex1) {
														// When the time field cannot be parsed, the receive
														// time is used.
														senddt = new Date(
																System.currentTimeMillis());
													}
													idx1 = idx2 + 1;
													// Only type "1" makes the payload a file URL; any
													// other type makes it text.
													if (sMsgType
															.equalsIgnoreCase("1"))
														sFile = sData
																.substring(idx1);
													else
														sText = sData
																.substring(idx1);
													Log.v("", "Got group msg from "
															+ sFromUser + ","
															+ sMsgType + "," + sText
															+ "," + sFile + ","
															+ "," + sGroup);
													if (sGroup.startsWith("")) {
														sGroup = sGroup.substring("".length());
														if (sText.startsWith("")) {
															sText = sText.substring(
																			"".length());
														}
													}

													// File messages are re-typed by name: .xwx or audio
													// files become "3", jpg/bmp/png/gif become "2", and
													// the rest stay "1"; "/f.png" becomes "2".
													if (sMsgType.equalsIgnoreCase("1")
															&& sFile != null
															&& sFile.length() > 0) {
														String slowerfilename = sFile
																.toLowerCase();
														if (slowerfilename
																.endsWith(".xwx")
																|| MediaFile
																		.isAudioFileType(sFile))
															sMsgType = "3";
														else if (slowerfilename
																.endsWith("jpg")
																|| slowerfilename
																		.endsWith("bmp")
																|| slowerfilename
																		.endsWith("png")
																|| slowerfilename
																		.endsWith("gif"))
															sMsgType = "2";
														else
															sMsgType = "1";
													}
													// Text marked "wxpay_pref" is not stored as chat:
													// the marker is removed, the rest is added to the
													// SessionPayOrder cached under "wxpay_no", a
													// PayEvent is posted and handleMessage returns.
													if(sText != null && sText.trim().startsWith("wxpay_pref")){
														sText= sText.trim().replace("wxpay_pref", "");
														ACache cache = ACache.get(MainApplication.getInstance());
														SessionPayOrder session = (SessionPayOrder) cache.getAsObject("wxpay_no");
														if(session == null){
															session = new SessionPayOrder();
														}
														
														session.addChat(sText);
														cache.put("wxpay_no",session);
														BusProvider.getInstance().post(new PayEvent(sText));
														return;
													}
													final ChatInfo chatInfo = new ChatInfo();
													chatInfo.setId(sFromUser);
													chatInfo.setSignName(sFromUserSignName);
													chatInfo.setType(sMsgType);
													chatInfo.setContent(sText);
													chatInfo.setUrl(sFile);
													chatInfo.setLon(fLon);
													chatInfo.setLat(fLat);
													chatInfo.setTime(senddt.getTime());
													chatInfo.setTimeStr(new SimpleDateFormat(
																	"yyyy-MM-dd HH:mm:ss")
																	.format(senddt));
													chatInfo.setGroupName(sGroup);
													// The download and file I/O run on a new thread so
													// that the looper thread is not blocked.
													new Thread() {
														public void run() {
															try {
																SessionInfo sessionInfo = null;
																if (chatInfo
																		.getUrl() != null
																		&& chatInfo
																				.getUrl()
																				.length() > 0) {
																	String url = chatInfo
																			.getUrl();

																	if (url == null
																			|| url.length() == 0) {
																		return;
																	}
																	// ext keeps the dot, for example ".png". The saved
																	// name is the absolute hash of the URL, so a file
																	// already on disk is not downloaded again.
																	int ipos = url
																			.lastIndexOf(".");
																	String ext = "";
																	if (ipos > 0)
																		ext = url
																				.substring(ipos);
																	String savePath;
																	if (chatInfo
																			.getType()
																			.equalsIgnoreCase(
																					"3")) {
																		savePath = UriConfig
																				.getSavePath()
																				+ "/voice/"
																				+ XWDataCenter.xwDC.cid
																				+ "/"
																				+ Math.abs(Util.getSafeHashCode(chatInfo
																								.getUrl()))
																				+ ext;
																	} else if (chatInfo
																			.getType()
																			.equalsIgnoreCase(
																					"2")) {
																		savePath = UriConfig
																				.getImageSavePath()
																				+ "/"
																				+ Math.abs(Util.getSafeHashCode(chatInfo
																								.getUrl()))
																				+ ext;
																	} else {
																		savePath = UriConfig
																				.getImageSavePath()
																				+ "/"
																				+ Math.abs(Util.getSafeHashCode(chatInfo
																								.getUrl()))
																				+ ext;
																	}

																	if (!new File(
																			savePath)
																			.exists()) {
																		ImageUtils.downFile(
																				MainApplication
																						.getInstance(),
																				chatInfo.getUrl(),
																				savePath,
																				new Http());
																	}
																	chatInfo.sSavePath = savePath;
																	chatInfo.sExt = ext;
																}
																// Every thread that saves a group message locks
																// iMessageLock, so reading, changing and writing
																// sessionInfo.dat happen as one step.
																synchronized (XWDataCenter.iMessageLock) {
																	try {
																		try {
																			sessionInfo = (SessionInfo) ObjectIO
																					.readObject(MainApplication
																							.getInstance()
																							.getFilesDir()
																							.toString()
																							+ "/"
																							+ "sessionInfo.dat");
																		} catch (Exception ex) {
																			ex.printStackTrace();
																		}

																		// A missing or unreadable file starts a new session.
																		if (sessionInfo == null) {
																			sessionInfo = new SessionInfo(
																					"",
																					1);
																		}

																		sessionInfo.chats
																				.add(chatInfo);
																		// The history is capped at 1000 entries by removing
																		// the oldest; at 1001, index 0 is removed once.
																		while (sessionInfo.chats
																				.size() > 1000)
																			sessionInfo.chats
																					.remove(0);
																		try {
																			ObjectIO.saveObject(
																					sessionInfo,
																					MainApplication
																							.getInstance()
																							.getFilesDir()
																							.toString()
																							+ "/"
																							+ "sessionInfo.dat");
																		} catch (Exception ex) {

																		}

																		// The chat is added to MessageBoardAct.msgs only
																		// after the save attempt, then XWServices is started
																		// with DO_CHECK.
																		MessageBoardAct.msgs
																				.add(chatInfo);
																		Intent intentservice = new Intent(
																				MainApplication
																						.getInstance(),
																				XWServices.class);
																		intentservice
																				.setAction("DO_CHECK");
																		MainApplication
																				.getInstance()
																				.startService(
																						intentservice);
																	} catch (Exception ex1) {

																	}
																	// This sits outside the inner try, so the refresh
																	// flag is set even when the save or the service
																	// start throws.
																	MessageBoardAct.bNeedRefreshUI = true;
																}
															} catch (Exception ex) {
																ex.printStackTrace();
															}
														}
													}.start();
												}
											}
										}
									}
								}
							}

						}
					}
				} catch (Exception ex) {
				}
			}
		}
			break;
		case 34: // start location
			MainApplication.getInstance().InitGPS();
			break;
		case 35: // stop location
			MainApplication.getInstance().stopGPS();
			break;
		// The location is added to two histories, the navigation bean and the orbit list; a
		// failure in the first does not stop the second.
		case 21: { // save the current position to the track history
			MLocation mLocation = PersistenceDataUtil
					.getLocation(MainApplication.getInstance());
			if (mLocation != null) {
				try {
					if (XWDataCenter.xwDC != null && XWDataCenter.xwDC.isLogin) {
						
					}
					try {
						NavigatonBean bean = PersistenceDataUtil
								.getNavigation(MainApplication.getInstance());
						if (bean != null) {
							// The list is trimmed before the add, so it can hold 501 entries
							// afterwards; the orbit list below is trimmed after the add and stays
							// at 500.
							while (bean.getLocation().size() > 500)
								bean.getLocation().remove(0);
							bean.getLocation().add(mLocation);
							PersistenceDataUtil.setNavigation(bean);
						}
					} catch (Exception ex) {

					}
					ArrayList<MLocation> orbit = PersistenceDataUtil
							.getOrbitLocation(XWDataCenter.xwContext);
					orbit.add(mLocation);
					while (orbit.size() > 500)
						orbit.remove(0);
					PersistenceDataUtil.setOrbitLocation(orbit);
				} catch (Exception ex) {

				}
			}
		}
			break;
		case 10:
			XWDataCenter.xwDC.reActive(1);
			break;
		case 11:
			XWDataCenter.xwDC.reActive(0);
			break;

		// Starts the home launcher, which sends the app to the background; this happens only when
		// a screen is current.
		case 23: // bring up the home screen
			if (XWDataCenter.xwContext != null) {
				Log.v("", "Reactive app ui...");
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				XWDataCenter.xwContext.startActivity(startMain);
			}
			break;
		case 26:
			try {
				SpeekStateListener listner = (SpeekStateListener) msg.obj;
				if (listner != null) {
					// Reports to the listener that speech ended with no error.
					listner.stop(false);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 27:
			try {
				SpeechRecogUtil.RecogListener listner = (SpeechRecogUtil.RecogListener) msg.obj;
				if (listner != null) {
					// Hands the recogniser's current listData to the listener as its result.
					listner.stop(SpeechRecogUtil.getInstance(
							MainApplication.getInstance()).listData);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 28: // start navigation
			try {
				NaviPara para = (NaviPara) msg.obj;
				if (para != null) {
					// Navigation starts from the position and address kept in XWDataCenter and
					// goes to the end point and name in NaviPara, then code 30 is posted to
					// XWDataCenter.XWMsghandle.
					BNDemoMainActivity.launchNavigator2(
							XWDataCenter.dLatitude, XWDataCenter.dLongitude,
							XWDataCenter.sAdderss, para.endPoint.latitude,
							para.endPoint.longitude, para.endName);

					XWDataCenter.XWMsghandle
							.sendEmptyMessage(30);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 41: // read the next news item
			// Runs only while BaseActivity.bIsLightShowing is set. Each pass removes the head of
			// the shared NewsList, so a list of 3 items lasts three rounds, after which the empty
			// list posts command -1.
			if (BaseActivity.bIsLightShowing) {
				RobotUtil.postCommand(3);
				List<NewsBean> NewsList = LocalAnalyzeUtil.NewsList;
				if (NewsList != null && NewsList.size() > 0) {
					NewsBean bean = NewsList.remove(0);
					if (bean != null) {
						StringBuffer strBuf = new StringBuffer();
						if (bean.getTitle() != null) {
							strBuf.append(bean.getTitle() + "");
						}
						if (bean.getDesc() != null) {
							strBuf.append(bean.getDesc());
						}

						SpeekUtil.getInstance(MainApplication.getInstance())
								.play(strBuf.toString(),
										new SpeekStateListener() {

											@Override
											public void stop(boolean isError) {

												if (isError) {
													RobotUtil
															.postCommand(-1);
												} else {
													// After playback ends without error, code 42 follows
													// 500 ms later to ask whether to continue.
													XWDataCenterHandler.this
															.sendEmptyMessageDelayed(
																	42,
																	500);

												}
											}

											@Override
											public void start() {
												RobotUtil
														.postCommand(1);
											}
										});
					} else {
						RobotUtil
								.postCommand(-1);
					}
				} else {
					RobotUtil.postCommand(-1);
				}
			}
			break;
		case 42: // ask whether to go on with the news
			// Once the question has been spoken, recognition starts and its results go to
			// SemanticsUtil.handleRecog, which decides what happens next.
			SpeekUtil.getInstance(MainApplication.getInstance()).play("您是否继续听新闻?",
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							RobotUtil
									.postCommand(2);
							SpeechRecogUtil.getInstance(
									MainApplication.getInstance()).recog(
									new SpeechRecogUtil.RecogListener() {

										@Override
										public void stop(ArrayList<String> datas) {
											SemanticsUtil.handleRecog(datas);
										}
									});
						}

						@Override
						public void start() {
							RobotUtil
									.postCommand(1);
						}
					});

			break;
		case 43: // play music
			MusicUtil.play(MainApplication.getInstance());
			RobotUtil.postCommand(-1);
			break;
		case 40: // stop music
			MusicUtil.stop(MainApplication.getInstance());
			RobotUtil.postCommand(-1);
			break;
		case 39:
			try {
				SpeekUtil.getInstance(MainApplication.getInstance())
						.reportResult_do();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 38: // navigation voice prompt
			try {
				// Each branch that handles the text breaks out of the switch; text that reaches
				// the end is spoken unchanged.
				if(msg.obj != null){
					String text = msg.obj.toString();
					if (text != null && text.contains("") && BNDemoMainActivity.isNaviRunning == false) {
						BNDemoMainActivity.stopBaiDuNavi();
						OperateUtil.NaviVoicePlay("");
						break;
					}
					if(text != null && text.contains("")){
						int index = text.indexOf("");
						if(index >= 0){
							MainApplication.getInstance().setStrRouteInfo(text.substring(index));
							Log.e("", "info"+text.substring(index));
							break;
						}
					}
					if(text != null && text.contains("")){
						String info = MainApplication.getInstance().getStrRountInfo();
						if(info != null && info.length() > 0){
							OperateUtil.NaviVoicePlay(text+info);
							MainApplication.getInstance().setStrRouteInfo(null);
							break;
						}
					}
					OperateUtil.NaviVoicePlay(text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case 31:
			Log.e("", "下载头像列表");
			// This handler is passed to the task together with the shared headBeanMap and the
			// request text from msg.obj.
			NetTaskUtil.getHeadBeanTask(this, XWDataCenter.headBeanMap,(String) msg.obj);
			break;
		case 32:
			Log.e("", "下载头像列表完成 ");
			if (XWDataCenter.xwContext != null && XWDataCenter.xwContext instanceof FriendLogin) {
				if(XWDataCenter.xwContext instanceof FriendLogin)
				{
					// ask the login screen to refresh
					((FriendLogin) XWDataCenter.xwContext).mHandler.sendEmptyMessage(18);
					break;
				}
				BusProvider.getInstance().post(new PortraitUpdateEvent());
			}
			break;
		
		case 33:
			// Only logs the class of the current screen when msg.obj is present.
			if (msg.obj != null && XWDataCenter.xwContext != null) {
				Log.e("XWDataCenter", "XWDataCenter.xwContext:" + XWDataCenter.xwContext.getClass().getSimpleName());
			}
			break;
		case 36:
			try {
				if(XWDataCenter.xwContext instanceof MessageBoardAct){
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts at most one poll thread. It polls up to 4 times, 300 ms apart, and ends early once
	 * UIManager.isFront() is true; if the app is still in the background and no stop came, code 44
	 * is replaced with one delayed 2400 ms. Staying in the background shows the logo about 1.2 s +
	 * 2.4 s = 3.6 s after code 49.
	 */
	private void checkOutOfAPP() {
		if (!bChecking) {
			bChecking = true;
			bCheck = true;
			checkCount = 4;
			bStop = false;
			new Thread() {
				public void run() {
					try {
						while (true) {
							if (bCheck == false)
								break;
							if (checkCount <= 0) {
								bCheck = false;
								break;
							}
							Thread.sleep(300);
							if (UIManager.isFront()) {
								bCheck = false;
								break;
							}
							checkCount--;
						}
						// still in the background: show the floating logo
						if (bStop == false && UIManager.isFront() == false) {
							XWDataCenter.XWMsghandle
									.removeMessages(44);
							XWDataCenter.XWMsghandle
									.sendEmptyMessageDelayed(44,
											2400l);
						}
						bChecking = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Canonical paths resolve "..", and on most systems symbolic links, before comparing. Adding
	 * the separator stops folder /a/file/1 from accepting /a/file/12/x; the IOException is caught
	 * by the caller's outer catch.
	 */
	private static boolean isInsideFolder(File folder, File target)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Clearing bChecking lets a new code 49 start a fresh thread while the old one is still
	 * sleeping; the old thread exits at its next pass, and bStop and removeMessages keep code 44
	 * from showing the logo.
	 */
	private void stopCheckOutAPP() {
		bChecking = false;
		bCheck = false;
		bStop = true;
		XWDataCenter.XWMsghandle
				.removeMessages(44);
	}

}
