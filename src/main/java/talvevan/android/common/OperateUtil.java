/*
 * Static helpers that start phone activities from any Context and speak text through SpeekUtil.
 * Every phone helper adds FLAG_ACTIVITY_NEW_TASK so that a non-activity Context can start it.
 * NaviVoicePlay stamps BNDemoMainActivity.lLastSpeak when playback is requested, and the listener
 * resets it to 0 on stop. If the spoken text contained 导航结束, stop either clears the reroute flag
 * or, when the server is connected, sends XWServices the open_sharedg action.
 */
package talvevan.android.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.navi.sdk.BNDemoMainActivity;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.service.XWServices;

public class OperateUtil { 
	 
	public static void dialNumber(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in, whereas the ACTION_CALL
		// helpers below place the call directly.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	 
	public static void callNumber(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}

	public static void callCustomerServer(Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0000-00000000"));  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void NaviVoicePlay(final String text) {
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener(){
			@Override
			public void start() {
		 
			}

			@Override
			public void stop(boolean error) {  
				BNDemoMainActivity.lLastSpeak = 0;
			    if (text != null && text.contains("导航结束")) {//导航结束
	                if (BNDemoMainActivity.bIsReRoutePlan) {
	                	BNDemoMainActivity.bIsReRoutePlan = false;
	                } else if (XWDataCenter.isServConnect()) {
						Intent intentServer = new Intent(MainApplication.getInstance(), XWServices.class);
						intentServer.setAction("open_sharedg");
				        MainApplication.getInstance().startService(intentServer);
	                }
			    }
			}
			
		});
		// This is stamped after play() is requested; the listener's stop() sets it back to 0.
		BNDemoMainActivity.lLastSpeak = System.currentTimeMillis();
	}
	
}
