package talvevan.android;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import talvevan.android.util.Util;

import ydx.android.R;

/**
 * Header row for one friend group. It holds its nodes in fds and blinks its icon while members
 * have pending messages. As a Comparator it sorts nodes by online type, highest first.
 */
public class FriendGroup extends LinearLayout implements View.OnClickListener, Comparator<Object> {
	public int playing_count = 0;
	private int is_expand;

	private TextView text_view;
	private ImageView image_view;
	private String group_name;
	public List<FriendNode> fds;
	private int id;
	private Timer mTimer;
	private TimerTask mTimerTask = null;
	public FriendControl context;
	public Handler mHandler;
	private List<FriendNode> messageNodeList;

	public FriendGroup(FriendControl context, String group_name) {
		super(context);
		this.context = context;
		this.group_name = group_name;
		this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipTopx(getContext(), 50)));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setClickable(true);
		this.setBackgroundResource(R.drawable.blue_main_bg2_title);
		image_view = new ImageView(context);
		image_view.setPadding(Util.dipTopx(getContext(), 10), 0, Util.dipTopx(getContext(), 10), 0);
		text_view = new TextView(context);
		text_view.setText(group_name);
		text_view.setTextSize(20);
		text_view.setTextColor(this.getResources().getColor(R.color.white));
		text_view.setGravity(Gravity.CENTER);
		this.addView(image_view);
		this.addView(text_view);
		text_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 设置文字水平居左对齐
		text_view.setGravity(Gravity.LEFT);
		fds = new ArrayList<FriendNode>();
		messageNodeList = new ArrayList<FriendNode>();
		// Constructing is enough to register and show the group, because it adds itself to the
		// control's list and layout.
		this.context.addFriendGroup(this);
		this.context.getLayout().addView(this);

		// Must follow addView. The params set at the start are plain ViewGroup.LayoutParams, and
		// the cast below would fail on them.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) this.getLayoutParams();
		layParams.width = dm.widthPixels;
		this.setLayoutParams(layParams);

		image_view.setOnClickListener(this);
		text_view.setOnClickListener(this);
		mHandler = new HandleFriendGroup(this);
	}

	/**
	 * Keeps at most one node per id. A node with a repeated id replaces the old one and moves to
	 * the end.
	 */
	public void addFriendNode(FriendNode fn) {
		/* 取出相同的FN */
		FriendNode old = getFNFromID(fn.fni.getId());
		if (old != null) {
			/* 将相同的FN去除，以最新的加入 */
			fds.remove(old);
		}
		Log.v("XIM", "addFriendNode " + fn.fni.getLogin_name() + " " + fn.fni.getId());
		fds.add(fn);
	}

	public int getIs_expand() {
		return is_expand;
	}

	/**
	 * 0 shows the collapsed icon and any other value the expanded one. onClick toggles with ^1, so
	 * only 0 and 1 are expected.
	 */
	public void setIs_expand(int is_expand) {
		this.is_expand = is_expand;
		if (this.is_expand == 0) {
			image_view.setImageResource(R.drawable.group_h);
		} else {
			image_view.setImageResource(R.drawable.group_v);
		}
	}

	public ImageView getImage_view() {
		return image_view;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
		this.text_view.setText(this.group_name);
	}

	public List<FriendNode> getFds() {
		return fds;
	}

	/**
	 * Starts the blink timer only when the count is 0 and no task exists, then counts every call.
	 * It fires at once and then every 320 ms on a daemon thread.
	 */
	public void has_message_receive() {
		if (this.playing_count == 0) {
			if (mTimerTask == null) {
				mTimerTask = new MessageGroupAlert(this);
				mTimer = new Timer(true);
				mTimer.schedule(mTimerTask, 0, 320);
			}
		}
		this.playing_count++;
	}

	/**
	 * Stops the blink, makes the icon visible and zeroes the count. It does nothing when no task
	 * is running.
	 */
	public void message_has_execute() {
		if (mTimerTask != null) {
			while (true) {
				boolean cs = mTimerTask.cancel();
				if (cs)
					break;
				mTimer.cancel();
			}
			mTimerTask = null;
			this.image_view.setVisibility(VISIBLE);
			this.playing_count = 0;
		}
	}

	/**
	 * Ignores a node that is already in the list, compared by equals.
	 */
	public void addMessageNodeList(FriendNode fn) {
		if (this.messageNodeList.contains(fn) == false)
			this.messageNodeList.add(fn);
	}

	public FriendNode getFNFromName(String name) {
		FriendNode fn = null;
		for (int i = 0; i < this.fds.size(); i++) {
			FriendNode fn_tmp = this.fds.get(i);
			if (fn_tmp.getFni().getLogin_name().equals(name)) {
				fn = fn_tmp;
				break;
			}
		}
		return fn;
	}

	public FriendNode getFNFromID(int id) {
		FriendNode fn = null;
		for (int i = 0; i < this.fds.size(); i++) {
			FriendNode fn_tmp = this.fds.get(i);
			if (fn_tmp.getFni().getId() == id) {
				fn = fn_tmp;
				break;
			}
		}
		return fn;
	}

	/**
	 * Removing the last pending node stops the group blink.
	 */
	public void removeNodeList(FriendNode fn) {
		if (this.messageNodeList.contains(fn) == true) {
			this.messageNodeList.remove(fn);
			if (this.messageNodeList.size() <= 0) {
				this.message_has_execute();
			}
		}
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public List<FriendNode> getMessageNodeList() {
		return messageNodeList;
	}

	@Override
	public void onClick(View v) {
		/* 设置展开当前组 */
		this.setIs_expand(this.is_expand ^ 1);
		// Sorts after every toggle, so the repaint shows nodes ordered by online type.
		Collections.sort(fds, this);
		this.context.repaintFriendControl();
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// Plain subtraction assumes online types are small enough not to overflow int.
		return ((FriendNode) arg1).getFni().getOnline_type()- ((FriendNode) arg0).getFni().getOnline_type();
	}
}
