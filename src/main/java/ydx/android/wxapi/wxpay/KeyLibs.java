/*
 * Holds payment merchant credentials as mutable static fields that are null by default. mark holds
 * a single double-quote character.
 */
package ydx.android.wxapi.wxpay;

/**
 * 商家的密钥存放位置
 */
public class KeyLibs
{
    public static String mark = "\"";

    /**
     * 商户PID
     */
    public static String ali_partner = null;

    /**
     * 商户收款账号
     */
    public static String ali_sellerId = null;

    /**
     * 商户密钥
     */
    public static String ali_privateKey = null;

    public static String weixin_appId = null;

    public static String weixin_mchId  = null;

    public static String weixin_privateKey = null;
}
