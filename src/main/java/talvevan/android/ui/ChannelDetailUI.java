/*
 * Shows one chat group's details and members and lets the user join, leave, share, edit or dismiss
 * it through URL query requests to the group server. Launch extras, or the stored current channel
 * when there are none, seed the fields. Except for the public group, getGroupDetailTask then
 * refreshes them and chains getGroupTask, which loads members and sets isMem. The group fields and
 * the isCreater, isMem and isCommon flags are shared by click handlers and task callbacks, and the
 * submit button's label decides join or leave. Each request runs in an AsyncTask whose callback
 * updates views or the stored channel, or finishes the screen.
 */
package talvevan.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talvevan.android.FriendControl;
import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.adapter.ChannelMemListAdapter;
import talvevan.android.bean.ChannelBean;
import talvevan.android.bean.ChannelResult;
import talvevan.android.bean.FriendNodeResult;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.NumberUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.AnswerDialog;
import talvevan.android.view.InputDialog;
import talvevan.android.view.ItemChosDialog;
import talvevan.android.view.PromptDialog;

import ydx.android.R;

public class ChannelDetailUI extends SwipeBackBaseUI implements OnClickListener{
	
	private static final String TAG = ChannelDetailUI.class.getSimpleName(); 
	/**
	 * Group lookup and member list endpoints; each call appends user_id, pwd and a GBK-encoded
	 * groupname as query parameters.
	 */
	private static final String QUERY_BY_NAME_URL = "http://www.carclub.example/a2buser/grouptalk/QueryGroupByName2.php"; 
	private static final String QUERY_MEMBERS = "http://www.carclub.example/a2buser/grouptalk/QueryGroupMembers2.php";
	private TextView  tx_name,tx_creater,tx_desc,tx_question, 
		tx_answer,tx_mem,tx_right,tx_right_2;
	private Button btn_submmit;
	private RelativeLayout rl4,rl5;
	/**
	 * Backing list handed to ChannelMemListAdapter in initView, so adding, removing or clearing
	 * entries here and then calling notifyDataSetChanged is what changes the visible member list.
	 */
	private List<FriendNodeInfo> listData = new ArrayList<FriendNodeInfo>();
	
	/**
	 * Current group values; filled from launch extras, then overwritten by non-blank server
	 * values, and read when building requests and dialogs.
	 */
	private String mGroupName, mDesc, mQuestion, mAnswer, mCreater;
	
	private ListView friendsLv;
	private ChannelMemListAdapter listAdapter;
	/**
	 * isCreater unlocks editing and dismissing, isMem is set once the current account appears in
	 * the member list, and isCommon marks the public group, which skips the server lookup and
	 * joins under XWBOARD.
	 */
	private boolean isCreater = false, isMem = false, isCommon = false;
	
