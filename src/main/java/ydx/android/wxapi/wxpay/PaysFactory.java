/*
 * Maps a PayType to a new payment channel. Only WeixinPay yields an instance; any other type
 * returns null.
 */
package ydx.android.wxapi.wxpay;

/**
 * 支付渠道工厂
 */
public class PaysFactory {

    public static IPayable GetInstance(PayType payType) {

        IPayable payChannel =null;

        switch (payType){
            case WeixinPay:
                payChannel =new WeixinPay();
                break;
            default:
                break;
        }

        return payChannel;
    }
}
