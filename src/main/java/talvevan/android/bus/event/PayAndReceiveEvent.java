/*
 * Event wrapping one TradeOrderBean reference, stored as passed to the constructor.
 */
package talvevan.android.bus.event;

import talvevan.android.bean.TradeOrderBean;

public class PayAndReceiveEvent {

    public TradeOrderBean bean;
	
	public PayAndReceiveEvent (TradeOrderBean bean) { 
        this.bean = bean; 
	}
}
