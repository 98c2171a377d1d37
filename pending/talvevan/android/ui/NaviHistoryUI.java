package talvevan.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvinex.session.NaviInfo;
import com.zenvinex.session.SessionNaviInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talvevan.android.ui.base.NaviListBaseUI;

import ydx.android.R;

/***
 * 导航历史
 * 
 */
public class NaviHistoryUI extends NaviListBaseUI {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.ui_swiperefresh_list;
	}

	@Override
	protected void loadDataTask() {
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		loadDataTask = new AsyncTask<String, Integer, List<NaviInfo>>() {

			@Override
			protected List<NaviInfo> doInBackground(String... params) {
				List<NaviInfo> list = null;
				try {
					SessionNaviInfo sessionInfo = SessionNaviInfo.getSession();
					if (sessionInfo == null) {
						sessionInfo = new SessionNaviInfo();
					}

					if (sessionInfo.navis != null && sessionInfo.navis.size() > 0) {
						list = new ArrayList<NaviInfo>();
						list.addAll(sessionInfo.navis);
						Collections.reverse(list);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(final List<NaviInfo> result) {
				loadDataTask = null;
				if (bIsDestroy)
					return;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listData.clear();
						if (result != null) {
							listData.addAll(result);
						}
						refreshRecycleView();
						setRequestDataRefresh(false);
					}
				}, 1200);
			}

		};
		loadDataTask.execute("");
	}

	private void setupView() {
		tx_title.setText("导航历史");
	}

}
