package talvevan.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import talvevan.android.FriendNodeInfo;
import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.FriendNodeUpdateEvent;
import talvevan.android.sqlite.DBManager;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

/**
 * 备注信息
 */
public class RemarkUI extends BaseUI implements View.OnClickListener {
	private FriendNodeInfo fni = new FriendNodeInfo();
	private EditText et_name;// 输入框昵称

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_remark);
		xwDC = ((MainApplication) getApplication()).getDC(this);
		initView();

	}

	private void initView() {
		String name;// 1，先用signname当昵称,2,loginname
		if (getIntent() != null) {
			fni.setId(getIntent().getIntExtra("id", 0));
			fni.setLogin_name(getIntent().getStringExtra("loginname"));
			fni.setSignName(getIntent().getStringExtra("signname"));
		}
		if (fni.getSignName() != null) {
			name = fni.getSignName();
		} else {
			if (fni.getLogin_name() != null) {
				name = fni.getLogin_name();
			} else {
				name = fni.getId() + "";
			}
		}
		((TextView) findViewById(R.id.title)).setText(getResources().getString(
				R.string.alert_update_remark));
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tx_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tx_right)).setText(getResources()
				.getString(R.string.alert_confirm));
		findViewById(R.id.tx_right).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(name + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_right:
			updateRemark();
			break;
		}
	}

	public void updateRemark() {
		try {
			String temname = et_name.getText().toString();
			if (temname.toString().trim().length() < 1) {
				Toast.makeText(this, "请输入备注名", Toast.LENGTH_SHORT).show();
			} else {
				int nRet = xwDC.remarkFNSignName(fni.getId(),
						(fni.getSignName() + "\0").getBytes("GBK"),
						(temname + "\0").getBytes("GBK"),
						(fni.getLogin_name() + "\0").getBytes("GBK"));
				if (nRet == 0) {
					fni.setSignName(temname);
					updateFriendSign(fni);
					BusProvider.getInstance().post(new FriendNodeUpdateEvent(fni, 2));
					finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateFriendSign(FriendNodeInfo node) {
		if (node == null || FriendContactUI.friendList == null
				|| FriendContactUI.friendList.isEmpty())
			return;

		for (FriendNodeInfo m : FriendContactUI.friendList) {
			if (m.getLogin_name().equals(node.getLogin_name())) {
				m.setSignName(node.getSignName());
				m.setOnline_type(-1);
				DBManager.saveNode(m, PersistenceDataUtil.getCurAccount());
				break;
			}
		}
	}
}
