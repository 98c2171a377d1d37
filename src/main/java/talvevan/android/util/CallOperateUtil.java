/*
 * Speaks a missed-call prompt that names the caller, then listens for a spoken reply. If the reply
 * confirms, it opens CallAct in a new task to dial the application's last incoming number. Control
 * passes through two nested callbacks: the speech player's stop callback starts recognition, and
 * the recogniser's stop callback picks the outcome. A playback error, an empty result, a cancel
 * command or an unmatched reply each end in RobotUtil.postCommand(-1).
 */
package talvevan.android.util;

import android.content.Intent;
import android.os.Bundle;

import com.zenvinex.act.CallAct;
import com.zenvinex.util.RobotUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;

import talvevan.android.act.MainApplication;

public class CallOperateUtil {
	public static String NAME=null;
	public static int TYPE=0;
	public static String INCOME_NUMBER=null;
	public static void handleCall(String name)
	{
		SpeekUtil.getInstance(MainApplication.getInstance()).play("小易提示,您有来自“"+NumberUtil.numberToWord(name)+"”的未接电话,您是否回拨？",
				new SpeekStateListener() {
					@Override
					public void stop(boolean isError) {
						// Recognition starts only after playback ends without error. The error
						// branch never listens.
						if (isError) {
							RobotUtil.postCommand(-1); 
						} else {
							SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
								@Override
								public void stop(ArrayList<String> datas) {
									if(datas==null||datas.size()==0)
									{
										RobotUtil.postCommand(-1); 
									}
									else
									{
										// Cancel is checked before the confirmation match, so a
										// reply that satisfies both is treated as a cancel.
										if(SemanticsUtil.commandCancel(datas))
										{
											RobotUtil.postCommand(-1); 
										}
										else if(PinYinUtil.contrastTo4(datas))
										{
											// call back the last incoming number
											 Intent nextPage=new Intent();
											 Bundle bundlenew=new Bundle();
											 nextPage.setClass(MainApplication.getInstance(),CallAct.class);
											// The activity receives MatchingContacts=true, and the
											// number under DATA. The number is read from the
											// application when the reply is recognised, not when
											// the prompt began.
											bundlenew.putBoolean("MatchingContacts", true);
						     		        bundlenew.putString("DATA", MainApplication.getInstance().sLastIncomeNumber);
						     		        // FLAG_ACTIVITY_NEW_TASK is needed because the
						     		        // activity is started from the application context
						     		        // rather than from an activity.
						     		        nextPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						     		       nextPage.putExtras(bundlenew);
						     		        MainApplication.getInstance().startActivity(nextPage);
										}
										else
										{
											RobotUtil.postCommand(-1); 
										}
				
									}
									
								}	
							});
						}
					}

					@Override
					public void start() {
					}});
		
	}
}
