/*
 * Collects a new group's name, description, join question and answer, checks them when the right
 * title button is tapped, and sends them to a server from a background task. createTask builds a
 * GET URL from the current account, the web access password and the GBK-encoded fields, shows a
 * progress indicator while waiting, and treats any reply containing "ok" in any case as success.
 * On success it builds a ChannelBean from the local inputs, opens its detail view and finishes;
 * the screen also registers itself in ChannelUI.UIList on creation.
 */
package talvevan.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import talvevan.android.XWDataCenter;
import talvevan.android.bean.ChannelBean;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.view.InputDialog;

import ydx.android.R;

public class ChannelCreateUI extends BaseUI implements View.OnClickListener {
	private static final String TAG = ChannelCreateUI.class.getSimpleName();

	private InputDialog inputDialog;

	private TextView tx_name;
	private EditText et_answer;
	private EditText et_desc;
	private EditText et_question;
	private EditText et_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_channel_create);
		// Adds this screen to ChannelUI's shared UIList.
		ChannelUI.UIList.add(this);
		initView();
	}

	private void createTask(final String groupname, final String groupdesc, final String joinquestion, final String joinanswer) {
		// A null field, a missing data center or no current account ends the call silently, with
		// no request and no message.
		if (groupname == null || groupdesc == null || joinquestion == null || joinanswer == null || XWDataCenter.xwDC == null || PersistenceDataUtil.getCurAccount() == null) {
			return;
		}
		final String name = PersistenceDataUtil.getCurAccount();
		// A blank account name also stops here before any request.
		if (name.trim().length() <= 0)
			return;

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					// Each text field passes through GBK getBytes and new String before
					// URLEncoder.encode with GBK, so non-ASCII text is sent as GBK percent
					// escapes; the password is appended as returned, without encoding.
					String httpUrl = "http://www.carclub.example/a2buser/grouptalk/AddGroup.php" + "?user_id=" + URLEncoder.encode(name, "gbk") + "&pwd=" + XWDataCenter.getWEBAccessPassword()
							+ "&groupname=" + URLEncoder.encode(new String(groupname.getBytes("GBK"), "gbk"), "gbk") + "&groupdesc="
							+ URLEncoder.encode(new String(groupdesc.getBytes("GBK"), "gbk"), "gbk") + "&joinquestion="
							+ URLEncoder.encode(new String(joinquestion.getBytes("GBK"), "gbk"), "gbk") + "&joinanswer="
							+ URLEncoder.encode(new String(joinanswer.getBytes("GBK"), "gbk"), "gbk");
					// Any exception, from encoding or the network, is printed and leaves result
					// null.
					result = NetTaskUtil.getDataTaskSync(httpUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				// The indicator shown here is hidden by disPlg at the start of onPostExecute on
				// every outcome.
				showPlg("");
			}

			@Override
			protected void onPostExecute(String result) {
				disPlg();
				// A null result means the request failed; no toast is shown in that case.
				if (result == null) {
					return;
				}
				// This is a substring test on the lower-cased reply, so "OK", "Ok" or any longer
				// reply containing those letters counts as success.
				if (result.toLowerCase().contains("ok")) {
					showToastTips("创建车友会成功");

					// The bean is built from the values just sent, not from the reply, so it
					// carries only creator, name, description, question and answer.
					ChannelBean bean = new ChannelBean();
					bean.setGroup_creator(PersistenceDataUtil.getCurAccount());
					bean.setGroup_name(groupname);
					bean.setGroup_desc(groupdesc);
					bean.setGroup_join_question(joinquestion);
					bean.setGroup_join_answer(joinanswer);
					openChannelDetail(bean);

					ChannelCreateUI.this.baseAct.finish();
				} else {
					showToastTips("创建车友会失败");
				}
			}

		}.execute("");
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("创建车友会");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChannelCreateUI.this.finish();
			}
		});

		findViewById(R.id.tx_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tx_right)).setText("创建");
		findViewById(R.id.tx_right).setOnClickListener(this);
		tx_name = (TextView) findViewById(R.id.tx_name);
		et_answer = (EditText) findViewById(R.id.et_answer);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_question = (EditText) findViewById(R.id.et_question);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_right: {

			String groupname = et_name.getText().toString().trim();
			// Name and description are required; each empty check shows a toast and breaks out of
			// the case without sending.
			if (groupname.length() == 0) {
				Toast.makeText(this, "请正确输入车友会名称", Toast.LENGTH_SHORT).show();
				break;
			}
			String groupdesc = et_desc.getText().toString().trim();
			if (groupdesc.length() == 0) {
				Toast.makeText(this, "请输入车友会简介", Toast.LENGTH_SHORT).show();
				break;
			}
			String joinquestion = et_question.getText().toString().trim();
			String joinanswer = et_answer.getText().toString().trim();
			// The question is optional: without one the answer is forced to empty; with one an
			// answer is required. Example: question "x" with answer "" shows a toast and sends
			// nothing, while question "" with answer "y" sends an empty answer.
			if (joinquestion.length() == 0) {
				joinanswer = "";
			} else if (joinanswer.length() == 0) {
				showToastTips("请输入车友会答案");
				break;
			}

			createTask(groupname, groupdesc, joinquestion, joinanswer);
		}
			break;
		case R.id.rl_1:
			// The dialog is built once and reused; its confirm handler writes the first entered
			// value into tx_name and closes the dialog.
			if (inputDialog == null) {
				inputDialog = new InputDialog(this, new String[] { "车友会名称", "输入车友会名称" });
				inputDialog.setConfirmListener(new InputDialog.OnConfirmListener() {
					@Override
					public void onConfirm(String[] inputedData) {
						if (inputedData != null && inputedData.length > 0)
							tx_name.setText(inputedData[0]);
						inputDialog.dismiss();
					}
				});
			}
			inputDialog.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
