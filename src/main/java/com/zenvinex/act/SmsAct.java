/*
 * Runs a voice dialogue that picks an SMS recipient, records a spoken message and sends it. Init
 * reads the launching intent in one of three ways. A number that was already matched goes straight
 * to DoSendSMS. A command containing 3 to 18 digits is confirmed by voice. Other text is searched
 * against contacts in resultAnalyse; with no usable intent, recContact asks the user. Each step
 * plays a prompt with SpeekUtil and starts SpeechRecogUtil in that prompt's stop callback, so
 * answers arrive asynchronously and are checked against isFinishing before use. Fuzzy matches kept
 * in beans become numbered buttons and a spoken menu; DoSendSMS and sendOrEdit confirm the content
 * and send it.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.CustomServiceUtil;
import com.zenvinex.util.MediaPlayerUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.Similarity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

/**
 * 发送信息页面。
 *
 */
public class SmsAct extends LightActivity {
	private static final String TAG = SmsAct.class.getSimpleName();
	/** 待搜索的联系人名称 */
	String data;
	/** 语音编号--按钮 */
	private Button item00, item01, item02, item03, item04, item05;
	/**
	 * The button tag is the option number. A tag below 4 that indexes an entry in beans sends to
	 * that contact. Any other tag restarts the dialogue, including the re-enter button, whose tag
	 * equals beans.size(). Example: with two matches, item02 reads "2,重新输入", and tag 2 is not
	 * below beans.size(), so it restarts.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int num = (Integer) v.getTag();
			if (num < 4 && num < beans.size()) {
				if (beans.size() > num) {
					ContactBean bean = beans.get(num);
					DoSendSMS(bean.getContactPhone());
				}
			} else {
				// Stops the current speech and recognition and clears their listeners before
				// Init(null), so the new prompt does not overlap the old one.
				SpeechRecogUtil.getInstance(MainApplication.getInstance())
						.clearListener();
				SpeekUtil.getInstance(MainApplication.getInstance())
						.clearListener();
				SpeechRecogUtil.getInstance(MainApplication.getInstance())
						.stopAudio();
				SpeekUtil.getInstance(MainApplication.getInstance()).stop();
				Init(null); // 未找到相应的联系人，重新执行录入流程
			}
		}
	};
	/** 是否要匹配联系人 */
	boolean matchingContacts = false;
	/** 匹配的联系人集合 */
	ArrayList<ContactBean> beans = new ArrayList<ContactBean>();
	/** 匹配的联系人 */
	ContactBean contactBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with the event bus so onSpeekPlayEvent receives events; onDestroy unregisters.
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		// InitView must run before Init, because Init and its callbacks write to title and the
		// option buttons.
		InitView();
		Init(getIntent());
	}
	
	/**
	 * Binds the inherited title field and the six option buttons. Tags 0 to 5 are the option
	 * numbers the click listener reads. Only item00 to item04 are hidden until resultAnalyse shows
	 * matches.
	 */
	private void InitView() {
		title = (TextView) findViewById(R.id.title);

		item00 = (Button) findViewById(R.id.item00);
		item01 = (Button) findViewById(R.id.item01);
		item02 = (Button) findViewById(R.id.item02);
		item03 = (Button) findViewById(R.id.item03);
		item04 = (Button) findViewById(R.id.item04);
		item05 = (Button) findViewById(R.id.item05);

		item00.setTag(0);
		item01.setTag(1);
		item02.setTag(2);
		item03.setTag(3);
		item04.setTag(4);
		item05.setTag(5);

		item00.setOnClickListener(mOnClickListener);
		item01.setOnClickListener(mOnClickListener);
		item02.setOnClickListener(mOnClickListener);
		item03.setOnClickListener(mOnClickListener);
		item04.setOnClickListener(mOnClickListener);
		item05.setOnClickListener(mOnClickListener);

		item00.setVisibility(View.INVISIBLE);
		item01.setVisibility(View.INVISIBLE);
		item02.setVisibility(View.INVISIBLE);
		item03.setVisibility(View.INVISIBLE);
		item04.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns Init, so a fresh command restarts the dialogue in this same
		// activity.
		Init(intent);
	}
	
	/**
	 * 初始化。
	 */
	@SuppressLint("NewApi")
	private void Init(Intent intent) {
		// Reset on every call so a flag from an earlier intent does not carry over to this one.
		matchingContacts = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// When MatchingContacts is true, DATA already holds the recipient's number and is sent
			// as is, without confirmation.
			if (bundle != null && bundle.getBoolean("MatchingContacts")) {
				matchingContacts = true;
			}
			if (bundle != null && bundle.getString("DATA") != null) {
				Log.v("XIM", "Init sms :" + bundle.getString("DATA"));
				if (matchingContacts) {
					DoSendSMS(bundle.getString("DATA"));
					return;
				} else {
					// .接收到的命令型如：“发短信给10010“
					String callnumber = bundle.getString("DATA");
					// 提取号码数字
					Pattern p = Pattern.compile("(\\d{3,18})+"); // 匹配数字,最少三位，最多18位
					// find() takes the first run of digits. group(1) holds the last repetition of
					// the group. For "发短信给10010" that is "10010". With 21 digits in a row, the run
					// is matched as 18 then 3, so group(1) is the final 3.
					Matcher m = p.matcher(callnumber);
					if (m.find()) { // 接收到的命令中包含了电话号码，确认后发送短信
						// group(0)为所有的字符集合
						final String toCall = m.group(1);
						Log.v("XIM", "To call:" + toCall);
						final String text = "您是否要发短信给“" + toCall + "”？";
						title.setText(text);
						// Confirmation prompt. After playback, one answer is recognised: cancel
						// finishes, an answer accepted by PinYinUtil.contrastTo4 sends to toCall,
						// and anything else finishes.
						SpeekUtil.getInstance(MainApplication.getInstance())
								.play(text, new SpeekStateListener() {
									@Override
									public void start() {
										showPlayLogo(true);
									}

									@Override
									public void stop(boolean isError) {
										showPlayLogo(false);
										showRecogLogo(true);
										SpeechRecogUtil
												.getInstance(
														MainApplication
																.getInstance())
												.recog(new SpeechRecogUtil.RecogListener() {
													@Override
													public void stop(
															ArrayList<String> datas) {
														showRecogLogo(false);
														// The answer may arrive after the activity has begun
														// closing, so nothing is done in that case.
														if (!mSelfAct
																.isFinishing()) {
															if (SemanticsUtil
																	.commandCancel(datas)) {
																finish();
															} else if (PinYinUtil
																	.contrastTo4(datas)) {
																DoSendSMS(toCall);
															} else {
																finish();
															}
														}
													}
												});
										max_try--;
									}
								});
						return;
					} else {// 查找联系人电话
						// With no digits, the whole command is treated as a contact name. It is
						// wrapped in a one-item list because resultAnalyse takes recognition
						// results.
						ArrayList<String> datas = new ArrayList<String>();
						datas.add(callnumber);
						final String text = "搜索中...";
						title.setText(text);
						resultAnalyse(datas);
						return;
					}
				}
			}
		}
		// Reached when the intent is null, has no extras, or has no DATA; the user is then asked
		// for a recipient.
		recContact();
	}
	/** 确定要联系人 */
	private void recContact() {
		final String text = "请说出联系人名称或号码";
		title.setText(text);
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text,
				new SpeekStateListener() {
					@Override
					public void start() {
						showPlayLogo(true);
					}

					@Override
					public void stop(boolean isError) {
						showPlayLogo(false);
						showRecogLogo(true);
						SpeechRecogUtil.getInstance(
								MainApplication.getInstance()).recog(
								new SpeechRecogUtil.RecogListener() {
									@Override
									public void stop(ArrayList<String> datas) {
										showRecogLogo(false);
										// Null, empty or null-first results do nothing here, so
										// the activity stays open with no new prompt.
										if (!mSelfAct.isFinishing()
												&& datas != null
												&& datas.size() != 0
												&& datas.get(0) != null) {
											if (SemanticsUtil
													.commandCancel(datas)) {
												mSelfAct.finish();
											}
											// .提取号码数字
											Pattern p = Pattern
													.compile("(\\d{3,18})+");
											// Only the first, best recognition result is searched
											// for a 3 to 18 digit number.
											Matcher m = p.matcher(datas.get(0)); // 从识别结果中提取号码
											if (m.find()) {
												// 匹配数字，最少3位，最多18位
												final String toCall = m
														.group(1);
												Log.v("XIM", "To call:"
														+ toCall);
												final String text = "您是否要发短信给“"
														+ toCall + "”？";

												SpeekUtil
														.getInstance(
																MainApplication
																		.getInstance())
														.play(text,
																new SpeekStateListener() {
																	@Override
																	public void start() {
																		showPlayLogo(true);
																	}

																	@Override
																	public void stop(
																			boolean isError) {
																		showPlayLogo(false);
																		showRecogLogo(true);
																		SpeechRecogUtil
																				.getInstance(
																						MainApplication
																								.getInstance())
																				.recog(
																						new SpeechRecogUtil.RecogListener() {
																							@Override
																							public void stop(
																									ArrayList<String> datas) {
																								showRecogLogo(false);
																								if (!mSelfAct
																										.isFinishing()) {
																									if (SemanticsUtil
																											.commandCancel(datas)) {
																										finish();
																									} else if (PinYinUtil
																											.contrastTo4(datas)) {
																										DoSendSMS(toCall);
																									} else {
																										finish();
																									}
																								}
																							}
																						});
																		max_try--;
																	}
																});
											} else {
												// 未提取到电话号码
												resultAnalyse(datas);
											}
										}
									}
								});
					}
				});
	}
		
	/** 联系人搜索 */
	private void resultAnalyse(final ArrayList<String> datas) {
		// An empty or null result list finishes the activity. Otherwise the first result, with
		// spaces removed, becomes the search key in data.
		if (datas != null && datas.size() != 0) {
			// Results from a previous search are cleared so an earlier menu's matches are not
			// mixed in.
			beans.clear();
			data = datas.get(0).replace(" ", "");
			contactBean = null;
				// doInBackground scans the contacts off the UI thread and fills contactBean or
				// beans. onPostExecute reads those same fields on the UI thread and speaks or
				// sends.
				final AsyncTask<Object, Object, Object> mTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						String py_data = "";
						String py_editDistance = "";
						// An empty key skips the scan, so onPostExecute sees no exact or fuzzy
						// match.
						if (data.length() != 0) {
							try {
								Iterator<ContactBean> beanIterator = ContactInfoService
										.getInstance(
												MainApplication.getInstance())
										.getContact().iterator();
								while (beanIterator.hasNext()) {
									ContactBean eachBean = beanIterator.next();
									// Contacts lacking a phone or a name are never considered.
									if (eachBean.getContactPhone() != null
											&& eachBean.getContactName() != null) {
										// Score: 0 means equal ignoring case and outer spaces, 1
										// means similar, anything larger means no match. It starts
										// at 100 so a failure in the pinyin step leaves the
										// contact unmatched.
										int name_distance = 100;
										if (data.trim().equalsIgnoreCase(
												eachBean.getContactName().trim())) {// 直接相等
											name_distance = 0;
										} else {
											try {
												py_data = PinYinUtil
														.getPingYin(data);
												py_editDistance = PinYinUtil
														.getPingYin(eachBean
																.getContactName());
												// Containment in either direction, on the raw names
												// or on their pinyin, counts as similar. For
												// example, a key "小明" is similar to a contact "王小明".
												if (eachBean.getContactName()
														.contains(data)
														|| data.contains(eachBean
																.getContactName())
														|| py_editDistance
																.contains(py_data)
														|| py_data
																.contains(py_editDistance)) {// 包含
													name_distance = 1;
												} else {
													name_distance = Similarity
															.EditDistance(
																	py_data,
																	py_editDistance);
													// Large edit distances are judged against the
													// contact's pinyin length. Distance 2 with a
													// 12-letter pinyin gives 2/13 ≈ 0.15, below 0.2, so
													// it is similar. Distance 3 gives 3/13 ≈ 0.23, so it
													// is not. A distance of exactly 1 is kept as
													// similar.
													if (name_distance > 1) {// 编辑距离大于1时，按与名称长度的比例判断是否相似
														if ((name_distance / (1.0F + py_editDistance
																.length())) < 0.2F) {
															name_distance = 1;// 相似
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
										// An exact match ends the scan at once, and onPostExecute
										// sends to it without a menu.
										if (name_distance == 0) {// 相等
											contactBean = eachBean;
											return null;
										} else if (name_distance == 1) {// 稍有不同
											boolean isAdd = true;
											// A candidate is dropped if a kept contact already has
											// the same phone (ignoring case) or the same name.
											for (ContactBean cb : beans) {
												if (cb.getContactPhone()
														.equalsIgnoreCase(
																eachBean.getContactPhone())) {
													isAdd = false;// 表示已存在相同的联系人和电话号码
													continue;
												} else if (cb.getContactName() != null
														&& eachBean
																.getContactName() != null
														&& cb.getContactName()
																.equalsIgnoreCase(
																		eachBean.getContactName())) {
													isAdd = false;
												}
											}
											// Keeps at most the first three similar contacts, in
											// the order the contact service returns them.
											if (isAdd && beans.size() < 3) {// 最多支持3个
												beans.add(eachBean);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// An exact match wins over any fuzzy candidates.
						if (contactBean != null) {// 查到完全匹配的联系人
							DoSendSMS(contactBean.getContactPhone());
						} else {
							if (!beans.isEmpty()) {// 有模糊的联系人
								// Builds the spoken menu while filling buttons 0 to 2 with
								// "index,name,phone" for each match. Unused slots are hidden and
								// cleared.
								StringBuffer message = new StringBuffer();
								message.append("请说出您需要发送的联系人选项的数字,");
								for (int i = 0; i < 3; i++) {
									if (beans.size() > i) {
										ContactBean bean = beans.get(i);
										switch (i) {
										case 0:
											item00.setVisibility(View.VISIBLE);
											item00.setText(i + ","
													+ bean.getContactName()
													+ "," + bean.getContactPhone());
											break;
										case 1:
											item01.setVisibility(View.VISIBLE);
											item01.setText(i + ","
													+ bean.getContactName()
													+ "," + bean.getContactPhone());
											break;
										case 2:
											item02.setVisibility(View.VISIBLE);
											item02.setText(i + ","
													+ bean.getContactName()
													+ "," + bean.getContactPhone());
											break;
										}
										message.append(i + "," + ","
												+ bean.getContactName() + ","
												+ "”" + bean.getContactPhone()
												+ "”" + ",");
									} else {
										switch (i) {
										case 0:
											item00.setVisibility(View.GONE);
											item00.setText("");
											break;
										case 1:
											item01.setVisibility(View.GONE);
											item01.setText("");
											break;
										case 2:
											item02.setVisibility(View.GONE);
											item02.setText("");
											break;
										case 3:
											item03.setVisibility(View.GONE);
											item03.setText("");
											break;
										}
									}
								}
								// The re-enter option goes on the button just after the last match
								// and is numbered beans.size(). That matches the click listener
								// and resultAnalyse2, which both treat that index as restart.
								switch (beans.size()) {
								case 1:
									item01.setVisibility(View.VISIBLE);
									item01.setText(beans.size() + ",重新输入");
									break;
								case 2:
									item02.setVisibility(View.VISIBLE);
									item02.setText(beans.size() + ",重新输入");
									break;
								case 3:
									item03.setVisibility(View.VISIBLE);
									item03.setText(beans.size() + ",重新输入");
									break;
								}
								// beans never holds more than three here, so this always appends
								// "n,重新输入" with n equal to the match count.
								message.append(beans.size() > 3 ? 3
										: (beans.size() + ",重新输入"));

								SpeekUtil.getInstance(
										MainApplication.getInstance()).play(
										message.toString(),
										new SpeekStateListener() {
											@Override
											public void start() {
												showPlayLogo(true);
											}

											@Override
											public void stop(boolean isError) {
												showPlayLogo(false);
												showRecogLogo(true);
												// The spoken choice is parsed by resultAnalyse2;
												// results arriving after the activity starts
												// finishing are ignored.
												SpeechRecogUtil
														.getInstance(
																MainApplication
																		.getInstance())
														.recog(
																new SpeechRecogUtil.RecogListener() {
																	@Override
																	public void stop(
																			ArrayList<String> datas) {
																		showRecogLogo(false);
																		if (!mSelfAct
																				.isFinishing()) {
																			resultAnalyse2(datas);
																		}
																	}
																});
											}
										});
							} else {// 查不到
								// With no match, the apology names the search key and the activity
								// finishes once it has been spoken.
								if (data != null && data.trim().length() >= 1) {
									SpeekUtil.getInstance(
											MainApplication.getInstance()).play(
											"抱歉!无法查到联系人:" + data,
											new SpeekStateListener() {
												@Override
												public void start() {
													showPlayLogo(true);
												}

												@Override
												public void stop(boolean isError) {
													showPlayLogo(false);
													if (!mSelfAct.isFinishing()) {
														mSelfAct.finish();
													}
												}
											});
								}
							}
						}
					}
				};
				// The argument is ignored by doInBackground.
				mTask.execute("");
		} else {
			finish();
		}
	}
	/** 
	 * 根据用户说出的选项数字，向对应的联系人发送短信；选项超出范围时重新录入。
	 */
	private void resultAnalyse2(ArrayList<String> datas) {
		Log.v("XIM", "SMSAct resultAnalyse2  1");
		if (datas != null && datas.size() != 0) {
			Log.v("XIM", "SMSAct resultAnalyse2  2");
			try {
				if (SemanticsUtil.commandCancel(datas)) {
					finish();
				} else {
					// Defaults to beans.size(), so a reply naming no known number is treated as
					// re-enter.
					int index = beans.size();
					// Checks are tried in order with the digit and several pinyin spellings; the
					// first hit wins. Saying "er" gives index 2.
					if (PinYinUtil.contrastToPinYin(datas, new String[] { "0",
							"ling", "lin", "ning", "nin" })) {
						index = 0;
					} else if (PinYinUtil.contrastToPinYin(datas, new String[] {
							"1", "yi" })) {
						index = 1;
					} else if (PinYinUtil.contrastToPinYin(datas, new String[] {
							"2", "er" })) {
						index = 2;
					} else if (PinYinUtil.contrastToPinYin(datas, new String[] {
							"3", "san", "shan" })) {
						index = 3;
					} else if (PinYinUtil.contrastToPinYin(datas, new String[] {
							"4", "si", "shi" })) {
						index = 4;
					}
					Log.v("XIM", "SMSAct resultAnalyse2 3 index" + index
							+ " " + beans.size());
					// Example: with two matches, saying "3" or "2" restarts the dialogue, while
					// "1" sends to the second contact.
					if (index >= beans.size()) {
						Init(null);// 未找到相应的联系人，重新执行录入流程
					} else {
						if (index < beans.size() && index >= 0) {
							try {
								DoSendSMS(beans.get(index).getContactPhone());
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						} else {
							throw new Exception();
						}
					}
				}
			} catch (Exception e) {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 结束当前页面。
	 */
	public void finish() {
		Log.v("XIM", "SmsAct finish");
		MediaPlayerUtil.stop();
		SpeechRecogUtil.getInstance(MainApplication.getInstance())
				.stopAudio();
		SpeekUtil.getInstance(MainApplication.getInstance()).stop();
		super.finish();
	}
	/**
	 * 发送短消息。
	 * @param toNumber	接收方的电话号码
	 */
	public void DoSendSMS(final String toNumber) {
		try {
			Log.v("XIM", "To send sms to:" + toNumber);
			// Asks for the message. The first non-empty recognition result becomes the content and
			// is read back with a send-or-modify question. An empty result finishes the activity.
			SpeekUtil.getInstance(MainApplication.getInstance()).play(
					"请说出短信内容", new SpeekStateListener() {
						@Override
						public void start() {
							showPlayLogo(true);
						}

						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							showRecogLogo(true);
							SpeechRecogUtil.getInstance(
									MainApplication.getInstance()).recog(
									new SpeechRecogUtil.RecogListener() {
										@Override
										public void stop(
												ArrayList<String> datas) {
											showRecogLogo(false);
											if (!mSelfAct.isFinishing()) {
												Log.v("XIM",
														"speak stop say content.");
												if (datas != null
														&& datas.size() > 0
														&& datas.get(0) != null
														&& datas.get(0)
																.length() > 0) {
													final String SMSContent = datas
															.get(0);
													SpeekUtil
															.getInstance(
																	MainApplication
																			.getInstance())
															.play(
																	"您的短信内容为："
																			+ "“"
																			+ SMSContent
																			+ "”？"
																			+ "【发送】"
																			+ "还是"
																			+ "【修改】",
																	new SpeekStateListener() {
																		@Override
																		public void start() {
																			showPlayLogo(true);
																		}

																		@Override
																		public void stop(
																				boolean isError) {
																			showPlayLogo(false);
																			showRecogLogo(true);
																			// The recognition logo is turned on here because
																			// sendOrEdit starts listening immediately after the
																			// read-back ends.
																			sendOrEdit(
																					SMSContent,
																					toNumber);
																			max_try--;
																		}
																	});
												} else {
													finish();
												}
											}
										}
									});
							max_try--;
						}
					});
		} catch (Exception e) {
			// Any failure while starting the prompt finishes the activity.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Listens for one reply to the read-back. Cancel finishes, send sends, and modify re-records
	 * the content for the same number. Any other non-empty reply calls this method again to listen
	 * once more without replaying the prompt, and an empty reply finishes.
	 */
	private void sendOrEdit(final String SMSContent, final String toNumber) {
		SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(
				new SpeechRecogUtil.RecogListener() {
					@Override
					public void stop(ArrayList<String> datas) {
						showRecogLogo(false);
						if (!mSelfAct.isFinishing()) {
							if (datas != null && datas.size() > 0
									&& datas.get(0) != null
									&& datas.get(0).length() > 0) {
								if (SemanticsUtil.commandCancel(datas)) {
									finish();
								} else if (SemanticsUtil.commandSend(datas)) {
									Log.v("XIM", "do send sms .");
									String name = toNumber;
									try {
										final String speek = "正在发送";
										SmsManager sms = SmsManager
												.getDefault();
										// divideMessage splits long content into parts that each
										// fit one SMS. Every part goes to the same number with no
										// sent or delivery intents.
										ArrayList<String> msgs = sms
												.divideMessage(SMSContent);
										for (String s : msgs) {
											sms.sendTextMessage(
													name, null,
													s, null,
													null);
										}
										SpeekUtil
												.getInstance(
														MainApplication
																.getInstance())
												.play(
														speek,
														new SpeekStateListener() {
															@Override
															public void start() {
																showPlayLogo(true);
															}

															@Override
															public void stop(
																	boolean isError) {
																showPlayLogo(false);
																// After the "正在发送" prompt, the message is written to
																// the system SMS store through CustomServiceUtil,
																// then the activity closes.
																CustomServiceUtil
																		.insertSystemSms(
																				MainApplication
																						.getInstance(),
																				SMSContent,
																				toNumber);
																mSelfAct
																		.finish();
															}
														});
									} catch (Exception e) {
										mSelfAct.finish();
									}
								} else if (SemanticsUtil
										.commandModify(datas)) {
									// Keeps the recipient and restarts content recording from the
									// first prompt.
									DoSendSMS(toNumber);// 重新进行语音录入
								} else {
									sendOrEdit(SMSContent, toNumber);
								}
							} else {
								finish();
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters after teardown so no bus events reach this activity once it is destroyed.
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Bus callback for speech-play events, passed to the inherited handleEvent.
	 */
	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
	}
	
}