	/**
	 * One prompt dialog reused for both the dismiss-group and remove-member confirmations; each
	 * show replaces its title, content and confirm listener.
	 */
	private PromptDialog promptDlg;
	private ItemChosDialog btnDialog;
	private InputDialog inputGname, inputDesc, inputQuestion, inputAnswer;
	private AnswerDialog answerDlg;
	private FriendNodeInfo kickNode;
	private ItemChosDialog shareDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_channel_detail);
		// Added to ChannelUI's shared list; onDestroy removes it again, and openChannel calls
		// ChannelUI.clearUI.
		ChannelUI.UIList.add(this);
		// initView must run first: getIntentData writes into tx_name, rl4, rl5, btn_submmit and
		// listAdapter, which are null until initView looks them up.
		initView();
		getIntentData();
		// The public group is not looked up on the server, so only other groups are refreshed.
		if(!isCommon){
			getGroupDetailTask(mGroupName);
		}
	}
	
	/**
	 * Fetches the group's record by name, copies each non-blank field over the launch values, then
	 * loads members; nothing is sent when the name, data center or account is missing or the
	 * account is blank.
	 */
	private void getGroupDetailTask(String groupName){
		if(groupName==null||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String name = PersistenceDataUtil.getCurAccount();
		if(name.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						// The name is round-tripped through GBK bytes and then URL-encoded as GBK,
						// while the password is appended unencoded. The log call masks the pwd
						// value, so pwd=abc&groupname=x is logged as pwd=***&groupname=x.
						String httpUrl = QUERY_BY_NAME_URL
								+ "?user_id="
								+ URLEncoder.encode(name,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(groupName.getBytes("GBK"),"gbk"),"gbk");
						Log.e(TAG, "getGroupDetailTask url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
						result = NetTaskUtil.getDataTaskSync(httpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(String strs) {
					try {
						// The body is itself URL-encoded GBK; a null body or a decode or parse
						// failure lands in the catch, which also skips the member query.
						strs = URLDecoder.decode(strs, "GBK");
						ChannelResult channels = GsonUtil.GsonToBean(strs,
								ChannelResult.class);
						if (channels != null && channels.getResult()!=null) {
							// Only the first result entry is used.
							ChannelBean bean = channels.getResult().get(0);
							// Blank server fields leave the values from the launch extras in
							// place.
							if(bean.getGroup_name()!=null&&bean.getGroup_name().trim().length()>0){
								mGroupName = bean.getGroup_name();
							}
							if(bean.getGroup_desc()!=null&&bean.getGroup_desc().trim().length()>0){
								mDesc = bean.getGroup_desc();
							}
							if(bean.getGroup_creator()!=null&&bean.getGroup_creator().trim().length()>0){
								mCreater = bean.getGroup_creator();
							}
							if(bean.getGroup_join_question()!=null
									&&bean.getGroup_join_question().trim().length()>0){
								mQuestion = bean.getGroup_join_question();
							}
							if(bean.getGroup_join_answer()!=null&&
									bean.getGroup_join_answer().trim().length()>0){
								mAnswer = bean.getGroup_join_answer();
							}
							setViewData();
						}else if(mGroupName.equals(PersistenceDataUtil.getCurChannel())){
							PersistenceDataUtil.setCurChannel("公共车友会");
						}
						// Members are loaded only after details, so mGroupName here may already
						// hold the server's value.
						getGroupTask(mGroupName);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.execute("");
		}
	}
	
	/**
	 * Loads the member list, appends it to listData, sets isMem when the current account is among
	 * the members, and then refreshes through updateListView.
	 */
	private void getGroupTask(String groupName){
		if(groupName==null||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String name = PersistenceDataUtil.getCurAccount();
		if(name.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = QUERY_MEMBERS+"?user_id="+URLEncoder.encode(name,"gbk")+
								"&pwd="+XWDataCenter.getWEBAccessPassword()+
								"&groupname="+URLEncoder.encode(new String(groupName.getBytes("GBK"),"gbk"),"gbk");
						result = NetTaskUtil.getDataTaskSync(httpUrl);
						Log.e(TAG, "getGroupTask url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPostExecute(String strs) {
					// Results that arrive after the screen is destroyed are ignored.
					if (bIsDestroy) return;
					if (strs == null) return;
					Log.e(TAG, "strs:" + strs);
					// Empty bodies, or bodies starting with Error, leave the list untouched.
					if (strs == null || strs.trim().length() == 0 
							|| strs.trim().startsWith("Error"))
						return;
					try{
						strs = URLDecoder.decode(strs, "gbk");
						FriendNodeResult resultBeans = GsonUtil.GsonToBean(strs, FriendNodeResult.class);
						if(resultBeans!=null&&resultBeans.getResult()!=null){
							// Entries are appended, not swapped in, so anything already in
							// listData stays.
							listData.addAll(resultBeans.getResult());
							if(listData.size()>0){
								for(FriendNodeInfo bean: listData){
									if(bean.getLogin_name()!=null&&bean.getLogin_name().equals(PersistenceDataUtil.getCurAccount())){
										isMem = true;
										break;
									}
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Runs even when parsing failed, so the creator label and member count reflect
					// whatever listData holds.
					updateListView();
				}
			}.execute("");
		}
	}
	
	/**
	 * Looks up views and wires the click handlers; the edit rows act only for the creator, and
	 * their input dialogs are built on first tap and then reused.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText("车友会资料");
		tx_right = (TextView)findViewById(R.id.tx_right);
		tx_right.setOnClickListener(this);
		tx_right_2 = (TextView)findViewById(R.id.tx_right_2);
		tx_right_2.setText("分享");
		tx_right_2.setOnClickListener(this);
		tx_right_2.setVisibility(View.VISIBLE);
		findViewById(R.id.type_select).setVisibility(View.GONE);
		findViewById(R.id.type_select).setOnClickListener(this);
		rl4 = (RelativeLayout) findViewById(R.id.rl_4);
		rl5 = (RelativeLayout) findViewById(R.id.rl_5);
		tx_name = (TextView)findViewById(R.id.tx_name);
		tx_creater = (TextView)findViewById(R.id.tx_creater);
		tx_desc = (TextView)findViewById(R.id.tx_desc);
		tx_question = (TextView)findViewById(R.id.tx_question);
		tx_answer = (TextView)findViewById(R.id.tx_answer);
		tx_mem = (TextView)findViewById(R.id.tx_mem);
		findViewById(R.id.rl_1).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Only the creator may rename; for others the tap does nothing.
				if(!isCreater) return;
				if(inputGname==null){
					String[] titles = new String[]{"车友会名称",
							"请输入新的车友会名称"};
					inputGname = new InputDialog(baseAct, titles);
					inputGname.setConfirmListener(new InputDialog.OnConfirmListener(){
						@Override
						public void onConfirm(String[] inputedData) {
							if(inputedData!=null&&inputedData.length>0){
								String text = inputedData[0];
								if(text!=null&&text.trim().length()>0){
									//发送数据
									tx_name.setText(text.trim());
									// modifyGroupNameTask reads the new name back from tx_name,
									// which is why the label is set first; blank input sends
									// nothing but still closes the dialog.
									modifyGroupNameTask();
								}
							}
							inputGname.dismiss();
						}
					});
				}
				inputGname.show();
			}
		});
		findViewById(R.id.rl_2).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Tapping the creator row opens the chat and add-friend chooser, except when the
				// current user is the creator.
				if(mCreater==null||PersistenceDataUtil.getCurAccount()==null) return;
				if(mCreater.equals(PersistenceDataUtil.getCurAccount())){
					Toast.makeText(baseAct, "不能与自己对话", Toast.LENGTH_SHORT).show();
				}else{
					FriendNodeInfo fni = new FriendNodeInfo();
					fni.setLogin_name(mCreater);
					// The chooser title takes the creator label's current text, which may already
					// be masked.
					fni.setSignName(tx_creater.getText().toString());
					showWindow(baseAct, fni);
				}
			}
		});
		findViewById(R.id.rl_3).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!isCreater) return;
				if(inputDesc==null){
					String[] titles = new String[]{"车友会简介",
							"请输入车友会简介"};
					inputDesc = new InputDialog(baseAct, titles);
					inputDesc.setConfirmListener(new InputDialog.OnConfirmListener(){
						@Override
						public void onConfirm(String[] inputedData) {
							if(inputedData!=null&&inputedData.length>0){
								String text = inputedData[0];
								if(text!=null&&text.trim().length()>0){
									//发送数据
									tx_desc.setText(text.trim());
									// modifyGroupTask sends description, question and answer
									// together from their labels, so the new text goes out with
									// the two unchanged values.
									modifyGroupTask();
								}
							}
							inputDesc.dismiss();
						}
					});
				}
				inputDesc.show();
			}
		});
		findViewById(R.id.rl_4).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!isCreater) return;
				if(inputQuestion==null){
					String[] titles = new String[]{"车友会问题",
							"请输入车友会问题"};
					inputQuestion = new InputDialog(baseAct, titles);
					inputQuestion.setConfirmListener(new InputDialog.OnConfirmListener(){
						@Override
						public void onConfirm(String[] inputedData) {
							if(inputedData!=null&&inputedData.length>0){
								String text = inputedData[0];
								if(text!=null&&text.trim().length()>0){
									//发送数据
									tx_question.setText(text.trim());
									modifyGroupTask();
								}
							}
							inputQuestion.dismiss();
						}
					});
				}
				inputQuestion.show();
			}
		});
		findViewById(R.id.rl_5).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if(!isCreater) return;
				if(inputAnswer==null){
					String[] titles = new String[]{"车友会答案",
							"请输入车友会答案"};
					inputAnswer = new InputDialog(baseAct, titles);
					inputAnswer.setConfirmListener(new InputDialog.OnConfirmListener(){
						@Override
						public void onConfirm(String[] inputedData) {
							if(inputedData!=null&&inputedData.length>0){
								String text = inputedData[0];
								if(text!=null&&text.trim().length()>0){
									//发送数据
									tx_answer.setText(text.trim());
									modifyGroupTask();
								}
							}
							inputAnswer.dismiss();
						}
					});
				}
				inputAnswer.show();
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		btn_submmit = (Button)findViewById(R.id.btn_submmit);
		btn_submmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The label set by setViewData chooses the action: a join label joins, and any
				// other label leaves.
				if(btn_submmit.getText().toString().contains("进入车友会")){
					if(isCommon){
						// The public group is joined under the server name XWBOARD with no answer.
						addChannelTask("XWBOARD","",true);
					}else if(!isCreater&&!isMem){
						// Non-members go through showAddDlg, which may ask the join question.
						showAddDlg(PersistenceDataUtil.getCurAccount());
					}else{
						// Members or the creator rejoin with the stored answer when one exists.
						if(mAnswer==null||mAnswer.trim().length()==0){
							if(XWDataCenter.xwDC!=null&&PersistenceDataUtil.getCurAccount()!=null){
								showAddDlg(PersistenceDataUtil.getCurAccount());
							}
						}else{
							addChannelTask(mGroupName,mAnswer,true);
						}
					}
				}else{
					// Leaving means joining the public group; mGroupName is switched first because
					// addChannelTask stores mGroupName as the current channel on success.
					mGroupName = "公共车友会";
					addChannelTask("XWBOARD","",false);
				}
			}
			
		});
		friendsLv = (ListView) findViewById(R.id.lv_friends);
		listAdapter = new ChannelMemListAdapter(listData, baseAct);
		friendsLv.setAdapter(listAdapter);
		friendsLv.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				if(listData==null||position>=listData.size()) return;
				FriendNodeInfo fni = listData.get(position);
				// Tapping one's own entry does nothing.
				if(fni==null||fni.getLogin_name().equals(PersistenceDataUtil.getCurAccount())) return;
				openTempTalk(fni.getLogin_name());
			}
		});
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Seeds the fields from launch extras; with no extras it shows the stored current channel and
	 * flags it as public when it matches the public group name.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent==null||intent.getExtras()==null){
			String name = PersistenceDataUtil.getCurChannel();
			if(name.equals("公共车友会")){
				isCommon = true;
			}
			mGroupName = name;
			tx_name.setText(mGroupName);
			if(isCommon){
				// The public group gets no join or leave button here.
				btn_submmit.setVisibility(View.GONE);
			}
			return;
		}
		if(btn_submmit!=null){
			btn_submmit.setVisibility(View.VISIBLE);
		}
		Bundle data = intent.getExtras();
		if(data.containsKey("groupName")){
			mGroupName = data.getString("groupName");
			if(mGroupName!=null){
				tx_name.setText(mGroupName);
				if(mGroupName.equals("公共车友会")){
					isCommon = true;
				}
			}
		}
		if(data.containsKey("desc")){
			mDesc = data.getString("desc");
			if(mDesc!=null){
				// The description may contain HTML; Html.fromHtml reduces it to plain text before
				// display.
				mDesc = Html.fromHtml(mDesc).toString();
				tx_desc.setText(mDesc);
			}
		}
		if(data.containsKey("userid")){
			mCreater = data.getString("userid");
			// When the creator id matches the current account, the question and answer rows are
			// shown and the adapter is told; setViewData repeats this after the server lookup.
			if(mCreater!=null&&mCreater.equals(PersistenceDataUtil.getCurAccount())){
				isCreater = true;
				listAdapter.setCreater(isCreater);
				rl4.setVisibility(View.VISIBLE);
				rl5.setVisibility(View.VISIBLE);
			}else{
				isCreater = false;
				listAdapter.setCreater(isCreater);
				rl4.setVisibility(View.GONE);
				rl5.setVisibility(View.GONE);
			}
		}
		if(data.containsKey("question")){
			mQuestion = data.getString("question");
			if(mQuestion!=null){
				tx_question.setText(mQuestion);
			}
		}
		if(data.containsKey("answer")){
			mAnswer = data.getString("answer");
			if(mAnswer!=null){
				tx_answer.setText(mAnswer);
			}
		}
	}

	/**
	 * Sets the creator label from the creator's member entry, then either shows the member count
	 * or, for a non-member, clears the list; nothing runs on an empty list.
	 */
	private void updateListView() {
		if(listData!=null&&listData.size()>0){
			FriendNodeInfo fni = null;
			for(FriendNodeInfo node: listData){
				if(node!=null&&node.getLogin_name().equals(mCreater)){
					fni = node;
					break;
				}
			}
			if(fni!=null){
				String name = fni.getSignName();
				if(name!=null&&name.trim().length()>0){
					if(NumberUtil.isCellPhone(name)){
						// A phone-number name keeps its first three characters and everything from
						// index 8, so 13812345678 becomes 138*****678.
						name = name.substring(0, 3)+"*****"+name.substring(8,name.length());
					}
					tx_creater.setText(name);
				}
			}
			// Non-members don't see the member list, and clearing here also drops the entries from
			// listData itself.
			if(!isMem){
				listData.clear();
				listAdapter.notifyDataSetChanged();
				return;
			}
			tx_mem.setText("成员("+listData.size()+")");
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pushes the current fields into the views, re-derives isCreater, and labels the submit button
	 * for leaving when this group is the stored current channel and for joining otherwise.
	 */
	private void setViewData() {
		if(mGroupName!=null){
			tx_name.setText(mGroupName);
		}
		if(mCreater!=null){
			String name = mCreater;
			if(NumberUtil.isCellPhone(name)){
				name = name.substring(0, 3)+"*****"+name.substring(8,name.length());
			}
			tx_creater.setText(name);
		}
		if(mDesc!=null){
			tx_desc.setText(mDesc);
		}
		if(mCreater!=null&&PersistenceDataUtil.getCurAccount()!=null){
			if(mCreater.equals(PersistenceDataUtil.getCurAccount())){
				isCreater = true;
				listAdapter.setCreater(isCreater);
				rl4.setVisibility(View.VISIBLE);
				rl5.setVisibility(View.VISIBLE);
				// Only the creator gets the dismiss action in the title bar.
				tx_right.setVisibility(View.VISIBLE);
				tx_right.setText("解散");
			}else{
				isCreater = false;
				listAdapter.setCreater(isCreater);
				rl4.setVisibility(View.GONE);
				rl5.setVisibility(View.GONE);
				tx_right.setText("");
			}
		}
		if(mQuestion!=null){
			tx_question.setText(mQuestion);
		}
		if(mAnswer!=null){
			tx_answer.setText(mAnswer);
		}
		if(isCommon){
			if(btn_submmit!=null){
				btn_submmit.setVisibility(View.GONE);
			}
		}else if(mGroupName.equals(PersistenceDataUtil.getCurChannel())){
			// The join or leave label set here is what the submit button's listener checks.
			btn_submmit.setText("退出车友会");
		}else{
			btn_submmit.setText("进入车友会");
		}
	}

	@Override
	public void onClick(View v) {
		// Title-bar actions: the right text dismisses the group and the second one opens sharing.
		switch(v.getId()){
		case R.id.tx_right:
			showDelGroupDlg(mGroupName);
			break;
		case R.id.tx_right_2:
			openShareDg();
			break;
		}
	}
	
	/**
	 * Builds the share chooser once; the first string is its title, and the tapped button's text
	 * picks the channel.
	 */
	private void openShareDg(){
		if(shareDialog==null){
			String[] titles = new String[]{"分享车友会","微信好友", "微信朋友圈",
        		"短信"};
			shareDialog = new ItemChosDialog(baseAct, titles);
			shareDialog.setListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// The chooser is dismissed first, whatever was tapped.
					shareDialog.dismiss();
					if(v instanceof android.widget.Button){
						String tx = ((android.widget.Button)v).getText().toString();
						if(tx.equals("微信好友")){
							shareToWCReq();
						}else if(tx.equals("微信朋友圈")){
							shareToWCFriendReq();
						}else if(tx.equals("短信")){
							shareToSMS();
						}
					}
				}
			});
		}
		shareDialog.show();
	}

	/**
	 * The three share paths send the same text built from the group name and the same landing URL;
	 * SMS joins them into one message.
	 */
	private void shareToWCFriendReq() {
		String url = "http://www.carclub.example/che/a/chanpinjieshao/";
		String desc = "开车时也能安全聊天啦!我在e道伴侣 '"+mGroupName+"' 车友会等你!";
		getShareUtil().sendWCMomentsReq(mGroupName, url, desc, null);
	}

	private void shareToWCReq() {
		String url = "http://www.carclub.example/che/a/chanpinjieshao/";
		String desc = "开车时也能安全聊天啦!我在e道伴侣 '"+mGroupName+"' 车友会等你!";
		getShareUtil().sendWCReq(mGroupName, url, desc, null);
	}

	private void shareToSMS() {
		String url = "http://www.carclub.example/che/a/chanpinjieshao/";
		String desc = "开车时也能安全聊天啦!我在e道伴侣 '"+mGroupName+"' 车友会等你!";
		getShareUtil().sendSMS(baseAct, desc+url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate.
		ChannelUI.UIList.remove(this);
	}
	
	/**
	 * Asks for confirmation before dismissing the group; the shared prompt dialog is reconfigured
	 * on every call.
	 */
	public void showDelGroupDlg(final String groupname){
		if(groupname==null) return;
		if(promptDlg==null){
			promptDlg = new PromptDialog(baseAct, new String[]{"",""});
		}
		promptDlg.setTitle("解散车友会");
		promptDlg.setContent("将车友会 "+groupname+" 删除,\n是否继续?");
		promptDlg.getContentView().setTextSize(16);
		promptDlg.getContentView().setTextColor(getResources().getColor(R.color.black));
		promptDlg.setCancelVisiable(View.VISIBLE);
		promptDlg.setConfirmListener(new PromptDialog.OnConfirmListener() {
			@Override
			public void onConfirm(String[] inputedData) {
				// kickGroupTask builds its request from mGroupName, while groupname only drives
				// the result handling.
				kickGroupTask(groupname); 
			}
		});
		promptDlg.show();
	}

	/**
	 * Confirms removal of a member other than the current user, naming them by sign name or else
	 * login name, with phone numbers masked.
	 */
	public void showDelDlg(final FriendNodeInfo fni){
		if(fni==null||fni.getLogin_name().equals(PersistenceDataUtil.getCurAccount())) return;
		String login_name;
		if(fni.getSignName()==null){
			login_name = fni.getLogin_name();
		}else{
			login_name = fni.getSignName();
		}
		if(NumberUtil.isCellPhone(login_name)){
			login_name = login_name.substring(0, 3)+"*****"+login_name.substring(8,login_name.length());
		}
		if(promptDlg==null){
			promptDlg = new PromptDialog(baseAct, new String[]{"",""});
		}
		promptDlg.setTitle("删除成员");
		promptDlg.setContent("将成员 "+login_name+" 删除,\n是否继续?");
		promptDlg.getContentView().setTextSize(16);
		promptDlg.getContentView().setTextColor(getResources().getColor(R.color.black));
		promptDlg.setCancelVisiable(View.VISIBLE);
		promptDlg.setConfirmListener(new PromptDialog.OnConfirmListener() {
			@Override
			public void onConfirm(String[] inputedData) {
				kickTask(fni.getLogin_name());
			}
		});
		promptDlg.show();
	}
	
/**
 * Removes a member on the server; when the response contains ok in any letter case, the matching
 * entry is dropped from listData and the list is refreshed.
 */
private void kickTask(final String kickuser){
		if(kickuser==null||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String name = PersistenceDataUtil.getCurAccount();
		if(name.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = "http://www.carclub.example/a2buser/grouptalk/KickMember.php"
								+ "?user_id="
								+ URLEncoder.encode(name,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(mGroupName.getBytes("GBK"),"gbk"),"gbk")
								+ "&kickuser="
								+ URLEncoder.encode(kickuser,"gbk");
						Log.e(TAG, "encode url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
						result = NetTaskUtil.getDataTaskSync(httpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showPlg("");
				}

				@Override
				protected void onPostExecute(String strs) {
					super.onPostExecute(strs);
					disPlg();
					if (strs == null)
						return;
					if (strs.trim().length() > 0) {
						if (strs.toLowerCase().contains("ok")) {
							if(listData.size()>0){
								for(FriendNodeInfo bean: listData){
									if(bean.getLogin_name().equals(kickuser)){
										kickNode = bean;
										break;
									}
								}
								if(kickNode!=null){
									listData.remove(kickNode);
									updateListView();
								}
							}
							showToastTips("成功踢掉成员 ");
						} else {
							showToastTips("踢人失败");
						}
					} else {
						showToastTips("踢人失败");
					}
				}
			}.execute("");
		}
	}

	/**
	 * Renames the group to the text in tx_name; oldName is captured first so the request names the
	 * group as the server still knows it.
	 */
	private void modifyGroupNameTask(){
		String oldName = mGroupName;
		final String newName = tx_name.getText().toString().trim();
		if(!isCreater||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String account = PersistenceDataUtil.getCurAccount();
		if(account.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = "http://www.carclub.example/a2buser/grouptalk/ModifyGroupName.php"
								+ "?user_id="
								+ URLEncoder.encode(account,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(oldName.getBytes("GBK"),"gbk"),"gbk")
								+ "&newgroupname="
								+ URLEncoder.encode(new String(newName.getBytes("GBK"),"gbk"),"gbk");
						Log.e(TAG, "encode url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
						result = NetTaskUtil.getDataTaskSync(httpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showPlg("");
				}

				@Override
				protected void onPostExecute(String strs) {
					disPlg();
					if (strs == null)
						return;
					Log.e(TAG, "strs:"+strs);
					if (strs.trim().length() > 0) {
						if (strs.toLowerCase().contains("ok")) {
							// A renamed group that was the stored current channel stays current
							// under its new name.
							if (oldName.equals(PersistenceDataUtil.getCurChannel()))
								PersistenceDataUtil.setCurChannel(newName);
							mGroupName = newName;
							showToastTips("成功修改车友会 ");
						} else {
							showToastTips("修改车友会失败");
						}
					} else {
						showToastTips("修改车友会失败");
					}
				}
			}.execute("");
		}
	}
	
	/**
	 * Sends description, question and answer as shown in their labels, together with mGroupName;
	 * only a toast reports the outcome.
	 */
	private void modifyGroupTask(){
		final String name = mGroupName;
		final String desc = tx_desc.getText().toString().trim();
		final String qustion = tx_question.getText().toString().trim();
		final String answer = tx_answer.getText().toString().trim();
		if(!isCreater||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String account = PersistenceDataUtil.getCurAccount();
		if(account.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = "http://www.carclub.example/a2buser/grouptalk/ModifyGroup.php"
								+ "?user_id="
								+ URLEncoder.encode(account,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(name.getBytes("GBK"),"gbk"),"gbk")
								+ "&groupdesc="
								+ URLEncoder.encode(new String(desc.getBytes("GBK"),"gbk"),"gbk")
								+ "&joinquestion="
								+ URLEncoder.encode(new String(qustion.getBytes("GBK"),"gbk"),"gbk")
								+ "&joinanswer="
								+ URLEncoder.encode(new String(answer.getBytes("GBK"),"gbk"),"gbk");
						result = NetTaskUtil.getDataTaskSync(httpUrl);
						Log.e(TAG, "encode url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showPlg("");
				}

				@Override
				protected void onPostExecute(String strs) {
					disPlg();
					if (strs == null)
						return;
					if (strs.trim().length() > 0) {
						if (strs.toLowerCase().contains("ok")) {
							showToastTips("成功修改车友会");
						} else {
							showToastTips("修改车友会失败");
						}
					} else {
						showToastTips("修改车友会失败");
					}
				}
			}.execute("");
		}
	}
	
	/**
	 * Dismisses the group on the server; on success it clears it as current channel if needed,
	 * returns RESULT_OK with the name in the groupname extra, and finishes the screen.
	 */
	private void kickGroupTask(final String groupname){
		if(groupname==null||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String name = PersistenceDataUtil.getCurAccount();
		if(name.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = "http://www.carclub.example/a2buser/grouptalk/DismissGroup.php"
								+ "?user_id="
								+ URLEncoder.encode(name,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(mGroupName.getBytes("GBK"),"gbk"),"gbk");
						result = NetTaskUtil.getDataTaskSync(httpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showPlg("");
				}

				@Override
				protected void onPostExecute(String strs) {
					super.onPostExecute(strs);
					disPlg();
					// Here a null or blank response shows the failure toast rather than returning
					// silently.
					if (strs == null || strs.trim().length() == 0) {
						showToastTips("解散车友会失败");
						return;
					}
					if (strs.toLowerCase().contains("ok")) {
						if(groupname.equals(PersistenceDataUtil.getCurChannel())){
							PersistenceDataUtil.setCurChannel("公共车友会");
						}
						showToastTips("成功解散车友会 ");
						Intent data=new Intent();
						data.putExtra("groupname",groupname);
						baseAct.setResult(RESULT_OK,data);
						baseAct.finish();
					} else {
						showToastTips("解散车友会失败");
					}
				}
			}.execute("");
		}
	}
	
	/**
	 * Joins without asking when the group has neither question nor answer, or when an answer is
	 * already known; only a question with no stored answer opens the answer dialog.
	 */
	public void showAddDlg(String loginname){
		if((mQuestion==null||mQuestion.trim().length()==0)&&
				(mAnswer==null||mAnswer.trim().length()==0)){
			addChannelTask(mGroupName,"",true);
			return;
		}
		String text = mAnswer;
		if(text!=null&&text.trim().length()>0){
			addChannelTask(mGroupName,text,true);
		}else{
			if(answerDlg==null){
				answerDlg = new AnswerDialog(baseAct, new String[]{"title", "content"});
			}
			answerDlg.setTitle("验证信息");
			answerDlg.setContent("问题: "+mQuestion+"?");
			answerDlg.setConfirmListener(new AnswerDialog.OnConfirmListener(){
				@Override
				public void onConfirm(String[] inputedData) {
					if(inputedData!=null){
						// The first input is sent as the answer.
						addChannelTask(mGroupName,inputedData[0],true);
					}
				}
			});
			answerDlg.show();
		}
	}
	
	/**
	 * Joins groupname with the given answer; login only picks between join and leave wording in
	 * the toasts.
	 */
	private void addChannelTask(final String groupname,final String answertx, final boolean login){
		if(groupname==null||XWDataCenter.xwDC==null||PersistenceDataUtil.getCurAccount()==null) return;
		final String name = PersistenceDataUtil.getCurAccount();
		if(name.trim().length()>0){
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String result = null;
					try {
						String httpUrl = "http://www.carclub.example/a2buser/grouptalk/JoinGroup.php"
								+ "?user_id="
								+ URLEncoder.encode(name,"gbk")
								+ "&pwd="
								+ XWDataCenter.getWEBAccessPassword()
								+ "&groupname="
								+ URLEncoder.encode(new String(groupname.getBytes("GBK"),"gbk"),"gbk")
								+ "&joinanswer="
								+ URLEncoder.encode(new String(answertx.getBytes("GBK"),"gbk"),"gbk");
						Log.e(TAG, "addChannelTask url:" + httpUrl.replaceAll("pwd=[^&]*", "pwd=***"));
						result = NetTaskUtil.getDataTaskSync(httpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showPlg("");
				}

				@Override
				protected void onPostExecute(String strs) {
					super.onPostExecute(strs);
					disPlg();
					if (strs == null)
						return;
					if (strs.trim().length() > 0) {
						if (strs.toLowerCase().contains("ok")) {
							
							/*友盟统计*/
							HashMap<String, String> map = new HashMap<String, String>();
			                // Records an analytics event tagged with the group name.
			                map.put("GroupName", mGroupName);
			                 MobclickAgent.onEvent(baseAct, "login_6", map);
			                 
							// On success the answer is remembered and mGroupName becomes the
							// stored current channel, even when groupname was XWBOARD.
							mAnswer = answertx;
							PersistenceDataUtil.setCurChannel(mGroupName);
							String showTx = "进入车友会成功";
							if(!login){
								showTx = "退出车友会成功";
							}
							showToastTips(showTx);
							// Then returns to the home map screen.
							openChannel();
							
						} else {
							String showTx = "进入车友会失败";
							if(!login){
								showTx = "退出车友会失败";
							}
							showToastTips(showTx);
						}
					} else {
						String showTx = "进入车友会失败";
						if(!login){
							showTx = "退出车友会失败";
						}
						showToastTips(showTx);
					}
				}
			}.execute("");
		}
	}
	
	/**
	 * Shows a chooser for one member with private chat and add friend options; any earlier chooser
	 * is dismissed first so only one exists.
	 */
	public void showWindow(Context context,final FriendNodeInfo fni){
		try{
			if(btnDialog!=null){
				btnDialog.dismiss();
				btnDialog = null;
			}
			String signName = fni.getSignName();
			if(NumberUtil.isCellPhone(signName)){
				signName = signName.substring(0, 3)+"*****"+signName.substring(8,signName.length());
			}
			String[] titles = new String[]{signName, "私聊", 
	        		"加好友"};
			btnDialog = new ItemChosDialog(context, titles);
			btnDialog.setListener(new OnClickListener(){
			@Override
			public void onClick(View v){
			if(v instanceof android.widget.Button){
				String tx = ((android.widget.Button)v).getText().toString();
				if(tx.equals("私聊")){
					// Both names are passed as null-terminated byte arrays.
					XWDataCenter.xwDC.XWRequestTempTalk((PersistenceDataUtil.getCurAccount()+"\0").getBytes(), 0,
		  				     (fni.getLogin_name()+"\0").getBytes(), 0); 
					//查询一个FriendNodeInfo
					new AsyncTask<Object, Object, FriendNodeInfo>(){
						@Override
						protected FriendNodeInfo doInBackground(
								Object... params) {
							//等待中...
							FriendNodeInfo fni_1 = null;
							// Polls once a second, at most 10 times, so the chat opens within
							// about 10 seconds or not at all.
							for(int i=0; i<10; i++){
								try{
									Thread.sleep(1000);
								}catch(Exception ex){}
								fni_1 = XWDataCenter.xwDC.getFNINfoFromLoginName(fni.getLogin_name());
								if(fni_1!=null) return fni_1;
							}
							//查找失败
							return null;
						}
						@Override
						protected void onPostExecute(FriendNodeInfo result) {
							if(result!=null){
								//打开聊天窗口
								UIManager.openChatRecord(context, result);
							}
						}
					}.execute("");
				}else if(tx.equals("加好友")){
					FriendControl.queryFriendByNum(fni.getLogin_name(),"","");
				}
			}
			// The chooser is closed and released after any tap.
			try{
				btnDialog.cancel();
				btnDialog = null;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			}
			});
			btnDialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears the activities above HomeMapUI and returns to it, then calls ChannelUI.clearUI.
	 */
	private void openChannel() {
		Intent nextPage = new Intent();
		nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   		nextPage.setClass(getApplicationContext(), HomeMapUI.class);
   		startActivity(nextPage);
   		ChannelUI.clearUI();
	}
}
