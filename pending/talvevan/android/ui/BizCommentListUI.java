package talvevan.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import talvevan.android.adapter.BizCommentListAdapter;
import talvevan.android.ui.base.SwipeBackBaseUI;

import ydx.android.R;

/**
 * 商家的全部评论
 */
public class BizCommentListUI extends SwipeBackBaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_bizcommentlist);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("全部评论(" + BizDetailUI.COMMENT_RESULT_LIST.size() + ")");

		ListView lv_comment = (ListView) findViewById(R.id.lv_comment);
		lv_comment.setAdapter(new BizCommentListAdapter(BizDetailUI.COMMENT_RESULT_LIST, baseAct));
	}

}
