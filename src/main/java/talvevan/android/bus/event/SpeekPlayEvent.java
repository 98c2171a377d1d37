/*
 * Event wrapping one SpeekPlayBean reference, stored as passed to the constructor.
 */
package talvevan.android.bus.event;

import talvevan.android.bean.SpeekPlayBean;

public class SpeekPlayEvent {

	public SpeekPlayBean bean;
	
	public SpeekPlayEvent (SpeekPlayBean bean) { 
        this.bean = bean; 
	}
}
