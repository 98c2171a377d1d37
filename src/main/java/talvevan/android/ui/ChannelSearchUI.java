/*
 * Searches channels by a keyword passed in the launching Intent and shows the matches in the
 * shared swipe-refresh list. During onCreate, setupView reads the "word" extra into groupname.
 * searchChannelTask then builds a GBK-encoded query from the current account and the keyword,
 * fetches and parses the result on a background thread, and replaces listData on the UI thread.
 * The screen registers in ChannelUI.UIList on create and unregisters on destroy, so
 * ChannelUI.clearUI can close it.
 */
package talvevan.android.ui;

import android.content.Intent;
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

public class ChannelSearchUI extends ChannelListBaseUI {

    private static final String TAG = ChannelSearchUI.class.getSimpleName();
    private static final String dataUrl = "http://www.carclub.example/a2buser/grouptalk/SearchGroupByNamePre2.php";
    /**
     * Holds the keyword from the "word" extra. It stays null when the extra is absent, and
     * searchChannelTask then shows a toast instead of sending a request.
     */
    private String groupname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelUI.UIList.add(this);
        setupView();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ui_swiperefresh_list;
    }

    /**
     * Only a present "word" key changes groupname. A missing Intent, missing extras or a missing
     * key leave the field as it was.
     */
    private void getIntentData(){
        Intent intent = getIntent();
        if(intent!=null && intent.getExtras()!=null){
            Bundle data = intent.getExtras();
            if(data.containsKey("word")) {
                groupname = data.getString("word");
            }
        }
    }

    @Override
    protected void searchChannelTask() {
        if (groupname==null) {
            showToastTips("无效关键词！");
        } else {
            // A pending search is cancelled so that only the newest request can update the list. A
            // cancelled AsyncTask skips onPostExecute.
            if(loadDataTask != null){
                loadDataTask.cancel(true);
                loadDataTask = null;
            }
            loadDataTask = new AsyncTask<String, Integer, List<ChannelBean>>() {
                @Override
                protected List<ChannelBean> doInBackground(String... arg0) {
                    List<ChannelBean> list = null;
                    if (XWDataCenter.xwDC != null && PersistenceDataUtil.getCurAccount() != null) {
                        String name = PersistenceDataUtil.getCurAccount();
                        try {
                            // The user name and the keyword are both percent-encoded as GBK bytes.
                            // The keyword is first round-tripped through GBK, so characters GBK
                            // cannot represent become '?' before encoding.
                            String httpUrl = dataUrl + "?user_id=" + URLEncoder.encode(name, "gbk") + "&pwd=" +
                                    XWDataCenter.getWEBAccessPassword() +
                                    "&groupname=" + URLEncoder.encode(new String(groupname.getBytes("GBK"),"gbk"),"gbk");
                            Log.e(TAG, "encode url:" + dataUrl);
                            String result = NetTaskUtil.getDataTaskSync(httpUrl);
                            if (result != null && result.trim().length() > 0) {
                                // Decode and parse failures are caught here and leave list null.
                                // The outer catch handles failures earlier in the request.
                                try {
                                    result = URLDecoder.decode(result, "GBK");
                                    ChannelResult channels = GsonUtil.GsonToBean(result, ChannelResult.class);
                                    if (channels != null && channels.getResult() != null) {
                                        list = new ArrayList<ChannelBean>();
                                        list.addAll(channels.getResult());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<ChannelBean> result) {
                    // Reset so the next search does not try to cancel a task that has already
                    // completed.
                    loadDataTask = null;
                    // Once the activity is destroyed, the result is dropped and no views are
                    // touched.
                    if(!bIsDestroy) {
                        // The list is emptied even when result is null, so a failed search shows
                        // no stale matches.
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
    }

    private void setupView(){
        tx_title.setText("搜索车友会");
        getIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps UIList from holding this finished activity after it is gone.
        ChannelUI.UIList.remove(this);
    }
}
