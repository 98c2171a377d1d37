package talvevan.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import talvevan.android.act.MainApplication;
import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

/**
 * 更多语音命令：小e能听懂的命令列表（MainApplication.strSpeakCommands，一行一条）
 */
public class MoreCommandUI extends SwipeBackBaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_morecommand);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.morecommand_title);

		ListView lv_command = (ListView) findViewById(R.id.lv_command);
		lv_command.setAdapter(new ArrayAdapter<String>(this, R.layout.item_morecommand,
				R.id.tx_command, MainApplication.strSpeakCommands.split("\r\n")));
	}

}
