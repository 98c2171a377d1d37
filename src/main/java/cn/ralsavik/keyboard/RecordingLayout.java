package cn.ralsavik.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 录音提示区（麦克风和“手指上滑，取消发送”），放在聊天界面里
 */
public class RecordingLayout extends FrameLayout {

	public RecordingLayout(Context context) {
		this(context, null);
	}

	public RecordingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.had_recording_view, this);
	}
}
