package talvevan.android;

import java.util.TimerTask;

public class MessageGroupAlert extends TimerTask
{
	private FriendGroup fg;
	
	public MessageGroupAlert(FriendGroup fg) 
	{
		this.fg = fg;
	}

	@Override
	public void run() 
	{
		fg.getmHandler().sendEmptyMessage(1);
	}
}
