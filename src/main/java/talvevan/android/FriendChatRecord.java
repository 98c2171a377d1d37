package talvevan.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.ChangedEvent;
import talvevan.android.bean.BizNearbyBean;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.lbs.MLocation;
import talvevan.android.sqlite.DBManager;
import talvevan.android.sqlite.MessageDB;
import talvevan.android.ui.BizDetailUI;
import talvevan.android.ui.NaviMapUI;
import talvevan.android.ui.PhotoViewUI;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.Http;
import talvevan.android.util.MessageOperateUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.TempVoiceTalkDialog;

import ydx.android.R;

/**
 * 好友一对一聊天：文字、语音、图片、位置、商家名片
 */
public class FriendChatRecord extends SwipeBackBaseUI implements View.OnClickListener {

	private static final int MSG_REFRESH = 1, MSG_SEND_END = 2;
	/** 显示最近的消息条数 */
	private static final int MSG_COUNT = 500;
	/** 当前打开的聊天窗口 */
	private static FriendChatRecord current = null;

	private String friendAccount, friendImage, myImage;
	private FriendNodeInfo fni;
	private final List<ChatMsgBean> listData = new ArrayList<ChatMsgBean>();
	private ChatAdapter adapter;
	private ListView lv_chat;
	private EditText et_msg;
	private TempVoiceTalkDialog voiceTalkDg;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				if (bIsFront)
					resetUnread();
				loadMsgs();
			} else if (msg.what == MSG_SEND_END) {
				disPlg();
				if (voiceTalkDg != null)
					voiceTalkDg.closeDg();
				loadMsgs();
			}
		}
	};

	/** 文件发送线程的回调：1 发送结束，2 发送失败 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mHandler.sendEmptyMessage(MSG_SEND_END);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friendchat);
		initIntent(getIntent());
		initView();
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initIntent(intent);
		setTitle();
	}

	private void initIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		fni = null;
		if (bundle != null) {
			friendAccount = bundle.getString("friendAccount");
			friendImage = bundle.getString("friendImage");
			myImage = bundle.getString("myImage");
			fni = (FriendNodeInfo) bundle.getSerializable("fni");
			if (friendAccount == null && bundle.containsKey("NodeID") && XWDataCenter.xwDC != null) {
				FriendNodeInfo node = XWDataCenter.xwDC.getFNInfoFromID(bundle.getInt("NodeID"));
				if (node != null)
					friendAccount = node.getLogin_name();
			}
		}
		if (fni == null && friendAccount != null) {
			fni = DBManager.getANodeInfo(friendAccount);
			if (fni == null)
				fni = DBManager.getATempNodeInfo(friendAccount);
			if (fni == null) {
				fni = new FriendNodeInfo();
				fni.setLogin_name(friendAccount);
			}
		}
		if (friendAccount == null && fni != null)
			friendAccount = fni.getLogin_name();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		setTitle();
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		adapter = new ChatAdapter();
		lv_chat.setAdapter(adapter);
		et_msg = (EditText) findViewById(R.id.et_msg);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.iv_voice).setOnClickListener(this);
		findViewById(R.id.iv_image).setOnClickListener(this);
		findViewById(R.id.iv_location).setOnClickListener(this);
	}

	private void setTitle() {
		String name = null;
		if (fni != null)
			name = fni.getSignName();
		if (TextUtils.isEmpty(name))
			name = friendAccount;
		((TextView) findViewById(R.id.title)).setText(name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		current = this;
		resetUnread();
		loadMsgs();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resetUnread();
	}

	@Override
	protected void onDestroy() {
		if (current == this)
			current = null;
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	/** 收到新消息(XWDataCenter 存入消息库后发出)：窗口开着时显示出来并清零未读 */
	@Subscribe
	public void onChangedEvent(ChangedEvent event) {
		mHandler.sendEmptyMessage(MSG_REFRESH);
	}

	/** 打开聊天即清零该好友的未读数 */
	private void resetUnread() {
		if (fni == null || friendAccount == null)
			return;
		String cur = PersistenceDataUtil.getCurAccount();
		DBManager.getHistoryDB().resetUnread(fni, cur);
		fni.setUnread(0);
	}

	private void loadMsgs() {
		if (bIsDestroy || friendAccount == null)
			return;
		List<ChatMsgBean> msgs = null;
		synchronized (FriendChatRecord.class) {
			msgs = DBManager.getMessageDB().getMsgs(PersistenceDataUtil.getCurAccount(), friendAccount, MSG_COUNT);
		}
		listData.clear();
		if (msgs != null)
			listData.addAll(msgs);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(listData.size() - 1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.btn_send) {
			sendText(et_msg.getText().toString());
		} else if (id == R.id.iv_voice) {
			if (voiceTalkDg == null)
				voiceTalkDg = new TempVoiceTalkDialog(this);
			voiceTalkDg.setTarget(fni);
			voiceTalkDg.show();
		} else if (id == R.id.iv_image) {
			selectImage(4099);
		} else if (id == R.id.iv_location) {
			sendLocation();
		}
	}

	private void sendText(String text) {
		if (text == null || text.trim().length() == 0)
			return;
		ChatMsgBean entity = new ChatMsgBean(System.currentTimeMillis(), friendAccount,
				PersistenceDataUtil.getCurAccount(), nowTime(), text, 0, false, 10, 0, "");
		MessageOperateUtil.sendText(this, XWDataCenter.xwDC, fni, entity);
		if (XWDataCenter.xwDC != null && XWDataCenter.xwDC.iServerConnectStatus == 1)
			et_msg.setText("");
	}

	private void sendLocation() {
		MLocation mLocation = PersistenceDataUtil.getLocation(MainApplication.getInstance());
		if (mLocation == null) {
			showToastTips("还未获取当前位置,请稍后再试!");
			return;
		}
		String address = "位置信息:" + (mLocation.Address == null ? "" : mLocation.Address) + ","
				+ mLocation.Latitude + "," + mLocation.Longitude;
		ChatMsgBean entity = new ChatMsgBean(System.currentTimeMillis(), friendAccount,
				PersistenceDataUtil.getCurAccount(), nowTime(), address, 0, false, 10, 5, "");
		MessageOperateUtil.sendText(this, XWDataCenter.xwDC, fni, entity);
	}

	/** 发送文件：type 为 voice / image / file */
	public void sendFile(String path, String type) {
		if (path == null || fni == null)
			return;
		MessageOperateUtil.sendFile(this, path, type, fni, sendHandler);
		loadMsgs();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1004 && data != null && requestCode == 4099) {
			ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
			if (imageItems != null && imageItems.size() > 0)
				sendFile(imageItems.get(0).path, "image");
		}
	}

	private static String nowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 保存一条聊天记录(发出的或收到的)，更新最近聊天；聊天窗口开着时刷新它，否则收到的消息计未读
	 */
	public static void saveMsg(XWDataCenter xwDC, FriendNodeInfo fni, ChatMsgBean entity) {
		if (fni == null || entity == null)
			return;
		String cur = PersistenceDataUtil.getCurAccount();
		String friend = entity.getFriendAccount() != null ? entity.getFriendAccount() : fni.getLogin_name();
		if (cur == null || friend == null)
			return;
		synchronized (FriendChatRecord.class) {
			MessageDB db = DBManager.getMessageDB();
			if (db.isExist(cur, friend, entity))
				db.updateMsg(cur, friend, entity);
			else
				db.saveMsg(cur, friend, entity);

			FriendNodeInfo node = new FriendNodeInfo();
			node.setId(fni.getId());
			node.setLogin_name(friend);
			node.setSignName(fni.getSignName());
			node.setRecentChat(summary(entity));
			node.setLastTime(System.currentTimeMillis() + "");
			node.setIntroduction("");
			DBManager.saveHistoryMsg(cur, node);

			FriendChatRecord ui = current;
			boolean open = ui != null && ui.bIsFront && friend.equals(ui.friendAccount);
			if (entity.isComMeg() && !open)
				DBManager.getHistoryDB().updateUnread(node, cur);
			if (ui != null && friend.equals(ui.friendAccount))
				ui.mHandler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace("\0", "");
	}

	private static String summary(ChatMsgBean entity) {
		String msg = clean(entity.getMessage());
		if (msg.startsWith("(:voice)"))
			return "[语音]";
		if (msg.startsWith("(:image)"))
			return "[图片]";
		if (msg.startsWith("(:file)"))
			return "[文件]";
		if (msg.startsWith("位置信息:"))
			return "[位置]";
		if (msg.startsWith("商家信息:"))
			return "[商家]";
		return msg;
	}

	/** 文件消息的本地路径：发出的在 filePath，收到的跟在前缀后面 */
	private static String pathOf(ChatMsgBean entity, String msg, int prefix) {
		if (!TextUtils.isEmpty(entity.getFilePath()))
			return entity.getFilePath();
		return msg.substring(prefix);
	}

	private void openItem(ChatMsgBean entity) {
		String msg = clean(entity.getMessage());
		try {
			if (msg.startsWith("(:voice)")) {
				XWDataCenter.xwDC.XWPlayWeiXinAudioFile(pathOf(entity, msg, 8));
			} else if (msg.startsWith("(:image)")) {
				Intent intent = new Intent(baseAct, PhotoViewUI.class);
				intent.putExtra("data", "file://" + pathOf(entity, msg, 8));
				startActivity(intent);
			} else if (msg.startsWith("位置信息:")) {
				String[] loc = msg.replace("位置信息:", "").split(",");
				Intent intent = new Intent(baseAct, NaviMapUI.class);
				intent.putExtra("LAT", Double.parseDouble(loc[loc.length - 2]));
				intent.putExtra("LON", Double.parseDouble(loc[loc.length - 1]));
				intent.putExtra("ADDRESS", loc.length == 3 ? loc[0] : "");
				startActivity(intent);
			} else if (msg.startsWith("商家信息:")) {
				BizNearbyBean bizBean = GsonUtil.GsonToBean(
						GsonUtil.getFromBase64(msg.replace("商家信息:", "")), BizNearbyBean.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", bizBean);
				Intent intent = new Intent(baseAct, BizDetailUI.class);
				intent.putExtra("data", bundle);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMsgBean entity = listData.get(position);
			// 收到的消息在左侧，自己发的在右侧
			View view = LayoutInflater.from(FriendChatRecord.this).inflate(
					entity.isComMeg() ? R.layout.chatting_item_left : R.layout.chatting_item_right, null);
			String name = entity.isComMeg() ? ((TextView) findViewById(R.id.title)).getText().toString() : "我";
			((TextView) view.findViewById(R.id.name)).setText(name);
			((TextView) view.findViewById(R.id.time)).setText(clean(entity.getDate()));
			String pic = entity.isComMeg() ? friendImage : myImage;
			if (pic != null && pic.length() > 0) {
				try {
					if (pic.contains("+"))
						pic = URLEncoder.encode(pic, "gbk");
					ImageLoader.getInstance().displayImage(Http.getHeadPicUrl() + pic,
							(ImageView) view.findViewById(R.id.img_portrait));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String text = summary(entity);
			String msg = clean(entity.getMessage());
			if (msg.startsWith("位置信息:")) {
				String[] loc = msg.replace("位置信息:", "").split(",");
				text = "[位置] " + (loc.length == 3 ? loc[0] : "");
			} else if (msg.startsWith("商家信息:")) {
				try {
					BizNearbyBean bizBean = GsonUtil.GsonToBean(
							GsonUtil.getFromBase64(msg.replace("商家信息:", "")), BizNearbyBean.class);
					text = "[商家] " + bizBean.getBusinessname();
				} catch (Exception e) {
				}
			} else if (!entity.isComMeg() && entity.getSendFlag() == -1) {
				text = text + " (发送失败)";
			} else if (!entity.isComMeg() && entity.getSendFlag() > 0 && entity.getSendFlag() < 10) {
				text = text + " (发送中)";
			}
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(new SmileyParser().replace(text, FriendChatRecord.this));
			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openItem(entity);
				}
			});
			return view;
		}
	}

}
