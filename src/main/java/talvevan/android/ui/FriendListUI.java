/*
 * Friend management list that shows the friends already loaded by FriendContactUI without querying
 * again. Tapping a friend opens FriendOperateUI with that friend's login name, sign name, id and
 * group name, then closes this list. The letter bar works as on the contact screen, scrolling to
 * the section that IndexEroadsContactAdapter reports for the selected letter.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.adapter.IndexEroadsContactAdapter;
import talvevan.android.view.LetterBar;

import ydx.android.R;

public class FriendListUI extends ERoadsContactBaseUI {

    private static final String TAG = FriendListUI.class.getSimpleName();
    private TextView tv_tips;

    private LetterBar mLetterBar;

    @Override
    protected int provideContentViewId() {
        return R.layout.ui_indexcontact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected void setQuickAdapter() {
        mQuickAdapter = new IndexEroadsContactAdapter();
    }

    @Override
    protected void loadDataTask() {
        if(loadDataTask!=null) {
            loadDataTask.cancel(true);
            loadDataTask = null;
        }

        loadDataTask = new AsyncTask<String, Integer, List<FriendNodeInfo>>() {

            @Override
            protected List<FriendNodeInfo> doInBackground(String... arg0) {
                // No loading happens here: the static list is handed over as is, so the screen is
                // empty if FriendContactUI has not filled it.
                return FriendContactUI.friendList;
            }

            protected void onPostExecute(List<FriendNodeInfo> result) {
                loadDataTask = null;
                if (!bIsDestroy) {
                    // listData is cleared and refilled by copying, which leaves the shared list
                    // untouched.
                    listData.clear();

                    if (result != null) {
                        listData.addAll(result);
                    }
                    refreshRecycleView();

                }
            }
        }.execute("");

    }

    private void setupView() {
        tx_title.setText("好友管理");
        tv_tips = (TextView) findViewById(R.id.tip_text);

        mLetterBar = (LetterBar) findViewById(R.id.letter_bar);
        setOnItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Rows are looked up in the static friendList, which must match the order shown
				// for a tap to pick the right friend.
				if (FriendContactUI.friendList != null && position < FriendContactUI.friendList.size()) {
					FriendNodeInfo fni = FriendContactUI.friendList.get(position);
					if (fni != null) {
				        Intent intentP = new Intent();
				        intentP.setClass(baseAct, FriendOperateUI.class);
				        intentP.putExtra("loginname", fni.getLogin_name());
				        intentP.putExtra("signname", fni.getSignName());
				        intentP.putExtra("id", fni.getId());
				        intentP.putExtra("groupname", fni.getGroupName());

				        startActivity(intentP);
				        // This list finishes after starting the operation screen, so returning
				        // from that screen does not land back here.
				        baseAct.finish();
					}
				}
			}
		});

		mLetterBar.setOnLetterSelectListener(new LetterBar.OnLetterSelectListener() {
			@Override
			public void onLetterSelect(int position, String letter, boolean confirmed) {
				// While the letter is still being dragged, the tip shows it. On confirm the tip is
				// hidden.
				if (confirmed) {
					tv_tips.setVisibility(View.GONE);

				} else {
					tv_tips.setVisibility(View.VISIBLE);
					tv_tips.setText(letter);
				}
				Log.e(TAG, "position:" + position);
                //1.position在单个adapter中可以直接用
                //2.需要获取letter在adapter中的index
                Integer sectionPosition = ((IndexEroadsContactAdapter) mQuickAdapter).getSectionPosition(position);
                if (sectionPosition != null) {
                    Log.e(TAG, "sectionPosition" + sectionPosition);
                    mRecyclerView.scrollToPosition(sectionPosition);
                }
			}
		});
	}

}
