/*
 * Event whose only payload is the out_trade_no string given at construction.
 */
package talvevan.android.bus.event;

public class PayEvent {

	public String out_trade_no;
	
	public PayEvent(String out_trade_no) { 
		this.out_trade_no = out_trade_no; 
	}
}
