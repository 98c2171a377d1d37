/*
 * Lazily creates one shared MainThreadBus on first request and returns that same instance on every
 * later call.
 */
package talvevan.android.bus;

public class BusProvider {

	private static MainThreadBus BUS = null;
	
	private BusProvider() {
		
	}
	public static MainThreadBus getInstance() {
		if(BUS == null) {
		    BUS = new MainThreadBus();
		}
		return BUS;
	}

}
