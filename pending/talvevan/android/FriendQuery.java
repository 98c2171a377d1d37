package talvevan.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * 在线用户查询：列出 queryOnlineFriend 找到的附近在线用户，点击加为好友
 */
public class FriendQuery extends SwipeBackBaseUI {

	/** 查询结果：查询后 20 秒内服务器送来的在线用户 */
	private static final List<FriendNodeInfo> onlineList = new ArrayList<FriendNodeInfo>();
	private static FriendQuery current = null;

	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tx_tips;

	/**
	 * XWDataCenter 收到一个附近在线用户时调用(与 MessageBoardAct.addNodeInfo 同时)：
	 * 只收 FriendContactUI.queryOnlineFriend 之后 20 秒内的结果，正是 addNodeInfo 不收的那段时间
	 */
	public static void addOnlineFriend(FriendNodeInfo fni) {
		if (fni == null || fni.getLogin_name() == null)
			return;
		if (System.currentTimeMillis() - XWDataCenter.lLastFriendOperation > 20000)
			return;
		if (fni.getLogin_name().equalsIgnoreCase(PersistenceDataUtil.getCurAccount()))
			return;
		synchronized (onlineList) {
			for (FriendNodeInfo item : onlineList) {
				if (fni.getLogin_name().equals(item.getLogin_name()))
					return;
			}
			onlineList.add(fni);
		}
		final FriendQuery ui = current;
		if (ui != null) {
			ui.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ui.refresh();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_friendquery);
		current = this;

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("在线用户");
		tx_tips = (TextView) findViewById(R.id.tx_tips);
		tx_tips.setText("正在查询...");
		ListView lv_online = (ListView) findViewById(R.id.lv_online);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		lv_online.setAdapter(adapter);
		lv_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendNodeInfo fni = null;
				synchronized (onlineList) {
					if (position < onlineList.size())
						fni = onlineList.get(position);
				}
				if (fni != null)
					askAddFriend(fni);
			}
		});
		refresh();
	}

	private void refresh() {
		names.clear();
		synchronized (onlineList) {
			for (FriendNodeInfo fni : onlineList) {
				String sign = fni.getSignName();
				names.add((sign == null || sign.length() == 0) ? fni.getLogin_name()
						: sign + "(" + fni.getLogin_name() + ")");
			}
		}
		adapter.notifyDataSetChanged();
		tx_tips.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void askAddFriend(final FriendNodeInfo fni) {
		new AlertDialog.Builder(baseAct).setMessage("加" + fni.getLogin_name() + "为好友?")
				.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FriendControl.queryFriendByNum(fni.getLogin_name(), "", "");
					}
				}).setNegativeButton(R.string.alert_cancel, null).show();
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
			synchronized (onlineList) {
				onlineList.clear();
			}
		}
		super.onDestroy();
	}

}
