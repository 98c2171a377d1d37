package talvevan.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.FriendControl;
import talvevan.android.FriendNodeInfo;
import talvevan.android.adapter.InviteListAdapter;
import talvevan.android.bean.ContactBean;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.ContactInfoService;

import ydx.android.R;

/**
 * 邀请手机联系人：已是好友的可对话，已知用户可加好友，其余短信邀请(也可直接加好友)
 */
public class InviteUI extends SwipeBackBaseUI {

	private static final int TYPE_INVITE = 0, TYPE_ADD = 1, TYPE_CHAT = 2;

	private final List<ContactBean> listData = new ArrayList<ContactBean>();
	private InviteListAdapter mQuickAdapter;
	private TextView tx_tips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_invite);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("邀请手机联系人");
		tx_tips = (TextView) findViewById(R.id.tx_tips);

		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.lv_contacts);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mQuickAdapter = new InviteListAdapter(R.layout.item_invite, listData);
		mQuickAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position >= 0 && position < listData.size())
					operate(listData.get(position));
			}
		});
		mRecyclerView.setAdapter(mQuickAdapter);

		loadContacts();
	}

	private void loadContacts() {
		tx_tips.setText("正在读取联系人...");
		tx_tips.setVisibility(View.VISIBLE);
		new AsyncTask<String, Integer, List<ContactBean>>() {

			@Override
			protected List<ContactBean> doInBackground(String... params) {
				ContactInfoService service = ContactInfoService.getInstance(getApplicationContext());
				List<ContactBean> contacts = new ArrayList<ContactBean>(service.getContact());
				if (contacts.isEmpty()) {
					service.initData();
					contacts.addAll(service.getContact());
				}
				List<FriendNodeInfo> friends = new ArrayList<FriendNodeInfo>(FriendContactUI.friendList);
				for (ContactBean bean : contacts) {
					bean.setType(typeOf(phoneOf(bean), friends));
				}
				return contacts;
			}

			@Override
			protected void onPostExecute(List<ContactBean> result) {
				if (bIsDestroy)
					return;
				listData.clear();
				listData.addAll(result);
				mQuickAdapter.setNewData(listData);
				tx_tips.setText("没有联系人");
				tx_tips.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute("");
	}

	private static String phoneOf(ContactBean bean) {
		String number = bean.getContactPhone();
		if (number == null || number.length() == 0)
			number = bean.getContactHomePhone();
		return number;
	}

	/** 号码即账号：好友列表里有的可对话，服务器认识的可加好友，其余邀请 */
	private static int typeOf(String number, List<FriendNodeInfo> friends) {
		if (number == null || number.length() == 0)
			return TYPE_INVITE;
		for (FriendNodeInfo fni : friends) {
			if (number.equals(fni.getLogin_name()))
				return TYPE_CHAT;
		}
		if (DBManager.getATempNodeInfo(number) != null)
			return TYPE_ADD;
		return TYPE_INVITE;
	}

	private void operate(final ContactBean bean) {
		final String number = phoneOf(bean);
		if (number == null || number.length() == 0)
			return;
		if (bean.getType() == TYPE_CHAT) {
			UIManager.openChatRecord(baseAct, number);
		} else if (bean.getType() == TYPE_ADD) {
			FriendControl.queryFriendByNum(number, "", "");
		} else {
			new AlertDialog.Builder(baseAct).setTitle(bean.getContactName())
					.setItems(new String[] { "短信邀请", "加为好友" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								inviteBySMS(number);
							} else {
								FriendControl.queryFriendByNum(number, "", "");
							}
						}
					}).show();
		}
	}

	private void inviteBySMS(String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", getResources().getString(R.string.invite_sms_body));
		try {
			startActivity(intent);
		} catch (Exception e) {
			showToastTips("无法发送短信");
		}
	}

}
