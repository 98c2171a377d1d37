/*
 * Event whose only payload is a result string set at construction.
 */
package talvevan.android.bus.event;

public class ShareResultEvent {

	public String result;
	
	public ShareResultEvent(String result) {
		this.result = result;
	}
}
