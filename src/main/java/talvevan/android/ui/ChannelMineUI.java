/*
 * Lists the groups the current account created, fetched from a created-groups endpoint with the
 * same flow as the history list: cancel the previous load, fetch, URL-decode as GBK, parse with
 * Gson, and replace listData unless the screen is destroyed. Tapping the bottom bar opens
 * ChannelCreateUI. After the activity has been stopped, the next resume schedules a fresh load 358
 * ms later, so a group created meanwhile appears on return.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import talvevan.android.XWDataCenter;
import talvevan.android.bean.ChannelBean;
import talvevan.android.bean.ChannelResult;
import talvevan.android.ui.base.ChannelListBaseUI;
import talvevan.android.util.GsonUtil;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

public class ChannelMineUI extends ChannelListBaseUI implements View.OnClickListener {
	private static final String dataUrl = "http://www.carclub.example/a2buser/grouptalk/GetCreatedGroups2.php";
	private static final String TAG = ChannelMineUI.class.getSimpleName();

	/**
	 * Request code 4353, the same value the history list uses.
	 */
	private int actionFlag = 4352 + 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChannelUI.UIList.add(this);
		setupView();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.ui_channelmine;
	}

	@Override
	protected void searchChannelTask() {
		// Only one load runs at a time; cancelling stops the older task's onPostExecute from
		// running.
		if (loadDataTask != null) {
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		loadDataTask = new AsyncTask<String, Integer, List<ChannelBean>>() {

			@Override
			protected List<ChannelBean> doInBackground(String... params) {
				if (XWDataCenter.xwDC == null || PersistenceDataUtil.getCurAccount() == null) {
					return null;
				}
				String name = PersistenceDataUtil.getCurAccount();
				List<ChannelBean> list = null;

				try {
					String httpUrl = dataUrl + "?user_id=" + URLEncoder.encode(name, "gbk") + "&pwd=" + XWDataCenter.getWEBAccessPassword();
					Log.e(TAG, "encode url:" + dataUrl);

					String result = NetTaskUtil.getDataTaskSync(httpUrl);
					// An empty reply, a parse failure or a missing result array leaves list null,
					// which later empties the shown list.
					if (result != null && result.trim().length() > 0) {
						// /一定要gbk解码...
						result = URLDecoder.decode(result, "GBK");
						ChannelResult channels = GsonUtil.GsonToBean(result, ChannelResult.class);
						if (channels != null && channels.getResult() != null) {
							list = new ArrayList<ChannelBean>();
							list.addAll(channels.getResult());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<ChannelBean> result) {
				loadDataTask = null;
				// After destroy the result is dropped, but loadDataTask has already been cleared
				// above.
				if (bIsDestroy) {
					return;
				}
				listData.clear();
				if (result != null)
					listData.addAll(result);

				refreshRecycleView();
				setRequestDataRefresh(false);
			}
		}.execute("");
	}

	private void setupView() {
		tx_title.setText("我的车友会");
		// The bottom bar is the only view wired to this screen's onClick.
		findViewById(R.id.ll_bottom).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom:
			startActivity(new Intent(baseAct, ChannelCreateUI.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Set in onStop and consumed in onResume, so the first resume after onCreate triggers no
	 * reload here.
	 */
	boolean bHasStop = false;

	@Override
	protected void onStop() {
		super.onStop();
		bHasStop = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当从创建车友会返回时 -重新加载
		if (bHasStop) {
			bHasStop = false;
			// Any return from a stopped state reloads, not only a return from the create screen;
			// the refresh indicator is turned on before the load, and the load's onPostExecute
			// turns it off.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestDataRefresh(true);
					searchChannelTask();
				}
			}, 358); // it will delay 358ms
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added to ChannelUI.UIList in onCreate.
		ChannelUI.UIList.remove(this);
	}

}
