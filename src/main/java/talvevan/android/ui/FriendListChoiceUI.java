/*
 * Lets the user pick one friend and returns the choice to the caller. The list comes from
 * FriendContactUI.friendList when that is non-empty, otherwise from loadFriendData, and a finished
 * load writes the result back into friendList. A tap returns the row position with RESULT_OK. The
 * letter bar scrolls a one-column grid so the chosen section sits at the top.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import talvevan.android.FriendNodeInfo;
import talvevan.android.adapter.IndexEroadsContactAdapter;
import talvevan.android.view.LetterBar;

import ydx.android.R;

public class FriendListChoiceUI extends ERoadsContactBaseUI {
	private static final String TAG = FriendListUI.class.getSimpleName();
	private TextView tv_tips;

    private LetterBar mLetterBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ui_indexcontact;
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
                List<FriendNodeInfo> list;
                // Runs on the background thread. It may return the shared static list object
                // itself rather than a copy.
                if(FriendContactUI.friendList != null && FriendContactUI.friendList.size() > 0){
                    list = FriendContactUI.friendList;
                } else {
                    list = loadFriendData();
                }
                return list;
            }

            protected void onPostExecute(List<FriendNodeInfo> result) {
                loadDataTask = null;
                if (!bIsDestroy) {
                    listData.clear();

                    if (result != null) {
                        listData.addAll(result);
                        // friendList is refilled from listData, not from result. result can be the
                        // same object as friendList, so clearing friendList first would empty
                        // result too.
                        FriendContactUI.friendList.clear();
                        FriendContactUI.friendList.addAll(listData);
                    }
                    refreshRecycleView();

                }
            }
        }.execute("");

    }

    private void setupView() {
        tx_title.setText("好友选择");
        tv_tips = (TextView) findViewById(R.id.tip_text);

        mLetterBar = (LetterBar) findViewById(R.id.letter_bar);
        setOnItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Only the position is returned, so the caller must index a list in the same
				// order. A position beyond listData returns nothing and leaves the screen open.
				if (listData != null && position < listData.size()) {
					FriendNodeInfo fni = listData.get(position);
					if (fni != null) {
						Intent intent = new Intent();
						intent.putExtra("position", position);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});

     // A span count of 1 gives a single column. The manager is kept in a local so the letter
     // listener can call its scrollToPositionWithOffset.
     GridLayoutManager gridLayoutManager = new GridLayoutManager(baseAct, 1);

     mRecyclerView.setLayoutManager(gridLayoutManager);
			mRecyclerView.getLayoutManager();

		mLetterBar.setOnLetterSelectListener(new LetterBar.OnLetterSelectListener() {
			@Override
			public void onLetterSelect(int position, String letter, boolean confirmed) {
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
					// An offset of 0 pins the section row to the top edge, whereas
					// scrollToPosition would only bring it into view.
					gridLayoutManager.scrollToPositionWithOffset(sectionPosition, 0);
                }
			}
		});
	}

}
