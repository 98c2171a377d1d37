/*
 * Submits a business comment with two photos. A button click first checks the server connection,
 * then builds text fields from the stored account and web password plus two file entries from
 * configured photo paths, and posts them on a background thread. The worker reports back only by
 * sending messages to the base handler.
 */
package talvevan.android.ui;

import android.os.Bundle;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import talvevan.android.XWDataCenter;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.NetTaskUtil;
import talvevan.android.util.PersistenceDataUtil;
import talvevan.android.util.UriConfig;

import ydx.android.R;

public class BizCommentUploadUI extends SwipeBackBaseUI {
    private static final String TAG = "BizCommentUploadUI";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bizcomment_upload);
        // Binding must come after setContentView so the upload button's click handler can find its
        // view.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.bn_upload)
    void loadBizSubmitTask() {
        // Returns early, without starting a thread or showing the progress tip, when the server is
        // not connected.
        if (!XWDataCenter.isServConnect()) {
            showToastTips("连接失败，请稍后重试!");
            return;
        }
        // Both maps are built on the UI thread, and the worker captures them as finals.
        final Map<String, String> txparams = initTxParams();
        final Map<String, File> files = initFileParams();

        baseAct.showPlg("提交中...");
        new Thread() {
            public void run() {
                try {
                    String url = "http://www.navapp.example/a2buser/businessmanage/BusinessComment2.php";
                    // A null reply and an IOException both send message 258 carrying the error
                    // text; a non-null reply is only logged.
                    String reString = NetTaskUtil.post(url, txparams, files);
                    if (reString != null) {
                        Log.e(TAG, "comment result:" + reString);
                    } else {
                        getBaseHandler().obtainMessage(258, "连接失败，请稍后再试!").sendToTarget();
                    }

                    // Message 259 is sent after both a reply and a null; the catch block sends it
                    // as well.
                    getBaseHandler().sendEmptyMessage(259);
                } catch (IOException e) {
                    e.printStackTrace();
                    getBaseHandler().obtainMessage(258, "连接失败，请稍后再试!").sendToTarget();
                    getBaseHandler().sendEmptyMessage(259);
                }
            }
        }.start();
    }

    /**
     * 业务数据
     */
    private Map<String, String> initTxParams() {
        Map<String, String> params = new HashMap<>();

        params.put("username", PersistenceDataUtil.getCurAccount());
        params.put("password", XWDataCenter.getWEBAccessPassword());
        params.put("companyusername", PersistenceDataUtil.getCurAccount());
        params.put("servicelevel", "5");
        params.put("servicecomment", "test");

        return params;
    }



    private Map<String, File> initFileParams(){
        Map<String, File> params = new HashMap<>();
        // These File objects only wrap the configured paths; nothing here checks that the photos
        // exist.
        params.put("pic1", new File(UriConfig.getLicencePhoto()));
        params.put("pic2", new File(UriConfig.getBizPhoto()));
        return params;
    }
}
