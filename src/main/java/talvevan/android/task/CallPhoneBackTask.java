/*
 * Resolves the last incoming number to a display name off the UI thread after a five-second wait.
 * Back on the UI thread it passes that name to CallOperateUtil.handleCall when UIManager.isFront()
 * is true; otherwise it stores the name with type 2, clears the UI and posts message 47.
 */
package talvevan.android.task;

import android.os.AsyncTask;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.ui.UIManager;
import talvevan.android.util.CallOperateUtil;
import talvevan.android.util.ContactInfoService;

public class CallPhoneBackTask {
	public static void execute(){
		new AsyncTask<Object,Object,Object>()
		{
			private String sGotName=null;
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(5000);
			        sGotName = ContactInfoService.getInstance(MainApplication.getInstance()).getContactNameFromPhoneBook( MainApplication.getInstance().sLastIncomeNumber);
			          // A missing or empty phone-book name falls back to the raw number; if the
			          // lookup throws, sGotName stays null.
			          if (sGotName==null||sGotName.length()==0)
			          {
			        	sGotName = MainApplication.getInstance().sLastIncomeNumber;
			          }
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Object result) {
				String name=sGotName;
				if (UIManager.isFront())
				{
					CallOperateUtil.handleCall(name);
				}
				else
				{
					CallOperateUtil.TYPE = 2;
					CallOperateUtil.NAME = name;
					MainApplication.clearUI();
					XWDataCenter.XWMsghandle.sendEmptyMessage(47);
				}
			};
		}.execute("");
	}
}
