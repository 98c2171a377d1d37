/*
 * Places a phone call by voice, starting from a number or name passed in the launching intent or,
 * failing that, one spoken after a prompt. A request containing a run of digits is read aloud as a
 * question, and a spoken answer either dials it or closes the screen. Any other text is matched
 * against the device contacts on a background task: an exact name match dials at once, while close
 * matches are shown as numbered buttons and read aloud, and a spoken or tapped choice then dials,
 * restarts the prompt, or closes. The candidate list, the query and the exact match live in fields
 * shared by the search task, the buttons and the choice handler.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.Similarity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.common.OperateUtil;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class CallAct extends LightActivity {

	private static final String TAG = CallAct.class.getSimpleName();
	/**
	 * Query with spaces removed, set by resultAnalyse before the search task starts; the task
	 * matches against it and the not-found message reads it back.
	 */
	String data;
	private Button item00;
	private Button item01;
	private Button item02;
	private Button item03;
	private Button item04;
	private Button item05;
	/**
	 * Shared handler for all six buttons, keyed by the integer tag set in InitView. Tags below 4
	 * that index a found candidate dial that contact; any other tag stops recognition and speech,
	 * drops their listeners, and restarts from the spoken prompt. Since at most 3 candidates are
	 * kept, the "re-enter" button (tag equal to the candidate count) always takes the restart
	 * branch.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			int tag = (Integer) arg0.getTag();
			if (tag < 4 && tag < beans.size()) {
				if (beans.size() > tag) {
					ContactBean bean = beans.get(tag);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + bean.getContactPhone()));
					startActivity(intent);
					CallAct.this.finish();
				}
			} else {
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).clearListener();
				SpeekUtil.getInstance(MainApplication.getInstance()).clearListener();
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).stopAudio();
				SpeekUtil.getInstance(MainApplication.getInstance()).stop();
				Init(null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before anything else and unregistered in onDestroy, so speech-play events
		// reach onSpeekPlayEvent only while the activity exists.
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		InitView();
		Init(getIntent());
	}

	private void InitView() {
		title = (TextView) this.findViewById(R.id.title);
		item00 = (Button) this.findViewById(R.id.item00);
		item01 = (Button) this.findViewById(R.id.item01);
		item02 = (Button) this.findViewById(R.id.item02);
		item03 = (Button) this.findViewById(R.id.item03);
		item04 = (Button) this.findViewById(R.id.item04);
		item05 = (Button) this.findViewById(R.id.item05);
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
		// Only the first five buttons start hidden; onPostExecute reveals the ones that are
		// needed.
		item00.setVisibility(View.INVISIBLE);
		item01.setVisibility(View.INVISIBLE);
		item02.setVisibility(View.INVISIBLE);
		item03.setVisibility(View.INVISIBLE);
		item04.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Init(intent);
	}

	/**
	 * True only when the current intent says its DATA is already a resolved contact number, so it
	 * is dialled without confirmation.
	 */
	boolean matchingContacts = false;

	/**
	 * Chooses the entry path: a confirmed number is dialled directly, text with 3 to 18
	 * consecutive digits is confirmed by voice, other text is searched as a name, and a null
	 * intent or missing DATA falls through to recContact.
	 */
	@SuppressLint("NewApi")
	private void Init(Intent intent) {
		// Reset each time so a flag from an earlier intent cannot carry over to a restart via
		// Init(null).
		matchingContacts = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				if (bundle.getBoolean("MatchingContacts")) {
					matchingContacts = true;
				}
			if (bundle != null && bundle.getString("DATA") != null) {
				Log.v("XIM", "Init call :" + bundle.getString("DATA"));
				if (matchingContacts) {
					Intent it = new Intent();
					it.setAction(Intent.ACTION_CALL);
					it.setData(Uri.parse("tel:" + bundle.getString("DATA")));
					startActivity(it);
					finish();
					return;
				} else {
					String callnumber = bundle.getString("DATA");
					// Because of the trailing +, group(1) holds only the last repetition, so a
					// digit run longer than 18 is not captured whole. For "拨打13800138000" it
					// yields the 11 digits "13800138000".
					Matcher mat2 = Pattern.compile("(\\d{3,18})+").matcher(callnumber);
					if (mat2.find()) {
						String toCall = mat2.group(1);
						Log.v("XIM", "To call:" + toCall);
						final String text = "您是否要拨打号码“" + toCall + "”？";
						title.setText(text);
						SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {

							@Override
							public void stop(boolean isError) {
								showPlayLogo(false);
								showRecogLogo(true);
								// Recognition starts only after the question has finished playing,
								// so the reply is not mixed with the spoken prompt.
								SpeechRecogUtil.getInstance(MainApplication.getInstance())
										.recog(new SpeechRecogUtil.RecogListener() {

											@Override
											public void stop(ArrayList<String> datas) {
												showRecogLogo(false);
												if (!mSelfAct.isFinishing()) {
													// A cancel command closes; an answer accepted by
													// contrastTo4 dials; anything else also closes, so
													// nothing is dialled without an accepting reply.
													if (SemanticsUtil.commandCancel(datas)) {
														CallAct.this.finish();
													} else if (PinYinUtil.contrastTo4(datas)) {
														Intent it = new Intent();
														it.setAction(Intent.ACTION_CALL);
														it.setData(Uri.parse("tel:" + toCall));
														startActivity(it);
														finish();
													} else {
														CallAct.this.finish();
													}
												}
											}

										});
								max_try--;
							}

							@Override
							public void start() {
								showPlayLogo(true);
							}

						});
						return;
					} else {
						// No digits found, so the whole DATA string becomes the single recognition
						// hypothesis for the contact search.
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
		recContact();
	}

	/**
	 * Asks for a name or number and handles the first recognition result the same way Init handles
	 * DATA.
	 */
	private void recContact() {
		final String text = "请说出联系人名称或号码";
		title.setText(text);
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {

			@Override
			public void stop(boolean isError) {
				showPlayLogo(false);
				showRecogLogo(true);
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {

					@Override
					public void stop(ArrayList<String> datas) {
						showRecogLogo(false);
						if (!mSelfAct.isFinishing()) {
							// An empty or null first hypothesis closes the activity instead of
							// searching with nothing.
							if (datas == null || datas.size() == 0 || datas.get(0) == null) {
								finish();
								return;
							}
							if (SemanticsUtil.commandCancel(datas)) {
								mSelfAct.finish();
								return;
							}

							// Only the first hypothesis is tested for digits; resultAnalyse also
							// uses only the first.
							Matcher mat2 = Pattern.compile("(\\d{3,18})+").matcher(datas.get(0));
							if (mat2.find()) {

								String toCall = mat2.group(1);
								Log.v("XIM", "To call:" + toCall);
								final String textd = "您是否要拨打号码“" + toCall + "”？";
								SpeekUtil.getInstance(MainApplication.getInstance()).play(textd,
										new SpeekStateListener() {

									@Override
									public void stop(boolean isError) {
										showPlayLogo(false);
										showRecogLogo(true);
										SpeechRecogUtil.getInstance(MainApplication.getInstance())
												.recog(new SpeechRecogUtil.RecogListener() {

													@Override
													public void stop(ArrayList<String> datas) {
														showRecogLogo(false);
														if (!mSelfAct.isFinishing()) {
															if (SemanticsUtil.commandCancel(datas)) {
																CallAct.this.finish();
															} else if (PinYinUtil.contrastTo4(datas)) {
																Intent it = new Intent();
																it.setAction(Intent.ACTION_CALL);
																it.setData(Uri.parse("tel:" + toCall));
																startActivity(it);
																finish();
															} else {
																CallAct.this.finish();
															}
														}
													}

												});
										max_try--;
									}

									@Override
									public void start() {
										showPlayLogo(true);
									}

								});
								return;
							} else {
								resultAnalyse(datas);
							}
						}
					}

				});
			}

			@Override
			public void start() {
				showPlayLogo(true);
			}

		});
	}

	/**
	 * Up to 3 close-match contacts, distinct by phone and by name, in contact-list order; button
	 * and spoken index i maps to beans.get(i).
	 */
	ArrayList<ContactBean> beans = new ArrayList<ContactBean>();
	/**
	 * Set only for an exact name match, which ends the scan early and dials without asking.
	 */
	ContactBean contactBean = null;

	/**
	 * Searches contacts for the first hypothesis on a background thread, then on the UI thread in
	 * onPostExecute either dials, offers choices, or reports no match. Both result fields are
	 * cleared first, so a repeated search does not mix in old candidates.
	 */
	private void resultAnalyse(ArrayList<String> datas) {
		if (datas == null || datas.size() == 0) {
			finish();
			return;
		}
		beans.clear();
		data = datas.get(0).replace(" ", "");
		contactBean = null;
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				if (data.length() != 0) {
					try {
						List<ContactBean> lists = ContactInfoService.getInstance(MainApplication.getInstance())
								.getContact();
						for (ContactBean bean : lists) {
							if (bean.getContactPhone() != null && bean.getContactName() != null) {
								// 0 = exact name match, 1 = close match, anything else = no match
								int name_distance = 100;
								if (data.trim().equalsIgnoreCase(bean.getContactName().trim())) {
									name_distance = 0;
								} else {
									try {
										String py_data = PinYinUtil.getPingYin(data);
										String py_editDistance = PinYinUtil.getPingYin(bean.getContactName());
										// Substring containment either way, on raw names or on
										// pinyin, counts as a close match before any edit distance
										// is computed.
										if (bean.getContactName().contains(data) || data.contains(bean.getContactName())
												|| py_editDistance.contains(py_data)
												|| py_data.contains(py_editDistance))
											name_distance = 1;
										else {

											name_distance = Similarity.EditDistance(py_data, py_editDistance);
											// Relative threshold on the edit distance. Distance 2
											// against a 14-letter pinyin name gives 2/15 = 0.13, a
											// close match; distance 3 against 10 letters gives
											// 3/11 = 0.27, no match.
											if (name_distance > 1 && name_distance / (1.0f + py_editDistance.length()) < 0.2f) {
												name_distance = 1;
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								if (name_distance == 0) {
									contactBean = bean;
									return null;
								} else if (name_distance == 1) {
									// A contact whose phone or name already appears among the
									// candidates is skipped. After 3 entries, further close
									// matches are ignored.
									boolean isAdd = true;
									for (ContactBean cb : beans) {
										if (cb.getContactPhone().equalsIgnoreCase(bean.getContactPhone())) {
											isAdd = false;
										} else if (cb.getContactName() != null && bean.getContactName() != null
												&& cb.getContactName().equalsIgnoreCase(bean.getContactName())) {
											isAdd = false;
										}
									}
									if (isAdd && beans.size() < 3) {
										beans.add(bean);
									}
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				if (contactBean != null) {
					// Exact match dials through OperateUtil rather than an ACTION_CALL intent
					// built here.
					OperateUtil.callNumber(MainApplication.getInstance(), contactBean.getContactPhone());
					CallAct.this.finish();
					return;
				} else if (!beans.isEmpty()) {
					StringBuffer message = new StringBuffer();
					message.append("请说出您需要拨打的联系人选项的数字,");
					// Shows each found candidate as "index,name,phone" on buttons 0 to 2 and adds
					// it to the spoken list; slots without a candidate are hidden.
					for (int i = 0; i < 3; i++) {
						if (beans.size() > i) {
							ContactBean bean = beans.get(i);
							switch (i) {
								case 0:
								item00.setVisibility(View.VISIBLE);
								item00.setText(i + "," + bean.getContactName() + "," + bean.getContactPhone());
								break;
								case 1:
								item01.setVisibility(View.VISIBLE);
								item01.setText(i + "," + bean.getContactName() + "," + bean.getContactPhone());
								break;
								case 2:
								item02.setVisibility(View.VISIBLE);
								item02.setText(i + "," + bean.getContactName() + "," + bean.getContactPhone());
								break;

							}
							message.append(i + ",," + bean.getContactName() + ",”" + bean.getContactPhone() + "”,");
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
					// The button right after the last candidate becomes the "re-enter" option
					// numbered by the count. With 2 candidates, item00 and item01 show contacts
					// and item02 shows "2,重新输入".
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
					message.append(beans.size() > 3 ? 3 : (beans.size() + ",重新输入"));
					SpeekUtil.getInstance(MainApplication.getInstance()).play(message.toString(),
							new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							showRecogLogo(true);
							SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {

								@Override
								public void stop(ArrayList<String> datas) {
									showRecogLogo(false);
									if (!mSelfAct.isFinishing()) {
										// The spoken choice is interpreted against the candidates
										// found by this search.
										resultAnalyse2(datas);
									}
								}

							});
						}

						@Override
						public void start() {
							showPlayLogo(true);
						}

					});
				} else {
					// No exact or close match: the query is read back and the activity closes
					// after playback.
					SpeekUtil.getInstance(MainApplication.getInstance()).play("抱歉!无法查到联系人:" + data,
							new SpeekStateListener() {

						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							if (!mSelfAct.isFinishing()) {
								mSelfAct.finish();
							}
						}

						@Override
						public void start() {
							showPlayLogo(true);
						}

					});
				}
			}
		}.execute("");

	}

	/**
	 * Maps a spoken answer to an option index via digit or pinyin forms and acts on it. Exceptions
	 * in the matching close the activity.
	 */
	private void resultAnalyse2(ArrayList<String> datas) {
		Log.v("XIM","CallAct resultAnalyse2  1");
		if (datas == null || datas.size() == 0) {
			finish();
			return;
		}
		Log.v("XIM","CallAct resultAnalyse2  2");
		try {
			if (SemanticsUtil.commandCancel(datas)) {
				finish();
			} else {
				int index = -1;
				// Tests run in order 0 to 4 and the first hit wins; no hit leaves index at -1.
				if (PinYinUtil.contrastToPinYin(datas, new String[]{"0", "ling", "lin", "ning", "nin"})) {
					index = 0;
				} else if (PinYinUtil.contrastToPinYin(datas, new String[]{"1", "yi"})) {
					index = 1;
				} else if (PinYinUtil.contrastToPinYin(datas, new String[]{"2", "er"})) {
					index = 2;
				} else if (PinYinUtil.contrastToPinYin(datas, new String[]{"3", "san", "shan"})) {
					index = 3;
				} else if (PinYinUtil.contrastToPinYin(datas, new String[]{"4", "si", "shi"})) {
					index = 4;
				}
				Log.v("XIM","CallAct resultAnalyse2 3 index"+index + " "+beans.size());
				// Any index at or past the candidate count restarts from the prompt. With 2
				// candidates, saying "2" (the re-enter option) or "4" restarts, while -1 closes.
				if (index >= beans.size()) {
					Init(null);
				} else if (index < beans.size() && index >= 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + beans.get(index).getContactPhone()));
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onSpeekPlayEvent(SpeekPlayEvent event) {
		handleEvent(event);
	}
}
