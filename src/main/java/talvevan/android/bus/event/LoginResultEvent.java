/*
 * Event whose only payload is an int type code set at construction.
 */
package talvevan.android.bus.event;

public class LoginResultEvent {

	public int type;
	
	public LoginResultEvent(int type) { 
		this.type = type; 
	}
}
