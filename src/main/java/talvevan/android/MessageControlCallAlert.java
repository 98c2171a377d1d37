package talvevan.android;

import java.util.TimerTask;

public class MessageControlCallAlert extends TimerTask
{
	private FriendControl fc;
	
	public MessageControlCallAlert(FriendControl fc) 
	{
		this.fc = fc;
	}

	@Override
	public void run() 
	{
		fc.getmHandler().sendEmptyMessage(19);
	}
}
