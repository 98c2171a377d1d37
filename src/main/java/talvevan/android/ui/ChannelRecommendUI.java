/*
 * Shows the server's recommended channels in the shared swipe-refresh list screen.
 * searchChannelTask fetches the list on a background thread for the logged-in account, decodes it
 * from GBK, parses it into ChannelBean items, and then replaces listData on the UI thread. The
 * screen adds itself to ChannelUI.UIList in onCreate and removes itself in onDestroy, so
 * ChannelUI.clearUI can close it.
 */
package talvevan.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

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

public class ChannelRecommendUI extends ChannelListBaseUI{

	private static final String TAG = ChannelRecommendUI.class.getSimpleName();
	private static final String dataUrl = "http://www.carclub.example/a2buser/grouptalk/GetRecommendGroups2.php";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that pressing back on the channel hub finishes this screen as well.
		ChannelUI.UIList.add(this);
		setupView();
	}

	@Override
	protected int provideContentViewId() {
		return R.layout.ui_swiperefresh_list;
	}

	@Override
	protected void searchChannelTask() {
		// Only one load runs at a time. A pending task is cancelled with cancel(true), so its
		// onPostExecute never runs and a stale result cannot overwrite newer data.
		if(loadDataTask != null){
			loadDataTask.cancel(true);
			loadDataTask = null;
		}
		loadDataTask = new AsyncTask<String, Integer, List<ChannelBean> >() {
			@Override
			protected List<ChannelBean> doInBackground(String... arg0) {
				List<ChannelBean> list = null;
				// With no data center or no stored account, the request is skipped and null is
				// returned, which empties the list.
				if (XWDataCenter.xwDC != null && PersistenceDataUtil.getCurAccount() != null) {
					String name = PersistenceDataUtil.getCurAccount();
					try {
						String httpUrl = dataUrl + "?user_id="+ URLEncoder.encode(name,"gbk") +
								"&pwd="+ XWDataCenter.getWEBAccessPassword();
						Log.e(TAG, "encode url:" + dataUrl);
						String result = NetTaskUtil.getDataTaskSync(httpUrl);
						if(result != null && result.trim().length() > 0){
							// The response body is itself URL-encoded in GBK, so it must be
							// decoded before the JSON is parsed into ChannelResult.
							result = URLDecoder.decode(result,"GBK");
							ChannelResult channels = GsonUtil.GsonToBean(result, ChannelResult.class);
							if(channels != null && channels.getResult() != null){
								list = new ArrayList<ChannelBean>();
								list.addAll(channels.getResult());
							}
						}
					} catch (Exception e) {
						// Any encoding, network or parse failure leaves list null, so the screen
						// shows an empty list instead of crashing.
						e.printStackTrace();
					}
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<ChannelBean> result) {
				// Cleared first so that the next searchChannelTask does not cancel a task that has
				// already finished.
				loadDataTask = null;
				if(!bIsDestroy) {
					// Cleared even when result is null, so a failed load leaves an empty list
					// rather than old entries.
					listData.clear();
					if(result!=null) {
						listData.addAll(result);
					}
					refreshRecycleView();
					setRequestDataRefresh(false);
				}
			}
		}.execute("");
	}

	private void setupView(){
		tx_title.setText("热门车友会");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChannelUI.UIList.remove(this);
	}
}
