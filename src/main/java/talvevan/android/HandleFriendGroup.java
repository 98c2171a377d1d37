package talvevan.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class HandleFriendGroup extends Handler 
{
	private int playing = 0;
	private FriendGroup fg;
	
	public HandleFriendGroup(FriendGroup group) 
	{
		fg = group;
	}

	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch (msg.what) 
		{
			case 1:
				playing ^= 1;
				if (playing == 0) 
				{
					fg.getImage_view().setVisibility(View.INVISIBLE);
				} 
				else 
				{
					fg.getImage_view().setVisibility(View.VISIBLE);
				}
				
				//处理消息对应的各个图标
				for (int i = 0; i < fg.getMessageNodeList().size(); i++) 
				{
					FriendNode fn = (FriendNode) fg.getMessageNodeList().get(i);
					if (playing == 0) 
					{
						fn.getImage_view().setVisibility(View.INVISIBLE);
					} 
					else 
					{
						fn.getImage_view().setVisibility(View.VISIBLE);
					}
				}
			break;
		}
	}
}
