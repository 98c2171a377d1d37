/*
 * Accessibility service that reads messages from the com.tencent.mm package aloud. On a
 * notification event it gathers the event text and pulls lines from the Notification through
 * getText. It splits the first line into sender and message type. In voice-on driving mode it then
 * speaks a question and listens for the reply. An accepted reply speaks the message, sets
 * XWAlarmer.lNeedReactive and fires the notification's content intent. Click events from that
 * package are spoken directly in driving mode, and isAccessibilityEnabled reports whether this
 * service is switched on in system settings.
 */
package com.zenvinex.receiver;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import talvevan.android.XWAlarmer;
import talvevan.android.act.MainApplication;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;

@SuppressLint("NewApi")
public class NotificationMonitor extends AccessibilityService {

	static final String ACCESSIBILITY_SERVICE_NAME = "ydx.android/com.zenvinex.receiver.NotificationMonitor";
	static final String LOGTAG = "XIM";

	/**
	 * Returns true only when the global accessibility switch equals 1 and the colon-separated list
	 * of enabled services contains ACCESSIBILITY_SERVICE_NAME, compared ignoring case. A missing
	 * setting counts as 0 and gives false.
	 */
	public static boolean isAccessibilityEnabled() {
		int accessibilityEnabled = 0;

		boolean accessibilityFound = false;
		try {
			accessibilityEnabled = Settings.Secure.getInt(MainApplication
					.getInstance().getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
			Log.d(LOGTAG, "ACCESSIBILITY: " + accessibilityEnabled);
		} catch (Settings.SettingNotFoundException e) {
			Log.d(LOGTAG,
					"Error finding setting, default accessibility to not found: "
							+ e.getMessage());
		}
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
				':');

		if (accessibilityEnabled == 1) {
			Log.d(LOGTAG, "***ACCESSIBILIY IS ENABLED***: ");
			String settingValue = Settings.Secure.getString(MainApplication
					.getInstance().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			Log.d(LOGTAG, "Setting: " + settingValue);
			if (settingValue != null) {
				TextUtils.SimpleStringSplitter splitter = mStringColonSplitter;
				splitter.setString(settingValue);
				// For example, the value
				// "a/b:ydx.android/com.zenvinex.receiver.NotificationMonitor" matches on its
				// second entry.
				while (splitter.hasNext()) {
					String accessabilityService = splitter.next();
					Log.d(LOGTAG, "Setting: " + accessabilityService);
					if (accessabilityService
							.equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
						Log.d(LOGTAG,
								"We've found the correct setting - accessibility is switched on!");
						return true;
					}
				}
			}

			Log.d(LOGTAG, "***END***");
		} else {
			Log.d(LOGTAG, "***ACCESSIBILIY IS DISABLED***");
		}

		return accessibilityFound;
	}

	/**
	 * Uses the title and body from extras when a title exists; otherwise it pulls text from the
	 * contentView actions by reflection. Returns null when there is neither a title nor a
	 * contentView. On a reflection error it logs the error and returns whatever lines were already
	 * collected.
	 */
	public static List<String> getText(Notification macthNotification) {
		RemoteViews views = macthNotification.contentView;
		List text = null;
		CharSequence title = macthNotification.extras == null ? null
				: macthNotification.extras.getCharSequence(Notification.EXTRA_TITLE);
		if (title != null) {// 新系统的 RemoteViews 读不出 setText，标题和正文在 extras 里
			text = new ArrayList<String>();
			text.add(title.toString().trim());
			CharSequence body = macthNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (body != null)
				text.add(body.toString().trim());
		} else if (views == null) {
			Log.v(LOGTAG, "getText null");
		} else {
			text = new ArrayList<String>();
			try {
				// Reads the private action list of RemoteViews and writes each action back to a
				// Parcel to recover the method name and the argument it carries.
				Field field = views.getClass().getDeclaredField("mActions");
				field.setAccessible(true);
				@SuppressWarnings("unchecked")
				ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field
						.get(views);
				for (Parcelable p : actions) {
					Parcel parcel = Parcel.obtain();
					p.writeToParcel(parcel, 0);
					parcel.setDataPosition(0);
					// Only actions whose leading parcel int is 2 are read. The next int is skipped
					// before the method name string.
					if (2 == parcel.readInt()) {
						parcel.readInt();
						final String methodName = parcel.readString();
						if (null == methodName) {
							continue;
						}

						else if (methodName.equals("setText")) {
							// An int comes before the value and is skipped; the CharSequence is
							// then read with the platform creator and trimmed.
							parcel.readInt();
							String t = TextUtils.CHAR_SEQUENCE_CREATOR
									.createFromParcel(parcel).toString()
									.trim();
							text.add(t);
							Log.v(LOGTAG, "getText setText" + t);
						} else if (methodName.equals("setTime")) {
							parcel.readInt();
							// The setTime argument is a millisecond timestamp. It is formatted as
							// AM/PM marker, hour and minutes, and prefixed with a send-time label.
							SimpleDateFormat format = new SimpleDateFormat(
									" a h点mm分");
							String t = format.format(new Date(parcel.readLong()));
							text.add("发送时间" + ":" + t);
							Log.v(LOGTAG, "getText setTime" + t);
						} else {
							try {
								Log.v(LOGTAG, "getText " + methodName + " :");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						parcel.recycle();
					}
				}
			} catch (Exception e) {
				Log.e("NotificationClassifier", e.toString());
			}
		}
		return text;
	}

	@Override
	@SuppressLint("NewApi")
	public void onAccessibilityEvent(AccessibilityEvent event) {

		Log.v(LOGTAG, "onAccessibilityEvent");
		try {

			// Type 64 is the notification state change, as the log line says.
			if (event.getEventType() == 64) {
				Log.v(LOGTAG,
						"onAccessibilityEvent == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED");

				List<CharSequence> notificationList = event.getText();
				String sNotificationText = "";
				// Non-empty event texts are joined, each followed by a full stop and CRLF. This
				// string is the fallback content when the sender cannot be parsed.
				for (int j = 0; j < notificationList.size(); j++) {
					Log.v(LOGTAG, "notification " + j + " "
							+ notificationList.get(j));
					if (notificationList.get(j) != null
							&& notificationList.get(j).length() > 0)
						sNotificationText += notificationList.get(j) + "。"
								+ "\r\n";
				}
				Log.v(LOGTAG, "来自包:" + event.getPackageName());
				final String packagename = event.getPackageName().toString();
				Notification notification = (Notification) event
						.getParcelableData();

				if (null != notification) {
					Log.v(LOGTAG, "notification notification.number: "
							+ notification.number);

					List<String> sMsgs = getText((Notification) notification);

					if ("com.tencent.mm"
							.equalsIgnoreCase(packagename)
							&& null != sMsgs && sMsgs.size() > 0) {
						
						int j = 0;
						String sToSpeak = "";
						String sFrom = "";
						String sMsgType = "";
						boolean canRead = true;
						// Every extracted line is queued for speech, title first, each ended the
						// same way as the event text.
						for (j = 0; j < sMsgs.size(); j++) {

							sToSpeak += sMsgs.get(j) + "。" + "\r\n";

						}
						int hehe = 0;
						// The first line is split at "发来". For "X发来语音" the sender is "X" and the
						// type is "语音". Without that marker, the whole line is the sender and the
						// content counts as unreadable.
						hehe = sMsgs.get(0).indexOf("发来");
						if (hehe >= 0) {
							sFrom = sMsgs.get(0).substring(0, hehe);
							sMsgType = sMsgs.get(0).substring(
									hehe + "发来".length());
						} else {
							sFrom = sMsgs.get(0);
							canRead = false;
						}

						// When the sender could not be parsed and the event carried text, the
						// event text replaces the joined lines.
						if (canRead == false
								&& sNotificationText
										.length() > 0
						) {
							sToSpeak = sNotificationText;

						}

						boolean bIsVoice = false;
						// The voice and image types (语音, 图片) add a notice saying the message
						// screen will be opened instead.
						if (sMsgType.contains("语音") || sMsgType.contains("图片")) {
							bIsVoice = true;
						}

						if (canRead == false) {
							sToSpeak +="。小易提示，小易无法获取微信消息内容，将为您转到微信界面，您可以点击相应信息进行播报。";
						}
						if(bIsVoice){
							sToSpeak +="小易暂不能直接读取微信语音或图片，将自动为您转到微信消息界面。";
						}

						// Final copies are needed because the anonymous listeners below capture
						// them.
						final boolean voiceFlag = bIsVoice;
						final String sToSpeakFinal = sToSpeak;
						final boolean canReadFinal = canRead;
						// Nothing is spoken or opened unless both voice output and driving mode
						// are on.
						if (PersistenceDataUtil.isVoiceOpen()
								&& PersistenceDataUtil
										.isDrivingMode(MainApplication
												.getInstance())) {
							String speek = "小易助手提示，您有来自“" + sFrom + "”用微信发的";
							if (sMsgType.length() > 0)
								speek += sMsgType + "，";
							else {
								speek += "消息，";
							}
							speek += "是否需要播报?";

							// Recognition starts once the question finishes playing, whether or
							// not playback reported an error.
							SpeekUtil
									.getInstance(MainApplication.getInstance())
									.play(speek, new SpeekStateListener() {

										@Override
										public void stop(boolean isError) {

											/* 播放完成，开始录音 */
											SpeechRecogUtil
													.getInstance(
															MainApplication
																	.getInstance())
													.recog(new SpeechRecogUtil.RecogListener() {

														@Override
														public void stop(
																ArrayList<String> datas) {
															// Only a reply accepted by PinYinUtil.contrastTo4
															// speaks the content and opens the notification; a
															// null or rejected reply does nothing.
															if (null != datas
																	&& PinYinUtil
																			.contrastTo4(datas)) {

																SpeekUtil
																		.getInstance(
																				MainApplication
																						.getInstance())
																		.play(sToSpeakFinal,
																				null);
																try {
																	if (notification.contentIntent != null) {

																		Log.v(LOGTAG,
																				"notification.contentIntent obj string:"
																						+ notification.contentIntent
																								.toString());

																		// lNeedReactive is set to the current time for
																		// readable text messages, and 20000 ms later for
																		// voice, image or unparsed messages. It is always
																		// set before the content intent is sent.
																		if (voiceFlag == false
																				&& canReadFinal == true)
																			XWAlarmer.lNeedReactive = System
																					.currentTimeMillis();
																		else
																			XWAlarmer.lNeedReactive = System
																					.currentTimeMillis()
																					+ 20000;
																		notification.contentIntent
																				.send();
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																}

															}
														}

													});

										}

										@Override
										public void start() {

										}
									});

						}
					}
				} else {
					Log.v(LOGTAG, "onAccessibilityEvent notification==null");
				}

			}

			// Event type 1 from the same package, in driving mode, speaks the event's text list as
			// a string, without the voice-open check used above.
			if (event.getEventType() == 1) {

				final String packagename = event.getPackageName().toString();
				Log.v(LOGTAG, "事件:" + event.getEventType() + "来自包:"
						+ packagename);
				Log.v(LOGTAG, "getText" + event.getText()
						+ " getContentDescription()"
						+ event.getContentDescription());

				if ("com.tencent.mm"
						.equalsIgnoreCase(packagename)
						&& PersistenceDataUtil.isDrivingMode(MainApplication
								.getInstance())) {
					SpeekUtil.getInstance(MainApplication.getInstance())
							.play(event.getText().toString(), null);
				}

			}
		} catch (Exception e) {
			// Any failure, such as a null package name, is printed and the event is dropped.
			e.printStackTrace();
		}

	}

	@Override
	public void onInterrupt() {
		Log.v(LOGTAG, "***** onInterrupt");

	}

	@Override
	public void onServiceConnected() {
		Log.v(LOGTAG, "***** onServiceConnected");

	}

}
