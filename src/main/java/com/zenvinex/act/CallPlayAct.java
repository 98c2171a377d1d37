/*
 * Runs a voice-driven SMS flow: it speaks a prompt, listens for a reply, and then either asks for
 * confirmation or sends a text. A spoken reply holding a run of digits is treated as a number. Any
 * other reply is matched against contacts by name and pinyin on a background thread, and up to
 * three close matches are shown on buttons and read aloud for the user to pick by number.
 * DoSendSMS and sendOrEdit then collect the message content, read it back, and send it on a spoken
 * send command. The fields beans, contactBean and data carry state between these callbacks.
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
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.Similarity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PinYinUtil;
import talvevan.android.util.Util;

import ydx.android.R;

public class CallPlayAct extends LightActivity{
	private static final String TAG = CallPlayAct.class.getSimpleName();
	/**
	 * Choice buttons. Each one's tag is its position, and mOnClickListener uses that tag as an
	 * index into beans.
	 */
	private Button item00;
	private Button item01;
	private Button item02;
	private Button item03;
	private Button item04;
	private Button item05;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so onSpeekPlayEvent receives bus posts
		// for the activity's whole lifetime.
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		InitView();
		Init(getIntent());
	}

	/**
	 * Binds the inherited title view and the six buttons, and sets each button's tag to its
	 * position. item00 to item04 start invisible, while item05 is left as the layout sets it.
	 */
	private void InitView(){
		title = (TextView)findViewById(R.id.title);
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
		// Rerunning Init lets a reused instance restart its call handling when a new intent
		// arrives.
		Init(intent);
	}
	
	@SuppressLint("NewApi")
	private void Init(Intent intent){
		Util.setVolum();
		MainApplication.getInstance().stopCurrentVoiceOper();
		CallOperateUtil.handleCall(CallOperateUtil.NAME);
		CallOperateUtil.NAME = null;
		CallOperateUtil.TYPE = 0;
	}

	/**
	 * Speaks the contact prompt, and when speech stops switches to the listening logo and starts
	 * recognition. Only the first recognition alternative is examined.
	 */
	private void recogContact(){
		String text =  "\u8bf7\u8bf4\u51fa\u8054\u7cfb\u4eba\u540d\u79f0\u6216\u53f7\u7801";
		title.setText(text);
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text,
				new SpeekStateListener() {
					@Override
					public void stop(boolean isError) {
						showPlayLogo(false);
						showRecogLogo(true);
						SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
							@Override
							public void stop(ArrayList<String> datas) {
								showRecogLogo(false);
								// Results that arrive after the activity has started finishing are
								// dropped.
								if(mSelfAct.isFinishing())
									return;
								// An empty result returns without finishing, so the screen stays
								// open with no prompt running.
								if(datas==null || datas.size()==0 || datas.get(0)==null){
									return;
								}
								
								// No return follows the cancel check, so the digit check below
								// still runs on the same result. Later callbacks stop at their
								// isFinishing checks.
								if(SemanticsUtil.commandCancel(datas)){
									mSelfAct.finish();
								}
								
								// find takes the first run of 3 to 18 digits, and group(1) holds
								// the last repetition of that run. For example, "13800138000"
								// gives all 11 digits, while a run of 21 digits splits into 18 and
								// 3 and gives the last 3. Replies with fewer than three
								// consecutive digits go to name matching instead.
								Pattern pat2 = Pattern.compile("(\\d{3,18})+");
								Matcher mat2 = pat2.matcher(datas.get(0));
								if(mat2.find()){
									final String toCall = mat2.group(1);
									Log.v("XIM", "To call:" + toCall);
									SpeekUtil.getInstance(MainApplication.getInstance()).play("\u60a8\u662f\u5426\u8981\u53d1\u77ed\u4fe1\u7ed9\u201c" + toCall + "\u201d\uff1f", new SpeekStateListener(){
										@Override
										public void stop(boolean isError) {
					    					showPlayLogo(false);
					    					showRecogLogo(true);
											SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
												@Override
												public void stop(ArrayList<String> datas) {
													showRecogLogo(false);
													if(mSelfAct.isFinishing())
														return;
													
													// A cancel ends the flow. A reply accepted by
													// contrastTo4 moves on to asking for the content.
													// Any other reply finishes the activity.
													if(SemanticsUtil.commandCancel(datas)){
														finish();
													}else
													if(PinYinUtil.contrastTo4(datas)){
														//do send sms
														DoSendSMS(toCall);
													}else{
														finish();
													}
												}
												
											});
											
											// max_try is inherited from LightActivity. It is
											// decremented once the confirmation prompt has been
											// spoken and recognition has started.
											max_try--;
										}

										@Override
										public void start() {
											showPlayLogo(true);
										}
										
									});
								}else{
									resultAnalyse(datas);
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
	 * Clears the previous candidates and exact match, keeps the first alternative with its spaces
	 * removed, and scans the contacts in an AsyncTask. onPostExecute then acts on the outcome on
	 * the UI thread.
	 */
	private void resultAnalyse(ArrayList<String> datas){
		if(datas == null || datas.size() == 0){
			finish();
			return;
		}

		beans.clear();
		data = datas.get(0).replace(" ", "");
		contactBean = null;
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				// If the text is empty after removing spaces, no scan runs. onPostExecute then
				// finds no candidates and an empty data, so nothing is spoken and the activity
				// stays open.
				if(data.length()==0)
					return null;

				try{
					for(ContactBean bean : ContactInfoService.getInstance(MainApplication.getInstance()).getContact()){
						if(bean.getContactPhone() == null || bean.getContactName() == null)
							continue;

						// 0 = exact name match, 1 = close match, anything else = no match
						int name_distance = 100;
						// An exact match, ignoring case and surrounding spaces, is taken at once
						// and ends the scan.
						if(data.trim().equalsIgnoreCase(bean.getContactName().trim())){
							name_distance = 0;
						}else{
							try{
								String py_data =  PinYinUtil.getPingYin(data);
								String py_editDistance = PinYinUtil.getPingYin(bean.getContactName());

								// A substring match in either direction, on either the characters
								// or the pinyin, counts as a close match.
								if(bean.getContactName().contains(data) || data.contains(bean.getContactName())
										|| py_editDistance.contains(py_data) || py_data.contains(py_editDistance)
										){
									name_distance = 1;
								}else{
									// An edit distance of 0 counts as exact and 1 as close. A
									// larger distance is still close when distance/(1+pinyin
									// length) is below 0.2. For example, with a 14-letter pinyin
									// name, a distance of 2 gives 2/15 ≈ 0.13 and is accepted,
									// while 3 gives 3/15 = 0.2 and is rejected.
									name_distance =  Similarity.EditDistance(py_data,py_editDistance);
									if(name_distance>1 && (float)name_distance/(1+(float)py_editDistance.length())<0.2)
										name_distance = 1;
								}
							}catch(Exception ex){
								// If pinyin conversion fails, the distance stays at 100 and the
								// contact is skipped.
								ex.printStackTrace();
							}
						}
						if(name_distance == 0){
							contactBean = bean;
							break;
						}
						else if(name_distance == 1){

							// A close match is dropped if a held candidate has the same phone or
							// name, ignoring case. At most three are kept, in scan order.
							boolean isAdd = true;
							for(ContactBean cb : beans){
								if(cb.getContactPhone().equalsIgnoreCase(bean.getContactPhone())){
									isAdd = false;
								}else if(cb.getContactName()!=null && bean.getContactName()!=null && cb.getContactName().equalsIgnoreCase(bean.getContactName())){
									isAdd = false;
								}
							}
							if(isAdd && beans.size()<3)
								beans.add(bean);
						}
					}
				}catch(Exception ex){
					// Any failure ends the scan, keeping whatever candidates were gathered so far.
					ex.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if(contactBean!=null){
					DoSendSMS(contactBean.getContactPhone());
				}else if(beans.isEmpty()){
					if(data!=null && data.trim().length()>=1){
						SpeekUtil.getInstance(MainApplication.getInstance()).play("\u62b1\u6b49!\u65e0\u6cd5\u67e5\u5230\u8054\u7cfb\u4eba:"+data, new SpeekStateListener(){
							@Override
							public void stop(boolean isError) {
								showPlayLogo(false);
								if(!mSelfAct.isFinishing())
									mSelfAct.finish();
							}

							@Override
							public void start() {
								showPlayLogo(true);
							}
						});
					}
				}else{
					StringBuffer message = new StringBuffer();
					message.append("\u8bf7\u8bf4\u51fa\u60a8\u9700\u8981\u53d1\u9001\u7684\u8054\u7cfb\u4eba\u9009\u9879\u7684\u6570\u5b57,");
					// Slots 0 to 2 show "index,name,phone" for each candidate and hide unused
					// buttons. The same index is spoken in the message, so it is the number the
					// user says back.
					for(int i=0;i<3;i++){
						if(beans.size()>i){
							ContactBean bean = beans.get(i);
							switch(i){
								case 0:
									item00.setVisibility(View.VISIBLE);
									item00.setText(i+","+bean.getContactName() + ","+ bean.getContactPhone());
									break;
								case 1:
									item01.setVisibility(View.VISIBLE);
									item01.setText(i+","+bean.getContactName() + ","+ bean.getContactPhone());
									break;
								case 2:
									item02.setVisibility(View.VISIBLE);
									item02.setText(i+","+bean.getContactName() + ","+ bean.getContactPhone());
									break;
								default:
							}
							message.append(i + ",," + bean.getContactName() +",\u201d"+ bean.getContactPhone() + "\u201d,");
						}else{
							switch(i){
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

					// The button just after the last candidate becomes the re-enter option,
					// labelled with the candidate count. With two candidates, for example, item02
					// (tag 2) shows "2," plus the label, and clicking it goes to Init because its
					// tag equals beans.size().
					switch(beans.size()){
						case 1:
							item01.setVisibility(View.VISIBLE);
							item01.setText(beans.size()+",\u91cd\u65b0\u8f93\u5165");
							break;
						case 2:
							item02.setVisibility(View.VISIBLE);
							item02.setText(beans.size()+",\u91cd\u65b0\u8f93\u5165");
							break;
						case 3:
							item03.setVisibility(View.VISIBLE);
							item03.setText(beans.size()+",\u91cd\u65b0\u8f93\u5165");
							break;
					}
					// Because of operator precedence, the ternary picks either 3 alone or the
					// count with its label. beans holds at most three, so the count with the label
					// is appended.
					message.append(beans.size()>3?3:beans.size()+",\u91cd\u65b0\u8f93\u5165");
					SpeekUtil.getInstance(MainApplication.getInstance()).play(message.toString(), new SpeekStateListener(){
						@Override
						public void stop(boolean isError) {
							showPlayLogo(false);
							showRecogLogo(true);
							SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
								@Override
								public void stop(ArrayList<String> datas) {
									showRecogLogo(false);
									if(mSelfAct.isFinishing())
										return;
									resultAnalyse2(datas);

								}
							});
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
	 * Maps the spoken option number onto beans and sends to the chosen candidate. Out-of-range
	 * choices go to Init(null), and a cancel or any exception finishes.
	 */
	private void resultAnalyse2(ArrayList<String> datas){
		Log.v("XIM", "SMSAct resultAnalyse2  1");
		if(datas == null || datas.size() == 0){
			finish();
			return;
		}
		Log.v("XIM", "SMSAct resultAnalyse2  2");
		
		try{
			if(SemanticsUtil.commandCancel(datas)){
				finish();
				return;
			}

			// The default is the re-enter slot, used when no digit word is recognised.
			int index = beans.size();
			// Each digit is tried with its spoken pinyin variants, in order from 0 to 4, and the
			// first match wins.
			if(PinYinUtil.contrastToPinYin(datas,new String[]{"0","ling","lin","ning","nin"})){
				index  = 0;
			}else if(PinYinUtil.contrastToPinYin(datas,new String[]{"1","yi"})){
				index  = 1;
			}else if(PinYinUtil.contrastToPinYin(datas,new String[]{"2","er"})){
				index  = 2;
			}else if(PinYinUtil.contrastToPinYin(datas,new String[]{"3","san","shan"})){
				index  = 3;
			}else if(PinYinUtil.contrastToPinYin(datas,new String[]{"4","si","shi"})){
				index  = 4;
			}
			
			Log.v("XIM", "SMSAct resultAnalyse2 3 index" + index + " " + beans.size());

			// The re-enter slot, or a number at or beyond the candidate count, runs Init(null)
			// instead of sending.
			if(index>=beans.size()){
				Init(null);
			}else{
				if(index>=beans.size() || index <0)
					throw new Exception();

				try{
					DoSendSMS(beans.get(index).getContactPhone());
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
			
		}catch(Exception e){
			finish();
		}
	}

	/**
	 * The last searched text with its spaces removed. It is read by the background scan and by the
	 * not-found prompt.
	 */
	String data;
	/**
	 * A tag of 4 or more, or one past the candidates, clears the speech and recognition listeners,
	 * stops both, and runs Init(null). Any other tag sends to the candidate at that index.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			if(tag>=4||tag>=beans.size()){
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).clearListener();
				SpeekUtil.getInstance(MainApplication.getInstance()).clearListener();
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).stopAudio();
				SpeekUtil.getInstance(MainApplication.getInstance()).stop();
				Init(null);
				return;
			}

			if(beans.size()>tag){
				ContactBean bean = beans.get(tag);
				//发送短信
				DoSendSMS(bean.getContactPhone());
			}
		}
	};

	boolean matchingContacts = false;
	/**
	 * Close-match candidates in scan order. No two share a phone or name, and the list index is
	 * both the button tag and the spoken number.
	 */
	ArrayList<ContactBean> beans = new ArrayList<ContactBean>();
	/**
	 * The exact match from the last scan, or null when there was none.
	 */
	ContactBean contactBean = null;
	
	/**
	 * Asks for the message content, then reads it back and asks whether to send or edit. An empty
	 * reply finishes the activity. An exception while starting the prompt prints its stack trace
	 * and finishes.
	 */
	public void DoSendSMS(final String toNumber){
		        try{

				Log.v("XIM", "To send sms to:" + toNumber);
		    	SpeekUtil.getInstance(MainApplication.getInstance()).play("\u8bf7\u8bf4\u51fa\u77ed\u4fe1\u5185\u5bb9", new SpeekStateListener(){
					@Override
					public void stop(boolean isError) {
						showPlayLogo(false);
						showRecogLogo(true);
						SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
							@Override
							public void stop(ArrayList<String> datas) {
								showRecogLogo(false);
								if(mSelfAct.isFinishing())
									return;
								
								Log.v("XIM", "speak stop say content.");
								
								if(datas == null || datas.size() == 0 || datas.get(0) == null || datas.get(0).length() <=0 ){
									finish();
								}else{
									final String SMSContent = datas.get(0);
									SpeekUtil.getInstance(MainApplication.getInstance()).play("\u60a8\u7684\u77ed\u4fe1\u5185\u5bb9\u4e3a\uff1a\u201c" + SMSContent + "\u201d\uff1f\u3010\u53d1\u9001\u3011\u8fd8\u662f\u3010\u4fee\u6539\u3011", new SpeekStateListener(){
										@Override
										public void stop(boolean isError) {
											showPlayLogo(false);
											showRecogLogo(true);
											// Listening for send or edit starts only after the
											// read-back has finished speaking.
											sendOrEdit(SMSContent, toNumber);
											max_try--;
										}
										@Override
										public void start() {
											showPlayLogo(true);
										}
										
									});
								}
							}
						});
						// max_try is decremented after the content prompt and again after the
						// read-back.
						max_try--;
					}

					@Override
					public void start() {
						showPlayLogo(true);
					}
		    	});
		        }catch(Exception ex){
		        	ex.printStackTrace();
		        	finish();
		        }
	}
	
	/**
	 * Listens for the reply to the read-back. Send transmits the message, modify returns to
	 * DoSendSMS for new content to the same number, and cancel or an empty reply finishes. Any
	 * other reply listens again with no new prompt and no count limiting the loop.
	 */
	private void sendOrEdit(final String SMSContent, final String toNumber){
		SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
			@Override
			public void stop(ArrayList<String> datas) {
				showRecogLogo(false);
				
				if(mSelfAct.isFinishing())
					return;
				
				if(datas == null || datas.size()<=0 || datas.get(0) == null || datas.get(0).length() <=0 ){
					finish();
				}else{
					if(SemanticsUtil.commandCancel(datas)){
						finish();
					}else
					if(SemanticsUtil.commandSend(datas)){
						Log.v("XIM", "do send sms .");

                        String name = toNumber;
                        try{
                            String speek = "\u6b63\u5728\u53d1\u9001";
                            SmsManager sms = SmsManager.getDefault();
                            // divideMessage splits long text into SMS-sized parts. Each part is
                            // sent on its own, with no sent or delivery intents.
                            ArrayList<String> msgs = sms.divideMessage(SMSContent);
                            for (String s : msgs) {
                                sms.sendTextMessage(name, null, s, null, null);
                            }
                            // The message is written to the system SMS store, and the activity
                            // finishes, only after the sending notice has been spoken.
                            SpeekUtil.getInstance(MainApplication.getInstance()).play(speek, new SpeekStateListener(){
                                @Override
                                public void stop(boolean isError) {
                                    showPlayLogo(false);
                                    CustomServiceUtil.insertSystemSms(MainApplication.getInstance(), SMSContent, toNumber);
                                    mSelfAct.finish();
                                }

                                @Override
                                public void start() {
                                    showPlayLogo(true);
                                }

                            });
                        }catch(Exception ex){
                            // Any failure while sending finishes the activity without a spoken
                            // notice.
                            mSelfAct.finish();
                        }
					}else if(SemanticsUtil.commandModify(datas)){
                        DoSendSMS(toNumber);
                    }else{
						sendOrEdit(SMSContent, toNumber);
					}
				}
			}
		});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Bus events are forwarded to the inherited handleEvent.
     */
    @Subscribe
    public void onSpeekPlayEvent(SpeekPlayEvent event) {
        handleEvent(event);
    }

}
