/*
 * Receives WeChat SDK callbacks for this app. In onCreate it creates and registers the API with
 * the configured app id, then passes it the launching intent; intents that arrive later come
 * through onNewIntent. If a response succeeds while a distance share is pending, it starts
 * XWServices with the action post_share. Every response then clears the pending flag and finishes.
 */
package ydx.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import talvevan.android.service.XWServices;
import talvevan.android.ui.BaseUI;
import talvevan.android.ui.DistanceShareUI;
import talvevan.android.util.ShareConstants;

import ydx.android.R;

public class WXEntryActivity extends BaseUI implements IWXAPIEventHandler {

    public static final  String TAG = WXEntryActivity.class.getSimpleName();


    private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_wxentry);
        super.onCreate(savedInstanceState);

        initShare();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the intent the
        // activity was created with.
        setIntent(intent);

        // api is assigned in onCreate, so this call depends on onCreate having already run.
        api.handleIntent(intent, this);
    }

    void initShare(){
        regToWx();
    }

    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, ShareConstants.WC_APP_ID);
        api.registerApp(ShareConstants.WC_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp");
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if(DistanceShareUI.bShareDistance) {
                    Intent intentService = new Intent(baseAct, XWServices.class);
                    intentService.setAction("post_share");
                    startService(intentService);
                }
                break;
        }
        // The flag is cleared on every result, not only on success, so a cancelled or failed share
        // leaves no pending post behind.
        DistanceShareUI.bShareDistance = false;
        baseAct.finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e(TAG, "onReq");
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Log.e(TAG,"COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Log.e(TAG,"COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }
}
