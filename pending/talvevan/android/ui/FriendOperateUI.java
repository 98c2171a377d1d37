package talvevan.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

/**
 * 好友操作：修改备注、发消息、删除好友
 */
public class FriendOperateUI extends SwipeBackBaseUI implements View.OnClickListener {

	private FriendNodeInfo fni = new FriendNodeInfo();
	private TextView tx_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friendoperate);

		Intent intent = getIntent();
		fni.setId(intent.getIntExtra("id", 0));
		fni.setLogin_name(intent.getStringExtra("loginname"));
		fni.setSignName(intent.getStringExtra("signname"));
		fni.setGroupName(intent.getStringExtra("groupname"));

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("好友管理");
		tx_name = (TextView) findViewById(R.id.tx_name);
		((TextView) findViewById(R.id.tx_account)).setText(fni.getLogin_name());
		findViewById(R.id.ll_remark).setOnClickListener(this);
		findViewById(R.id.ll_chat).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 备注修改后从好友库取最新的名字
		FriendNodeInfo node = DBManager.getANodeInfo(fni.getLogin_name());
		if (node != null && node.getSignName() != null) {
			fni.setSignName(node.getSignName());
		}
		tx_name.setText(fni.getSignName() != null ? fni.getSignName() : fni.getLogin_name());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.ll_remark) {
			Intent intent = new Intent(baseAct, RemarkUI.class);
			intent.putExtra("id", fni.getId());
			intent.putExtra("loginname", fni.getLogin_name());
			intent.putExtra("signname", fni.getSignName());
			startActivity(intent);
		} else if (id == R.id.ll_chat) {
			FriendNodeInfo node = DBManager.getANodeInfo(fni.getLogin_name());
			UIManager.openChatRecord(baseAct, node != null ? node : fni);
		} else if (id == R.id.btn_delete) {
			new AlertDialog.Builder(baseAct).setMessage("确定删除好友" + tx_name.getText() + "?")
					.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFriend();
						}
					}).setNegativeButton(R.string.alert_cancel, null).show();
		}
	}

	/** 删除好友：通知服务器(操作"4")，再从好友库、聊天历史和联系人列表中移除 */
	private void deleteFriend() {
		if (XWDataCenter.xwDC == null || XWDataCenter.xwDC.iServerConnectStatus != 1) {
			showToastTips("正在连接，请稍后再试!");
			return;
		}
		try {
			int ret = XWDataCenter.xwDC.manageFN("4".getBytes("GBK"), fni.getId(),
					(fni.getLogin_name() + "\0").getBytes("GBK"),
					((fni.getGroupName() == null ? "" : fni.getGroupName()) + "\0").getBytes("GBK"),
					("").getBytes("GBK"));
			if (ret != 0) {
				showToastTips("删除失败");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToastTips("删除失败");
			return;
		}
		DBManager.deleteAFriend(fni);
		if (FriendContactUI.friendList != null) {
			for (int i = FriendContactUI.friendList.size() - 1; i >= 0; i--) {
				if (fni.getLogin_name().equals(FriendContactUI.friendList.get(i).getLogin_name())) {
					FriendContactUI.friendList.remove(i);
				}
			}
		}
		BusProvider.getInstance().post(new FriendNodeUpdateEvent(fni, 3));
		showToastTips("已删除");
		finish();
	}

}
