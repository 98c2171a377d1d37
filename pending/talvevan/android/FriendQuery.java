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

import ydx.android.R;

/**
 * 在线用户查询：列出 queryOnlineFriend 找到的在线用户，点击加为好友
 */
public class FriendQuery extends SwipeBackBaseUI {

	/** 查询结果，由 XWDataCenter 收到在线用户列表时填入 */
	private static final List<FriendNodeInfo> onlineList = new ArrayList<FriendNodeInfo>();
	private static FriendQuery current = null;

	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tx_tips;

	/** XWDataCenter 收到在线用户查询结果时调用 */
	public static void setOnlineFriends(List<FriendNodeInfo> list) {
		synchronized (onlineList) {
			onlineList.clear();
			if (list != null)
				onlineList.addAll(list);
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
