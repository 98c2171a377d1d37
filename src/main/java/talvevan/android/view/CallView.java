/*
 * Builds a dial pad view that joins a sliding search drawer, a contact list and a twelve-key
 * keypad, and turns the dialed number into a voice call, a video call or a server-side callback
 * request. The static inputSB holds the number being dialed. Before each action, the code copies
 * the EditText content into inputSB when the two differ, so text typed straight into the field is
 * kept. It then edits the buffer and writes it back to the field with the cursor at the end. Touch
 * clicks arrive through onClick and hardware keys through onKeyDown, and both lead to
 * numberButtonDown or phoneCall.
 */
package talvevan.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import talvevan.android.FriendCall;
import talvevan.android.SetSelfNumber;
import talvevan.android.XWDataCenter;
import talvevan.android.bean.ContactBean;
import talvevan.android.lbs.LBSUtil;
import talvevan.android.util.UriConfig;

import ydx.android.R;

public class CallView  extends LinearLayout implements View.OnClickListener{

	public Button btnVideo,btnCallback;
	public EditText numCall;
	public LinearLayout seekLayout;
	private ImageButton callBtn,removeBtn;
	private ImageView clearCall;
	private Button[] boardsBtn;
	/**
	 * Values 7 to 16 match Android's KeyEvent codes for digits 0 to 9, 17 its star key and 5 its
	 * call key; onKeyDown maps each one to a keypad button or action.
	 */
	private static final int
			IRKeyCode_0 = 7,
			IRKeyCode_1 = 8,
			IRKeyCode_2 = 9,
			IRKeyCode_3 = 10,
			IRKeyCode_4 = 11,
			IRKeyCode_5 = 12,
			IRKeyCode_6 = 13,
			IRKeyCode_7 = 14,
			IRKeyCode_8 = 15,
			IRKeyCode_9 = 16,
			IRKeyCode_x = 17,
			IRKeyCode_j = 6,
			IRKeyCode_call = 5;
	/**
	 * Ten digits plus star and pound: boardsBtn slots 0 to 9 hold the digits, and slots 10 and 11
	 * hold star and pound.
	 */
	private static final int keyBoardLength = 12;
	/**
	 * Static, so every CallView shares one dialed-number buffer, and it outlives any single view.
	 */
	public static StringBuffer inputSB = new StringBuffer();
	int node_id = 0;
	Activity act;
	public CallView(Activity context) {
		super(context);
		act = context;
		Init();
	}

