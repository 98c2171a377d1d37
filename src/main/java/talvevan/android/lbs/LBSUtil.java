/*
 * Runs an HTTP GET on a worker thread, waits for it to finish, and returns the body; the result is
 * null only if starting or joining throws.
 */
package talvevan.android.lbs;

import android.content.Context;

public class LBSUtil
{
	public static String getAddress(Context ctx,String httpUrl)
	{
		String result = null;
		MyHTTPGETThread httpGetThread = new MyHTTPGETThread(ctx,httpUrl);
		try{
			httpGetThread.start();
			httpGetThread.join();
			result = httpGetThread.sResult;
		}catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return result;
	}
}
