/*
 * Holds the last city name seen as process-wide static state, starting empty.
 */
package talvevan.android.lbs;

public class MyLocationListenner {

	public static String City = "";
}
