package cn.ralsavik.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.ralsavik.keyboard.emoticon.util.EmoticonHandler;
import cn.ralsavik.keyboard.media.MediaBean;

/**
 * 聊天输入条：文字输入和发送、按住说话、表情面板、多媒体面板（图片、位置……）
 */
public class ChatKeyboardLayout extends LinearLayout {

	/** 按住说话按钮的动作 */
	public enum RecordingAction {
		START, // 按下，开始录音
		WILLCANCEL, // 手指移出按钮，松开将取消
		RESTORE, // 手指移回按钮
		CANCELED, // 松开在按钮外，取消
		COMPLETE // 松开在按钮上，完成
	}

	public interface OnChatKeyBoardListener {
		void onRecordingAction(RecordingAction action);

		void onSendBtnClick(String msg);

		void onUserDefEmoticonClicked(String tag, String uri);
	}

	private OnChatKeyBoardListener mListener;
	private EditText etChat;
	private Button btnSend, btnRecording;
	private ImageView ivBigVoice, btnVoiceOrText, btnFace, btnMultimedia;
	private FrameLayout lyFootFunc;
	private View emoticonView, mediaView;
	private boolean bWillCancel = false;

	public ChatKeyboardLayout(Context context) {
		this(context, null);
	}

	public ChatKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_keyboardbar, this);
		etChat = (EditText) findViewById(R.id.et_chat);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnRecording = (Button) findViewById(R.id.bar_recording);
		ivBigVoice = (ImageView) findViewById(R.id.iv_bigVoice);
		btnVoiceOrText = (ImageView) findViewById(R.id.btn_voice_or_text);
		btnFace = (ImageView) findViewById(R.id.btn_face);
		btnMultimedia = (ImageView) findViewById(R.id.btn_multimedia);
		lyFootFunc = (FrameLayout) findViewById(R.id.ly_foot_func);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatKeyboardLayout);
		Drawable sendBg = a.getDrawable(R.styleable.ChatKeyboardLayout_sendBtnBg);
		a.recycle();
		if (sendBg != null)
			btnSend.setBackground(sendBg);

		etChat.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean hasText = s.length() > 0;
				btnSend.setVisibility(hasText ? VISIBLE : GONE);
				btnMultimedia.setVisibility(hasText ? GONE : VISIBLE);
			}
		});
		etChat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lyFootFunc.setVisibility(GONE);
				return false;
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onSendBtnClick(etChat.getText().toString());
			}
		});
		btnVoiceOrText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toVoice = btnRecording.getVisibility() != VISIBLE;
				hideBottomPop();
				btnRecording.setVisibility(toVoice ? VISIBLE : GONE);
				etChat.setVisibility(toVoice ? GONE : VISIBLE);
				btnVoiceOrText.setImageResource(toVoice ? R.drawable.keyboard_icon : R.drawable.recording_mic);
			}
		});
		btnRecording.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bWillCancel = false;
					btnRecording.setText(R.string.recording_end);
					recordingAction(RecordingAction.START);
					break;
				case MotionEvent.ACTION_MOVE:
					boolean out = event.getY() < 0;
					if (out != bWillCancel) {
						bWillCancel = out;
						btnRecording.setText(out ? R.string.recording_cancel : R.string.recording_end);
						recordingAction(out ? RecordingAction.WILLCANCEL : RecordingAction.RESTORE);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnRecording.setText(R.string.recording_start);
					recordingAction(bWillCancel || event.getAction() == MotionEvent.ACTION_CANCEL
							? RecordingAction.CANCELED : RecordingAction.COMPLETE);
					break;
				}
				return true;
			}
		});
		btnFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePop(emoticonView);
			}
		});
		btnMultimedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePop(mediaView);
			}
		});
	}

	public static boolean isEmoticonInitSuccess(Context context) {
		return EmoticonHandler.isInitSuccess(context);
	}

	public static void initEmoticonsDB(Context context, boolean isShowEmoji, List<EmoticonEntity> emoticonEntities,
			String[] emoticonTexts) {
		EmoticonHandler.initDB(context, isShowEmoji, emoticonEntities, emoticonTexts);
	}

	public void setOnKeyBoardBarListener(OnChatKeyBoardListener l) {
		mListener = l;
	}

	public ImageView getIvBigVoice() {
		return ivBigVoice;
	}

	public void clearInputArea() {
		etChat.setText("");
	}

	/** 收起表情/多媒体面板和软键盘 */
	public void hideBottomPop() {
		lyFootFunc.setVisibility(GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
	}

	/** 放上表情面板，点表情按钮打开 */
	public void showEmoticons() {
		final List<EmoticonEntity> items = EmoticonHandler.getInstance(getContext()).getEmoticons();
		emoticonView = addPop(R.layout.keyboard_bottom_emoticons, emoticonView);
		GridView grid = (GridView) emoticonView.findViewById(R.id.emoticon_page_view);
		grid.setAdapter(new ItemAdapter(items.size(), R.layout.emoticons_item) {
			@Override
			void bind(int position, View view) {
				EmoticonEntity e = items.get(position);
				ImageView iv = (ImageView) view.findViewById(R.id.emoticon_item_image);
				TextView tv = (TextView) view.findViewById(R.id.emoticon_item_text);
				int res = EmoticonHandler.getDrawableRes(e.uri);
				if (res != 0)
					iv.setImageResource(res);
				else if (e.uri != null)
					iv.setImageURI(Uri.parse(e.uri));
				iv.setVisibility(e.uri != null ? VISIBLE : GONE);
				tv.setText(e.tag);
				tv.setVisibility(e.uri != null ? GONE : VISIBLE);
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmoticonEntity e = items.get(position);
				if (e.type == EmoticonEntity.TYPE_USER_DEF) {
					if (mListener != null)
						mListener.onUserDefEmoticonClicked(e.tag, e.uri);
				} else {
					int start = Math.max(etChat.getSelectionStart(), 0);
					int end = Math.max(etChat.getSelectionEnd(), 0);
					etChat.getText().replace(Math.min(start, end), Math.max(start, end), e.tag);
				}
			}
		});
	}

	/** 放上多媒体面板（每项一个按钮），点多媒体按钮打开 */
	public void showMedias(final ArrayList<MediaBean> medias) {
		mediaView = addPop(R.layout.keyboard_bottom_media, mediaView);
		GridView grid = (GridView) mediaView.findViewById(R.id.media_grid);
		grid.setAdapter(new ItemAdapter(medias.size(), R.layout.media_item) {
			@Override
			void bind(int position, View view) {
				MediaBean bean = medias.get(position);
				((ImageView) view.findViewById(R.id.media_item_image)).setImageResource(bean.iconRes);
				((TextView) view.findViewById(R.id.media_item_text)).setText(bean.label);
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaBean bean = medias.get(position);
				if (bean.listener != null)
					bean.listener.onMediaClick(bean.id);
			}
		});
	}

	private View addPop(int layout, View old) {
		if (old != null)
			lyFootFunc.removeView(old);
		View view = LayoutInflater.from(getContext()).inflate(layout, lyFootFunc, false);
		lyFootFunc.addView(view);
		return view;
	}

	private void togglePop(View pop) {
		if (pop == null)
			return;
		boolean show = !(lyFootFunc.getVisibility() == VISIBLE && pop.getVisibility() == VISIBLE);
		hideBottomPop();
		if (show) {
			for (int i = 0; i < lyFootFunc.getChildCount(); i++)
				lyFootFunc.getChildAt(i).setVisibility(lyFootFunc.getChildAt(i) == pop ? VISIBLE : GONE);
			lyFootFunc.setVisibility(VISIBLE);
		}
	}

	private void recordingAction(RecordingAction action) {
		if (mListener != null)
			mListener.onRecordingAction(action);
	}

	private abstract class ItemAdapter extends BaseAdapter {
		private final int count, layout;

		ItemAdapter(int count, int layout) {
			this.count = count;
			this.layout = layout;
		}

		abstract void bind(int position, View view);

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
			bind(position, view);
			return view;
		}
	}
}
