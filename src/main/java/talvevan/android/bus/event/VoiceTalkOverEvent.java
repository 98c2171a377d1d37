/*
 * Event whose only payload is an int type code set at construction.
 */
package talvevan.android.bus.event;

public class VoiceTalkOverEvent {

	public int type;
	
	public VoiceTalkOverEvent (int type) { 
        this.type = type; 
	}
}
