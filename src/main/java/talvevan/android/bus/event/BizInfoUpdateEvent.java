/*
 * Holds no fields, so an instance conveys nothing beyond its class.
 */
package talvevan.android.bus.event;

public class BizInfoUpdateEvent { 
    //商家信息刷新事件总线通知
}
