/*
 * Event whose only payload is the url string given at construction.
 */
package talvevan.android.bus.event;

public class LoadWebUrlEvent {

	public String url;
	
	public LoadWebUrlEvent(String url) { 
		this.url = url;
	}
}
