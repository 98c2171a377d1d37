// Stand-in for the WeChat SDK's WXAPIFactory. The WeChat app is not installed here: registering and sending fail,
// so nothing is shared and nothing is paid. handleIntent reads a reply to a share from the intent that starts the
// app's entry activity: this stand-in's own extras REPLY_TYPE (the request's command type) and REPLY_ERR_CODE.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static final String REPLY_TYPE = "wx_reply_type";

    public static final String REPLY_ERR_CODE = "wx_reply_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null
                        || intent.getIntExtra(REPLY_TYPE, 0) != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(REPLY_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }

            @Override
            public void detach() {
            }
        };
    }
}
