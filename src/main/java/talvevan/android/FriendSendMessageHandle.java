package talvevan.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ydx.android.R;

public class FriendSendMessageHandle extends Handler
{
	private FriendSendMessage fsm;
	
	public FriendSendMessageHandle(FriendSendMessage friendSendMessage) 
	{
		fsm = friendSendMessage;
	}

	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		String alertStr;

		switch (msg.what) 
		{
			//接听
			case 1:
				Intent nextpage = new Intent();
				nextpage.setClass(fsm, FriendVideoDisplay.class);
				fsm.startActivity(nextpage);
				fsm.finish();
			break;
			
			//挂断
			case 2:
				fsm.xwDC.hangupNetPhone();
				fsm.xwDC.netPhoneTime = 0;
				fsm.wasHungup();
			break;
			
			//更新成功
			case 5:
				Toast.makeText(fsm, fsm.getResources().getString(R.string.menu_update_success), Toast.LENGTH_SHORT).show();
				Intent reLogin = new Intent();
				reLogin.setClass(fsm, FriendLogin.class);
				fsm.startActivity(reLogin);
			break;
			
			//打印报错信息
			case 3:
				alertStr = (String) msg.obj;
				Toast.makeText(fsm, alertStr, Toast.LENGTH_SHORT).show();
			break;
		
			case 4:
				// 通话失败
				alertStr = null;
				switch (msg.arg1)
				{
					case 1:
						alertStr = XWCodeTrans.doTrans("通讯出错");
						break;
					case 2:
						alertStr = XWCodeTrans.doTrans("对方忙");
						break;
					case 3:
						alertStr = XWCodeTrans.doTrans("对方拒绝");
						break;
					case 4:
						alertStr = XWCodeTrans.doTrans("号码错误");
						break;
					case 5:
						alertStr = XWCodeTrans.doTrans("余额不足");
						break;
					case 6:
						alertStr = XWCodeTrans.doTrans("对方挂断");
						break;
				}
				
				Toast.makeText(fsm, alertStr, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
