/*
 * Holds no fields, so an instance conveys nothing beyond its class.
 */
package talvevan.android.bus.event;

public class StartUpPlayEvent {  
	
	public StartUpPlayEvent() {
		
	}
}
