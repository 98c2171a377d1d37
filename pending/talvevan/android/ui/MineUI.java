package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import talvevan.android.FriendNodeInfo;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * 我的：当前账号，联系人、我的设置
 */
public class MineUI extends SwipeBackBaseUI implements View.OnClickListener {

	private TextView tx_name, tx_account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_mine);

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("我的");
		tx_name = (TextView) findViewById(R.id.tx_name);
		tx_account = (TextView) findViewById(R.id.tx_account);
		findViewById(R.id.ll_contact).setOnClickListener(this);
		findViewById(R.id.ll_setting).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String account = PersistenceDataUtil.getCurAccount();
		String name = account;
		FriendNodeInfo me = DBManager.getMyNodeInfo();
		if (me != null && me.getSignName() != null && me.getSignName().length() > 0) {
			name = me.getSignName();
		}
		tx_name.setText(name);
		tx_account.setText(account);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.ll_contact) {
			startActivity(new Intent(baseAct, FriendContactUI.class));
		} else if (id == R.id.ll_setting) {
			startActivity(new Intent(baseAct, SettingUI.class));
		}
	}

}
