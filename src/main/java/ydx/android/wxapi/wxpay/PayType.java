package ydx.android.wxapi.wxpay;

/**
 * 支付类型
 */
public enum PayType {
    // 支付宝
    AliPay,
    // 微信
    WeixinPay
}
