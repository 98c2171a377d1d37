package talvevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import talvevan.android.act.MainApplication;

import ydx.android.R;

public class FriendSendMessage extends Activity implements 
		View.OnClickListener, View.OnTouchListener{
	
	//页面共有的功能键
	private ImageButton faceButton;
	private ImageButton videoButton;
	private ImageButton backButton;
	private Button sendButton;
	
	//输入框
	private EditText input;
	
	//表情布局
	public LinearLayout faceLayout;
	
	//页面主元素
	private RelativeLayout layout = null;
	private LinearLayout childLayout = null; //页面中包含按钮的linearlayout
	
	//人脸图片的操作器
	public XWFacesOperator faces;
	
	//数据中心
	public XWDataCenter xwDC;
	
	//当前对方群成员的ID
	private int node_id;

	//消息传递器
	public Handler mHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_send_message);
        
        xwDC = ((MainApplication)this.getApplication()).getDC(this);

        layout = (RelativeLayout) this.findViewById(R.id.friend_send_message);
        childLayout = (LinearLayout) this.findViewById(R.id.friend_send_msg_bottom);
        //设置不同的背景色
        layout.setBackgroundResource(xwDC.getCurrentBackground());
        
        sendButton = new Button(this);
        backButton = new ImageButton(this);
        videoButton = new ImageButton(this);
        faceButton = new ImageButton(this);
        input = (EditText)this.findViewById(R.id.friend_send_msg_input);
        faceLayout = (LinearLayout)this.findViewById(R.id.friend_send_face);
        input.setBackgroundColor(0xffffffff);
        childLayout.addView(sendButton);
        childLayout.addView(backButton);
        childLayout.addView(videoButton);
        childLayout.addView(faceButton);
        
        sendButton.setText(this.getResources().getString(R.string.send_button));
        backButton.setImageResource(R.drawable.back);
        videoButton.setImageResource(R.drawable.netphone);
        faceButton.setImageResource(R.drawable.face);
        input.setGravity(Gravity.TOP);
        
        //设置监听器
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        
        //装载表情
        faces = new XWFacesOperator(FriendSendMessage.this);
        faceLayout.addView(faces.gridView);
        faceLayout.setBackgroundColor(xwDC.getCurrentBackground());
        
        //初始化
        init();
        
        //信息传递器
        mHandler = new FriendSendMessageHandle(FriendSendMessage.this);
	}

	public void init() 
	{
		//获得要发送信息的群成员ID
		node_id = xwDC.sendMessageID;
	}
	
	protected void onPause() 
	{
		super.onPause();
	}
	
	protected void onRestart() 
	{
		super.onRestart();
		//重新设置当前上下文窗口
		XWDataCenter.xwContext = this;
		init();
		//清空输入内容
		this.input.setText("");
	}
	
	protected void onResume() 
	{
		super.onResume();
		xwDC = ((MainApplication)this.getApplication()).getDC(this);
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}
	
	public void wasHungup() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(this.getResources().getString(R.string.alert_reject));
		alert.setPositiveButton(
				this.getResources().getString(R.string.alert_quit),
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Intent nextPage = new Intent();
				nextPage.setClass(FriendSendMessage.this, FriendControl.class);
				startActivity(nextPage);
			}
		});
		alert.setNeutralButton(
				this.getResources().getString(R.string.alert_cancel),new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				});
		alert.show();
	}

	@Override
	public void onClick(View v) 
	{
		if (v == backButton)
		{
			Intent nextpage = new Intent();
			nextpage.setClass(FriendSendMessage.this, FriendControl.class);
			startActivity(nextpage);
		}
		else if (v == sendButton)
		{
			int res = 0;
			String ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String conStr = input.getText().toString();
			
			conStr += '\0';
			ctime += '\0';
			byte[] trace_no = new byte[33];
			try 
			{
				res = xwDC.sendMessage(xwDC.cid, node_id, conStr.replace("\n", "\r\n").getBytes("GBK"), ctime.getBytes("GBK"), trace_no);
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			if (res == 0) 
			{	
		    	xwDC.insertRecord(xwDC.cid, node_id, (xwDC.loginName + '\0').getBytes(), ctime.getBytes(), conStr.getBytes(), 1);
		    	
				Intent nextpage = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("NodeID", node_id);
				nextpage.putExtras(bundle);
				nextpage.setClass(FriendSendMessage.this, FriendChatRecord.class);
				startActivity(nextpage);
			} 
			else 
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(this.getResources().getString(R.string.alert_information));
				alert.setMessage(this.getResources().getString(R.string.alert_send_fail));
				alert.setCancelable(true);
				alert.show();
			}
		}
		else if (v == videoButton)
		{	
			Intent nextpage = new Intent();
			FriendCall.inputSB.delete(0, FriendCall.inputSB.length());
			//获得群成员的用户名
			if(xwDC.getFNInfoFromID(node_id) != null)
				FriendCall.inputSB.append(xwDC.getFNInfoFromID(node_id).getLogin_name());
			nextpage.setClass(this, FriendCall.class);
			//传递群成员的ID
			Bundle myBundle = new Bundle();
			myBundle.putInt("NodeID", node_id);
			nextpage.putExtras(myBundle);
			this.startActivity(nextpage);
		}
		else if(v == faceButton)
		{
			if(faceLayout.getVisibility() == View.GONE)
			{
				faceLayout.setVisibility(View.VISIBLE);
				input.setEnabled(false);
			}
			else
			{
				faceLayout.setVisibility(View.GONE);
				input.setEnabled(true);
			}
		}
	}
	
	//监听回退键
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			Intent nextpage = new Intent();
			nextpage.setClass(this, FriendControl.class);
			startActivity(nextpage);
		}
		
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		XWFaceImageView image = (XWFaceImageView)v;
		input.setText(input.getText().toString() + SmileyParser.mSmileyTexts[image.resid]);
		input.setText(xwDC.parser.replace(input.getText().toString(), this));
		
		faceLayout.setVisibility(View.GONE);
		input.setEnabled(true);
		return false;
	}
}
