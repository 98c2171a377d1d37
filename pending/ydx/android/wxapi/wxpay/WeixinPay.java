package ydx.android.wxapi.wxpay;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 微信支付：按预支付单号生成签名的支付请求交给微信，结果由微信回调
 */
public class WeixinPay implements IPayable {

    private IWXAPI api;

    @Override
    public OrderInfo BuildOrderInfo(String postTitle, String postIntro, String postPrice, String orderTradeNo,
                                    String notifyUrl, String partner, String sellerId) {
        if (orderTradeNo == null || orderTradeNo.length() == 0) {
            orderTradeNo = GetTradeNo();
        }
        return new OrderInfo(postTitle, postIntro, postPrice, orderTradeNo, notifyUrl,
                partner == null ? KeyLibs.weixin_mchId : partner, sellerId);
    }

    /** 商户订单号：时间加随机数 */
    @Override
    public String GetTradeNo() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        return time + (new Random().nextInt(90000) + 10000);
    }

    /**
     * 支付：orderInfo 为空时 callbackUrl 即服务器下单返回的预支付单号
     * @return 已交给微信的预支付单号；没有单号或发送失败时为 null
     */
    @Override
    public String Pay(Activity context, OrderInfo orderInfo, String callbackUrl) {
        if (context != null && api == null) {
            RegisterApp(context, KeyLibs.weixin_appId);
        }
        String prepayId = (orderInfo != null) ? GetPrepayId(orderInfo) : GetPrepayId(callbackUrl);
        if (api == null || prepayId == null || prepayId.length() == 0) {
            return null;
        }
        PayReq req = new PayReq();
        req.appId = KeyLibs.weixin_appId;
        req.partnerId = KeyLibs.weixin_mchId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = Long.toHexString(new Random().nextLong());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 参数按字典序拼接，加商户密钥后 MD5
        String signStr = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
                + "&key=" + KeyLibs.weixin_privateKey;
        req.sign = md5(signStr).toUpperCase(Locale.US);
        // 微信未安装或未登记时请求发不出去
        return api.sendReq(req) ? prepayId : null;
    }

    @Override
    public String GetPrepayId(OrderInfo orderInfo) {
        return orderInfo == null ? null : orderInfo.getPrepayId();
    }

    @Override
    public String GetPrepayId(String callbackUrl) {
        return callbackUrl == null ? null : callbackUrl.trim();
    }

    @Override
    public void RegisterApp(Context context, String appId) {
        if (context == null)
            return;
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        api.registerApp(appId);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
