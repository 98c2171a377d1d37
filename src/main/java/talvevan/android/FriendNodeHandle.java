package talvevan.android;

import android.os.Handler;
import android.os.Message;

/**
 * On message 1, alternates the node icon alpha between 200 and 50. The first tick gives 200.
 */
public class FriendNodeHandle extends Handler {
	private FriendNode  fn;
	private int playing = 0;

	public FriendNodeHandle(FriendNode fn) {
		this.fn = fn;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// 切换图标透明度以实现闪烁
			playing = playing ^ 1;
			if (playing == 0) {
				fn.getImage_view().setAlpha(50);
			} else{
				fn.getImage_view().setAlpha(200);
			}
			break;
		}
	}
}
