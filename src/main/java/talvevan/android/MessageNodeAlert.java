package talvevan.android;

import java.util.TimerTask;

public class MessageNodeAlert extends TimerTask
{
	private FriendNode fn;
	
	public MessageNodeAlert(FriendNode fn) 
	{
		this.fn = fn;
	}

	@Override
	public void run() 
	{
		fn.getmHandler().sendEmptyMessage(1);
	}
}
