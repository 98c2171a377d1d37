package talvevan.android;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import talvevan.android.util.Util;

import ydx.android.R;

/**
 * One friend row. Constructing it registers it in its group's fds, which replaces any node with
 * the same id.
 */
public class FriendNode extends LinearLayout implements View.OnClickListener, Serializable, View.OnLongClickListener {
	private static final long serialVersionUID = 1L;
	private TextView text_view;
	private ImageView image_view;
	public FriendGroup fg;
	public FriendNodeInfo fni;// friendNodeInfo
	private final FriendControl context;
	public Handler mHandler;
	private TimerTask mTimerTask = null;
	private Timer mTimer;

	public FriendNode(FriendControl context, FriendGroup fg, FriendNodeInfo fni) {
		super(context);
		this.context = context;
		this.fg = fg;
		this.fni = fni;

		this.fg.addFriendNode(this);
		this.mHandler = new FriendNodeHandle(this);

		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipTopx(getContext(), 40)));
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.list_blue_select);

		image_view = new ImageView(context);
		this.image_view.setPadding(Util.dipTopx(getContext(), 10), 0, Util.dipTopx(getContext(), 10), 0);
		this.setFNIcon();
		text_view = new TextView(context);
		/* 判断并设置在线状态 */
		if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_display_outline))) {
			this.text_view.setText(this.fni.getSignName());
		} else if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_cutout))) {
			this.text_view.setText(this.fni.getSignName());
		} else if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_online))) {
			this.text_view.setText(this.fni.getSignName());
		} else {
			this.text_view.setText(this.fni.getSignName() + "(" + this.fni.getOnline_status() + ")");
		}
		text_view.setTextSize(20);
		text_view.setTextColor(Color.BLACK);
		text_view.setGravity(Gravity.CENTER);
		this.addView(image_view);
		this.addView(text_view);
		this.text_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.text_view.setGravity(Gravity.LEFT);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * The group is told only when this node's own timer starts, so repeated calls raise the
	 * group's playing_count once. The node blinks every 512 ms.
	 */
	public void has_message_receive() {
		/* 先设置父目录的为提醒 */
		if (mTimerTask == null) {
			this.fg.has_message_receive();
			mTimerTask = new MessageNodeAlert(this);
			mTimer = new Timer(true);
			mTimer.schedule(mTimerTask, 0, 512);
		}
	}

	/**
	 * Uses the same text rules as the constructor, so keep the two in step.
	 */
	public void updateFN() {
		setFNIcon();
		if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_display_outline))) {
			this.text_view.setText(this.fni.getSignName());
		} else if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_cutout))) {
			this.text_view.setText(this.fni.getSignName());
		} else if (fni.getOnline_status().equals(context.getResources().getString(R.string.status_online))) {
			this.text_view.setText(this.fni.getSignName());
		} else {
			this.text_view.setText(this.fni.getSignName() + "(" + this.fni.getOnline_status() + ")");
		}
	}

	public void setFNIcon(String picPath) {
		ImageLoader.getInstance().displayImage(picPath, this.image_view);
	}

	/**
	 * While connected, the icon follows the online type. For the node whose id equals cid, the
	 * type is derived from the status string instead.
	 */
	public void setFNIcon() {
		if (this.context.xwDC.isConnected == true) {
			int fn_type = this.fni.getOnline_type();
			if (fni.getId() == this.context.xwDC.cid) {
				fn_type = this.context.xwDC.getOnlineType(this.fni.getOnline_status());
			}
			this.image_view.setImageResource(this.context.xwDC.getHeadImageType(fn_type));
		} else {
			this.image_view.setImageResource(R.drawable.out_line);
		}
	}

	/**
	 * Requires a running task, because mTimerTask is dereferenced without a check. The group blink
	 * stops when its count reaches 0.
	 */
	public void message_has_execute() {
		while (!mTimerTask.cancel()) {
			mTimer.cancel();
		}
		mTimerTask = null;
		this.image_view.setVisibility(VISIBLE);
		this.fg.playing_count--;
		if (this.fg.playing_count == 0) {
			this.fg.message_has_execute();
		}
	}

	/**
	 * Starts only the group blink, not this node's own timer.
	 */
	public void receive_message() {
		this.fg.addMessageNodeList(this);
		this.fg.has_message_receive();
	}

	/**
	 * Removing this node from the group's pending list stops the group blink when none remain.
	 */
	public void execute_message() {
		this.fg.removeNodeList(this);
		fni.setHasNoReadMsg(false);
		this.image_view.setVisibility(VISIBLE);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void selectedView(View v) {
	}

	@Override
	public void onClick(View v) {
		selectedView(v);
		execute_message();
		this.context.directToChatRecord(this);
	}

	@Override
	public boolean onLongClick(View v) {
		selectedView(v);
		execute_message();
		this.context.directToChatRecord(this);
		// Returning false leaves the long press unconsumed, so the release can also fire onClick
		// and repeat these steps.
		return false;
	}

	public ImageView getImage_view() {
		return image_view;
	}

	public FriendNodeInfo getFni() {
		return fni;
	}

	public void setFni(FriendNodeInfo fni) {
		this.fni = fni;
	}

}
