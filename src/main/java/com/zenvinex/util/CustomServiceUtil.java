package com.zenvinex.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.util.Log;

import com.zenvinex.act.CallAct;
import com.zenvinex.act.CustomServiceOrder;
import com.zenvinex.act.LightActivity;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.receiver.SMS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.PinYinUtil;
import talvevan.android.util.Util;

public class CustomServiceUtil {

	public static void analyze(final LightActivity act, String msg) {
		String type = null;
		String data = null;
		try {
			int start = msg.indexOf("\r\n");
			if (start > 0) {
				type = msg.substring(0, start).trim().replace("command=", "");
				data = msg.substring(start + 2).trim().replace("params=", "");
			} else {
				type = msg.trim().replace("command=", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (type == null || type.length() == 0) {
			act.finish();
			return;
		}
		System.out.println(type + " --------------- " + data);
		String speek;
		Intent nextPage = new Intent();
		Bundle bundlenew = new Bundle();
		if (type.equals("打电话")) {
			try {
				Long.parseLong(data);
				bundlenew.putBoolean("MatchingContacts", true);
			} catch (Exception e) {
			}
			nextPage.setClass(act, CallAct.class);
			bundlenew.putString("DATA", data);
			nextPage.putExtras(bundlenew);
			act.startActivity(nextPage);
			act.finish();
			return;
		} else if (type.equals("读未接电话")) {
			CustomServiceUtil.readPhone(act);
			return;
		} else if (type.equals("发短信")) {
			final int start = data.indexOf(",");
			final String name = data.substring(0, start).trim();
			final String smsStr = data.substring(start + 1).trim();
			try {
				speek = "正在发送";
				SmsManager sms = SmsManager.getDefault();
				ArrayList<String> msgs = sms.divideMessage(smsStr);
				for (String s : msgs) {
					sms.sendTextMessage(name, null, s, null, null);
				}
				SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
						new SpeekStateListener() {
							@Override
							public void stop(boolean isError) {
								if (act instanceof CustomServiceOrder) {
									act.showPlayLogo(false);
								}
								act.finish();
							}

							@Override
							public void start() {
								if (act instanceof CustomServiceOrder) {
									act.showPlayLogo(true);
								}
							}
						});
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// sending to the raw value failed, so look it up among the contacts
				new AsyncTask<Object, Object, Object>() {
					ContactBean contactBean;

					@Override
					protected Object doInBackground(Object... params) {
						List<ContactBean> lists = ContactInfoService
								.getInstance(MainApplication.getInstance())
								.getContact();
						int name_distance, phone_distance;
						for (ContactBean bean : lists) {

							if (bean.getContactName() != null) {
								String py_data = PinYinUtil.getPingYin(name);
								String py_editDistance = PinYinUtil
										.getPingYin(bean.getContactName());
								name_distance = Similarity.EditDistance(
										py_data, py_editDistance);
								if (name_distance == 0) {
									contactBean = bean;
									return null;
								}
							}

							phone_distance = Similarity.EditDistance(name, bean
									.getContactPhone().replace("+86", ""));
							if (phone_distance == 0) {
								contactBean = bean;
								break;
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						String speek = "抱歉，没有匹配到联系人，无法发送";
						if (contactBean != null) {
							SmsManager sms = SmsManager.getDefault();
							ArrayList<String> msgs = sms.divideMessage(smsStr);
							for (String s : msgs) {
								sms.sendTextMessage(
										contactBean.getContactPhone(), null, s,
										null, null);
							}
							speek = "正在发送";
						}
						SpeekUtil.getInstance(MainApplication.getInstance())
								.play(speek, new SpeekStateListener() {
									@Override
									public void stop(boolean isError) {
										if (act instanceof CustomServiceOrder) {
											act.showPlayLogo(false);
										}
										act.finish();
									}

									@Override
									public void start() {
										if (act instanceof CustomServiceOrder) {
											act.showPlayLogo(true);
										}
									}
								});
					}
				}.execute("");
			}

		} else if (type.equals("读未读短信")) {
			readSMS(act);
			return;
		} else if (type.equals("查询周边人")) {
			bundlenew.putBoolean("NearCar", true);
			nextPage.putExtras(bundlenew);
			nextPage.setClass(act, MessageBoardAct.class);
			act.startActivity(nextPage);
			act.finish();
			return;
		} else if (type.equals("给周边人留言")) {
			bundlenew.putBoolean("BOARD_MSG", true);
			bundlenew.putString("MSG", data);
			nextPage.putExtras(bundlenew);
			nextPage.setClass(act, MessageBoardAct.class);
			act.startActivity(nextPage);
			act.finish();
			return;
		} else if (type.equals("教学模式")) {
			SemanticsUtil.teachingModelStart(0);
			return;
		} else if (type.equals("退出程序")) {
			PersistenceDataUtil.setDrivingMode(act, false);
			XWDataCenter.xwDC.xwApp.onTerminate();
			return;
		}

	}

	public static int maxID = 0;
	private static int MAX_ID = 0;
	private static final int MAX_NUMS = 10;
	private static final String[] PROJECTION = new String[] { "_id", "type",
			"address", "body", "date", "thread_id", "read", "protocol" };
	private static final String SELECTION = "_id > %s and (type = 1 or type = 2)";
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_TYPE = 1;
	private static final int COLUMN_INDEX_PHONE = 2;
	private static final int COLUMN_INDEX_BODY = 3;
	private static final int COLUMN_INDEX_PROTOCOL = 7;

	/*
	 * 读短信
	 */
	public static void readSMS(final Context act) {
		ArrayList<MessageItem> items = getSMS(act);
		String speek;
		if (items != null && items.size() > 0) {
			StringBuffer speek_sb = new StringBuffer();
			String name;
			for (MessageItem item : items) {
				name = ContactInfoService
						.getInstance(MainApplication.getInstance())
						.getContactNameFromPhoneBook(item.getPhone());
				if (name == null || name.length() == 0) {
					name = item.getPhone();
				}
				speek_sb.append(",來自" + name + "，"
						+ Util.timeDifferenceToString(item.getTime()) + "的短信,"
						+ item.getBody());
				if (item.getId() > maxID) {
					maxID = item.getId();
				}
			}
			speek = speek_sb.toString();
			SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							RobotUtil.postCommand(-1);
						}

						@Override
						public void start() {
						}
					});
		} else {
			speek = "抱歉，您没有未读短信";
			SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							RobotUtil.postCommand(-1);
						}

						@Override
						public void start() {
						}
					});
		}
	}

	static public void DoSendSMS(final String toNumber) {
		String speek;
		try {
			Log.v("XIM", "To send sms to:" + toNumber);
			speek = "请说出短信内容";
			SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
					new SpeekStateListener() {
						@Override
						public void stop(boolean isError) {
							// recog sms content
							SpeechRecogUtil.getInstance(MainApplication.getInstance())
									.recog(new SpeechRecogUtil.RecogListener() {
								@Override
								public void stop(ArrayList<String> datas) {
									Log.v("XIM", "speak stop say content.");
									if (datas == null
											|| datas.get(0) == null
											|| datas.get(0).length() <= 0) {
										RobotUtil.postCommand(-1);
										return;
									}
									final String SMSContent = datas.get(0);
									String speek = "您的短信内容为：“" + SMSContent
											+ "”？【发送】还是【修改】";
									SpeekUtil.getInstance(
											MainApplication.getInstance()).play(
											speek, new SpeekStateListener() {

												@Override
												public void stop(
														boolean isError) {
													sendOrEdit(SMSContent,
															toNumber);
												}

												@Override
												public void start() {
												}
											});
								}
							});
						}

						@Override
						public void start() {
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void sendOrEdit(final String SMSContent,
			final String toNumber) {
		SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {

			@Override
			public void stop(ArrayList<String> datas) {
				if (datas == null || datas.size() <= 0 || datas.get(0) == null
						|| datas.get(0).length() <= 0) {
					RobotUtil.postCommand(-1);
					return;
				}
				if (SemanticsUtil.commandCancel(datas)) {
					RobotUtil.postCommand(-1);
				} else if (SemanticsUtil.commandSend(datas)) {
					Log.v("XIM", "do send sms .");
					final String name = toNumber;
					try {
						String speek = "正在发送";
						SmsManager sms = SmsManager.getDefault();
						ArrayList<String> msgs = sms
								.divideMessage(SMSContent);
						for (String s : msgs) {
							sms.sendTextMessage(name, null, s, null, null);
						}

						SpeekUtil.getInstance(MainApplication.getInstance())
								.play(speek, new SpeekStateListener() {

									@Override
									public void stop(boolean isError) {
										// update sql
										insertSystemSms(
												MainApplication.getInstance(),
												SMSContent, toNumber);
										RobotUtil.postCommand(-1);
									}

									@Override
									public void start() {
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (SemanticsUtil.commandModify(datas)) {
					DoSendSMS(toNumber);
				} else {
					sendOrEdit(SMSContent, toNumber);
				}
			}
		});

	}

	public static void insertSystemSms(Context context, String smsBody,
			String phoneNumber) {

		ContentValues values = new ContentValues();
		values.put("body", smsBody);
		values.put("status", 0);
		values.put("date", new Date().getTime()); // 发送时间
		values.put("address", phoneNumber); // 对方手机号
		values.put("type", 2); // 2代表发出的消息
		values.put("read", 1);
		Uri uri = Uri.parse("content://sms");
		context.getContentResolver().insert(uri, values);

	}

	public static void updateReadSms(Context context, String read, int id) {
		try {
			ContentValues values = new ContentValues();
			values.put("read", read); // 已读状态
			context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, " _id=?", new String[] { id + "" });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String getMsg(String msg, String fromUser) {
		String type = null;
		String data = "";
		try {
			int start = msg.indexOf("\r\n");
			if (start > 0) {
				type = msg.substring(0, start).trim().replace("command=", "");
				data = msg.substring(start + 2).trim().replace("params=", "");
			} else {
				type = msg.trim().replace("command=", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (type == null || type.length() <= 0) {
			return null;
		}
		String speek = "驿道客服" + fromUser + "为您服务，您是否需要";

		if (type.equals("教学模式")) {
			speek += "启动";
		}

		speek += type + "，";

		if (type.equals("打电话") || type.equals("发短信")) {
			speek += "给";
		}
		speek += data;
		return speek;
	}

	public static ArrayList<MessageItem> getSMS(Context act) {
		ArrayList<MessageItem> items = new ArrayList<MessageItem>();
		try {
			Cursor cursor = act.getContentResolver().query(
					SMS.CONTENT_URI,
					PROJECTION,
					String.format(SELECTION, MAX_ID), null,
					null);

			if (cursor != null) {
				int iter = 0;
				while (cursor.moveToNext()) {
					final int id = cursor.getInt(COLUMN_INDEX_ID);
					if (id <= maxID) {
						break;
					}
					final int index_type = cursor.getInt(COLUMN_INDEX_TYPE);
					final String phone = cursor.getString(COLUMN_INDEX_PHONE);
					final String body = cursor.getString(COLUMN_INDEX_BODY);
					final long time = System.currentTimeMillis() - cursor
							.getLong(4);
					int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
					if (time < 30 * 60 * 1000 && protocol == 0
							&& body != null && index_type == 1) {
						MessageItem item = new MessageItem();
						item.setId(id);
						item.setType(index_type);
						item.setPhone(phone);
						item.setBody(body);
						item.setProtocol(protocol);
						item.setTime(cursor.getLong(4));
						if (items.size() > 4) {
							break;
						}
						items.add(item);
					} else if (id > MAX_ID) {
						MAX_ID = id;
					}
					if (iter > MAX_NUMS) {
						break;
					}
					iter++;
				}
			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return items;
	}

	public static void readPhone(final Context act) {
		ArrayList<MessageItem> items = phoneRecord(act);
		String speek;
		if (items != null && items.size() > 0) {
			StringBuffer speek_sb = new StringBuffer();
			String name;
			for (MessageItem item : items) {
				name = item.getBody();// 联系人
				if (name == null || name.length() == 0) {
					name = item.getPhone();
				}
				speek_sb.append(",來自" + name + "，"
						+ Util.timeDifferenceToString(item.getTime())
						+ "的未接电话,");
				if (item.getId() > maxID) {
					maxID = item.getId();
				}
			}
			speek = speek_sb.toString();
			SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							RobotUtil.postCommand(-1);
						}

						@Override
						public void start() {
							RobotUtil.postCommand(1);
						}
					});
		} else {
			speek = "抱歉，您没有未接电话";
			SpeekUtil.getInstance(MainApplication.getInstance()).play(speek,
					new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							RobotUtil.postCommand(-1);
						}

						@Override
						public void start() {
							RobotUtil.postCommand(1);
						}
					});
		}
	}

	public static ArrayList<MessageItem> phoneRecord(final Context act) {
		ArrayList<MessageItem> items = new ArrayList<MessageItem>();
		ContentResolver cr = act.getContentResolver();
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DATE }, null, null,
				"date DESC");
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				MessageItem item = new MessageItem();
				cursor.moveToPosition(i);
				item.setPhone(cursor.getString(0));// 电话号码
				item.setBody(cursor.getString(1));// 联系人
				int type = cursor.getInt(2);
				item.setTime(Long.parseLong(cursor.getString(3)));
				if (System.currentTimeMillis() - item.getTime() > 30 * 60 * 1000) {
					break;
				}
				if (type == CallLog.Calls.MISSED_TYPE) {
					if (items.size() > 4)
						break;
					items.add(item);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return items;
	}

}
