/*
 * Payment channel contract: an OrderInfo is built from post details and merchant fields, then paid
 * from an Activity, with helpers for trade numbers, prepay ids and app registration.
 */
package ydx.android.wxapi.wxpay;

import android.app.Activity;
import android.content.Context;

/**
 * 支付渠道接口
 */
public interface IPayable {
    OrderInfo BuildOrderInfo(String postTitle,String postIntro,
                                         String postPrice, String orderTradeNo, String notifyUrl,String partner, String sellerId);

    String GetTradeNo();
    String Pay(Activity context,OrderInfo orderInfo,String callbackUrl);

    String GetPrepayId(OrderInfo orderInfo);
    String GetPrepayId(String callbackUrl);

    void RegisterApp(Context context,String appId);
}
