/*
 * Looks up a name for the last incoming number, waits one second, then acts only if the phone is
 * still ringing. It fills CallOperateUtil's static TYPE, NAME and INCOME_NUMBER with type 1, then
 * posts message 53 after clearing navigation when the app UI is in front, or message 47 after
 * clearing the UI.
 */
package talvevan.android.task;

import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.ContactInfoService;

public class CallingTask {
 public static void execute(){
	 new AsyncTask<Object,Object,Object>(){
		 private String sGotName;
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					 sGotName = ContactInfoService.getInstance(MainApplication.getInstance()).getContactNameFromPhoneBook( MainApplication.getInstance().sLastIncomeNumber);
			          if (sGotName==null||sGotName.length()==0)
			          {
			        	sGotName = MainApplication.getInstance().sLastIncomeNumber;
			          }
					// The pause comes after the lookup, so the ringing check sees the state about
					// a second later; an exception in the lookup skips the pause.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			protected void onPostExecute(Object result) {
				// If the call was answered or ended during the wait, nothing is recorded or
				// posted.
				if (MainApplication.phone_state==TelephonyManager.CALL_STATE_RINGING)
				{
					String name=sGotName;
					CallOperateUtil.TYPE = 1;
					CallOperateUtil.NAME = name;
					CallOperateUtil.INCOME_NUMBER = MainApplication.getInstance().sLastIncomeNumber;
					if (MainApplication.getInstance().bUIFront)
					{
						MainApplication.getInstance().clearNavigationAct();
						XWDataCenter.XWMsghandle.sendEmptyMessage(53);
					}
					else
					{
						MainApplication.clearUI();
						XWDataCenter.XWMsghandle.sendEmptyMessage(47);
					}
				}
			};
 }.execute("");
 }
}
