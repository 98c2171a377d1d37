package ydx.android.wxapi.wxpay;

/**
 * 订单信息：商品标题、描述、金额、商户订单号、通知地址、商户号和收款方
 */
public class OrderInfo {
    private String title;
    private String intro;
    private String price;
    private String tradeNo;
    private String notifyUrl;
    private String partner;
    private String sellerId;
    /** 服务器下单后得到的预支付单号 */
    private String prepayId;

    public OrderInfo(String title, String intro, String price, String tradeNo, String notifyUrl,
                     String partner, String sellerId) {
        this.title = title;
        this.intro = intro;
        this.price = price;
        this.tradeNo = tradeNo;
        this.notifyUrl = notifyUrl;
        this.partner = partner;
        this.sellerId = sellerId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPrepayId() {
        return prepayId;
    }
}
