package talvevan.android;

import java.util.TimerTask;

/*
 * 进行有未读消息的提示
 */
public class MessageControlAlert extends TimerTask
{
	private FriendControl fc;
	
	public MessageControlAlert(FriendControl fc) 
	{
		this.fc = fc;
	}

	@Override
	public void run() 
	{
		fc.getmHandler().sendEmptyMessage(1);
	}
}
