/*
 * Shares a titled web link to WeChat chats or Moments, to QQ, or by SMS. Construction stores the
 * activity and registers the app with the WeChat API. It also creates the QQ Tencent instance, but
 * only once, into a static field shared by all instances. The two WeChat methods build the same
 * webpage message and differ only in the target scene; the QQ method hands a Bundle to shareToQQ
 * and only logs the outcome.
 */
package com.zenvinex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import talvevan.android.util.ShareConstants;

import ydx.android.R;

public class ShareUtil {

    private static String TAG = "ShareUtil";

    /**
     * The activity used to load the fallback thumbnail and to host the QQ share.
     */
    private Activity mContext = null;

    private IWXAPI api;

    /**
     * Static, so it is created with the first instance's activity and then reused by every later
     * instance.
     */
    public static Tencent mTencent;

    public ShareUtil(Activity context) {
        Init(context);
    }


    private synchronized void Init(Activity context) {
        mContext = context;
        initShare(context);
    }


    void initShare(Activity context) {
        regToWx(context);
        initQQShare(context);
    }

    // 微信
    private void regToWx(Activity context) {
        api = WXAPIFactory.createWXAPI(context, ShareConstants.WC_APP_ID);
        // 将该app注册到微信
        api.registerApp(ShareConstants.WC_APP_ID);
    }

    private void initQQShare(Activity context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);// 这里的第一个参数是申请的APPID。第二个参数是context，应用的上下文
        }
    }

    // 微信好友
    public void sendWCReq(String title, String url, String content, Bitmap icon) {
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        // A null or blank content falls back to the URL as the description, and a null icon falls
        // back to the app's icon resource as the thumbnail.
        if (content != null && content.trim().length() > 0) {
            msg.description = content;
        } else {
            msg.description = url;
        }
        if (icon != null) {
            msg.setThumbImage(icon);
        } else {
            msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends to a chat; the Moments variant below differs only in using
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }


    // 微信朋友圈
    public void sendWCMomentsReq(String title, String url, String content, Bitmap icon) {
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        if (content != null && content.trim().length() > 0) {
            msg.description = content;
        } else {
            msg.description = url;
        }
        if (icon != null) {
            msg.setThumbImage(icon);
        } else {
            msg.setThumbImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }


    /**
     * Opens the SMS composer with an empty recipient and the text prefilled through the sms_body
     * extra.
     */
    public void sendSMS(Context context, String content) {
        // 创建Intent跳转至短信编辑页面
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // 短文本信息
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public void sendQQReq(String title, String url, String content, Bitmap icon) {
        // Nothing is shared when no Tencent instance exists.
        if (mTencent != null) {

            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);// 标题
            params.putString("targetUrl", url);
            // As with WeChat, the summary falls back to the URL; the image is always the fixed
            // remote address below, whatever icon is passed.
            if (content != null && content.trim().length() > 0) {
                params.putString("summary", content);
            } else {
                params.putString("summary", url);
            }
            params.putString("imageUrl", "http://www.share-host.example/download/logo72.jpg");
            params.putInt("cflag", 0);
            // The listener only logs cancel, completion and error, and no result reaches the
            // caller.
            mTencent.shareToQQ(mContext, params, new IUiListener() {

                @Override
                public void onCancel() {
                    Log.e(TAG, "result  QQ onCancel");
                }

                @Override
                public void onComplete(Object value) {
                    Log.e(TAG, "share QQ complete");
                    Log.e(TAG, "result  QQ OK");
                }

                @Override
                public void onError(UiError error) {
                    Log.e(TAG, "result onError");
                }
            });
        }
    }

    /**
     * Appends the current time in milliseconds to the type to form a time-based id; a null type
     * gives just the time.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