	@SuppressWarnings("deprecation")
	public void Init(){
		View view = inflate(getContext(), R.layout.call, null);
		addView(view);
		//---------------------------------------------------------------
		final SlidingDrawer mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		mSlidingDrawer.open();//待机状态打开
        ContactView mContactView = new ContactView(getContext());
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.listContent);
		mLayout.addView(mContactView);
		//-----------------------------------------------------------
		//滚动listview就关闭搜索界面
		mContactView.lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 如果关闭着，那么直接返回
				if (mSlidingDrawer.isOpened() && !mSlidingDrawer.isMoving()) {
					mSlidingDrawer.animateClose();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
        });
		//---------------------------------------------------------------
		//listview联系人点击
		mContactView.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactBean bean = (ContactBean)parent.getItemAtPosition(position);				
				String number = bean.getContactPhone();
				// Falls back to the home phone only when the main phone is null or empty; the
				// buffer is replaced, not appended to.
				if(number== null || "".equals(number)){
					number = bean.getContactHomePhone();
				}
				inputSB.delete(0, inputSB.length());
				inputSB.append(number);
				numCall.setText(inputSB.toString());
				numCall.setSelection(inputSB.toString().length());
			}
		});
		//---------------------------------------------------------------
		numCall = (EditText) findViewById(R.id.friend_call_numberEdit);
		seekLayout = (LinearLayout) findViewById(R.id.friend_call_SeekLayout);
		//---------------------------------------------------------------
		boardsBtn = new Button[keyBoardLength];
		for (int index = 0; index < keyBoardLength; index++) {
			switch (index) {
			case 0:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_0Btn);
				break;
			case 1:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_1Btn);
				break;
			case 2:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_2Btn);
				break;
			case 3:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_3Btn);

				break;
			case 4:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_4Btn);
				break;
			case 5:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_5Btn);
				break;
			case 6:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_6Btn);
				break;
			case 7:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_7Btn);
				break;
			case 8:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_8Btn);
				break;
			case 9:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_9Btn);
				break;
			case 10:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_XBtn);
				boardsBtn[index].setText("*");
				break;
			case 11:
				boardsBtn[index] = (Button) findViewById(R.id.friend_call_JBtn);
				boardsBtn[index].setText("#");
				break;
			default:
				break;
			}
			// Digit buttons get their index as their label, while star and pound got theirs in the
			// switch. numberButtonDown appends the label, so changing a label changes what is
			// dialed.
			if (index < 10)
				boardsBtn[index].setText(index + "");
			boardsBtn[index].setOnClickListener(this);
		}
		btnVideo = (Button) findViewById(R.id.friend_call_VideoBtn);
		btnVideo.setOnClickListener(this);
		btnCallback= (Button) findViewById(R.id.friend_call_Callback);
		btnCallback.setOnClickListener(this);
		//---------------------------------------------------------------
		callBtn = (ImageButton) findViewById(R.id.friend_call_callBtn);
		callBtn.setImageResource(R.drawable.call);
		callBtn.setOnClickListener(this);
		removeBtn = (ImageButton) findViewById(R.id.friend_call_CBtn);
		removeBtn.setOnClickListener(this);
		//---------------------------------------------------------------
		
	} 
  
	public void onClick(View v) {
		if(v instanceof Button){
			if(v == btnVideo){
				phoneCall("2");//视频通话
			}
			else if(v == btnCallback){
				String sSelfNumber = XWDataCenter.getSelfNumber();
				// Copies a number edited directly in the field into the buffer before it is
				// checked and sent.
				if (!numCall.getText().toString().equals(inputSB.toString())) {
					inputSB.delete(0, inputSB.length());
					inputSB.append(numCall.getText().toString());
				}
				if ((inputSB == null) || (inputSB.toString().length() == 0))
					return;
				Log.v("XIM", "inputSB["+inputSB+"]");
				// Without a stored own number, the user is sent to SetSelfNumber and no request is
				// made.
				if((sSelfNumber == null || "".equals(sSelfNumber))){
 					Intent intent = new Intent();
 	 				intent.setClass(act,SetSelfNumber.class);
 	 				act.startActivity(intent);
 				}else{
 					// Each [] placeholder becomes =%s&. For example, a[]b[]c[]d[] becomes
 					// a=%s&b=%s&c=%s&d=%s&, and the four encoded values fill it in order: login
 					// name, password, own number, dialed number.
 					String scallbackformat = UriConfig.getCallbackUrl().replace("[]", "=%s&");
 					Log.v("XIM", "scallbackformat "+scallbackformat);
 					String url = String.format(scallbackformat, Uri.encode(XWDataCenter.xwDC.loginName), Uri.encode(XWDataCenter.xwDC.password),Uri.encode(sSelfNumber),Uri.encode(inputSB.toString()));
 					final String str = LBSUtil.getAddress(XWDataCenter.xwDC.xwApp, url);
 					Log.v("XIM", "getAddress"+str);
 					if(str != null)
 						try {
 	 						// A response containing OK in any letter case counts as success and
 	 						// shows the localized success text; any other response is shown as
 	 						// received.
 	 						int i = str.toUpperCase().indexOf("OK");
 	 						if (i >= 0){
 	 							Toast.makeText(act, (act.getResources().getString(R.string.alert_dosetselfnumber_suc)), Toast.LENGTH_SHORT).show();
 	 						}else{
 	 							Toast.makeText(act, str, Toast.LENGTH_SHORT).show();
 	 						}
 						} catch (Exception e) {
 	 					}
 				}
			} else{
				// Any other Button reaching this point is one of the twelve keypad keys.
				numberButtonDown((Button)v);
			}
		}else if(v == callBtn){
			phoneCall("1");//音频通话
		}else if(v == removeBtn){
			if(!numCall.getText().toString().equals(inputSB.toString())){
				inputSB.delete(0, inputSB.length());
				inputSB.append(numCall.getText().toString());
			}
			// Backspace removes only the last character and does nothing on an empty number.
			if (inputSB.length() > 0) {
				inputSB.delete(inputSB.length()-1,
						inputSB.length());
				numCall.setText(inputSB.toString());
				numCall.setSelection(inputSB.toString().length());
			}
		}else if(v == clearCall){
			inputSB.delete(0,
					inputSB.length());
			numCall.setText(inputSB.toString());
			numCall.setSelection(inputSB.toString().length());
		}
	}
	
	/**
	 * tag is "1" for audio and "2" for video, as the callers mark; FriendCall receives the number
	 * and the tag as extras, and an empty number is passed on too.
	 */
	private void phoneCall(String tag) {
		if(!numCall.getText().toString().equals(inputSB.toString())){
			inputSB.delete(0, inputSB.length());
			inputSB.append(numCall.getText().toString());
		}
		Intent intent = new Intent(getContext(),FriendCall.class);
		String number = inputSB.toString();
		intent.putExtra("phone_number", number);
		intent.putExtra("tag", tag);
		act.startActivity(intent);
	}
    //---------------------------------------------------------------
	//打电话键盘
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first event of a press is handled, so holding 5 adds a single 5; auto-repeats
		// and unmapped keys go to the superclass.
		if (0 ==event.getRepeatCount()) {
			switch (keyCode) {
			case IRKeyCode_0:
				numberButtonDown(boardsBtn[0]);
				return true;
			case IRKeyCode_1:
				numberButtonDown(boardsBtn[1]);
				return true;
			case IRKeyCode_2:
				numberButtonDown(boardsBtn[2]);
				return true;
			case IRKeyCode_3:
				numberButtonDown(boardsBtn[3]);
	
				return true;
			case IRKeyCode_4:
				numberButtonDown(boardsBtn[4]);
				return true;
			case IRKeyCode_5:
				numberButtonDown(boardsBtn[5]);
				return true;
			case IRKeyCode_6:
				numberButtonDown(boardsBtn[6]);
				return true;
			case IRKeyCode_7:
				numberButtonDown(boardsBtn[7]);					
				return true;
			case IRKeyCode_8:
				numberButtonDown(boardsBtn[8]);
				return true;
			case IRKeyCode_9:
				numberButtonDown(boardsBtn[9]);
				return true;
			case IRKeyCode_x:
				numberButtonDown(boardsBtn[10]);
				return true;
			case IRKeyCode_j:
				numberButtonDown(boardsBtn[11]);
				return true;
			case IRKeyCode_call:
				phoneCall("1");//音频通话
				return true;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * Appends the button's label, so pressing 4 after 12 gives 124, then puts the cursor after the
	 * last character.
	 */
	private void numberButtonDown(Button btn) {
		if (!numCall.getText().toString().equals(inputSB.toString())) {
			inputSB.delete(0, inputSB.length());
			inputSB.append(numCall.getText().toString());
		}
		inputSB.append(btn.getText());
		numCall.setText(inputSB.toString());
		numCall.setSelection(inputSB.toString().length());
	}

}
