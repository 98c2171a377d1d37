/*
 * Shows the chats of one SessionInfo as a list, one row per ChatInfo, inside a full-size
 * RelativeLayout. Rows already built are taken from chatRecord.fileView by the chat's time string.
 * Otherwise a row is built from one of two layouts, chosen by whether the sender id equals the
 * logged-in name, and filled with portrait, name, time and content. Own messages with a
 * "(:voice)", "(:image)" or "(:file)" prefix, and others' messages whose type is not "0", are
 * drawn by ChatRecord. For others' messages, loadFile first downloads the file in the background.
 * setData replaces the session, and notifyDataSetChanged refreshes the list and scrolls to its
 * end.
 */
package talvevan.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.act.ChatRecord;
import com.zenvinex.act.MessageBoardAct;
import com.zenvinex.session.ChatInfo;
import com.zenvinex.session.SessionInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import talvevan.android.SmileyParser;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.util.AnimationUtil;
import talvevan.android.util.Http;
import talvevan.android.util.ImageUtils;
import talvevan.android.util.UriConfig;
import talvevan.android.util.Util;

import ydx.android.R;

public class ChatView extends RelativeLayout {

	private static final String TAG=ChatView.class.getSimpleName();
	private ListView listView;
	/**
	 * Backs the adapter through its chats list; null until setData, and while null getCount
	 * reports zero rows.
	 */
	private SessionInfo sessionInfo;
	/**
	 * Supplies the fileView row cache and the setItemTo renderers that getView and loadFile call.
	 */
	private ChatRecord chatRecord;
	public ChatView(ChatRecord chatRecord) {
		super(chatRecord);
		this.chatRecord=chatRecord;
		Init();
	}

	/**
	 * chatRecord is set only when the inflating context is a ChatRecord; otherwise it stays null.
	 */
	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof ChatRecord)
			this.chatRecord=(ChatRecord)context;
		Init();
	}
	
	/**
	 * Not registered on this layout; getView attaches it to the portrait container of each row it
	 * builds.
	 */
	private View.OnClickListener listener;
	
	/**
	 * super is not called, so clicks on the ChatView itself never reach the listener, and only
	 * rows built after this call get it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener=listener;
	}

	public void setData(SessionInfo sessionInfo)
	{
		this.sessionInfo = sessionInfo;	
		notifyDataSetChanged();
	}
	
	/**
	 * Refreshes only once a session is set; rows are always read from sessionInfo.chats.
	 */
	public void addChatInfo(ChatInfo chatInfo)
	{
		if(sessionInfo!=null)
		{
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so adapter is already assigned when it
	 * is set on the ListView here.
	 */
	private void Init()
	{
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		listView=new ListView(getContext());
		listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(true);
		listView.setFooterDividersEnabled(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(null);
		listView.setSelector(R.drawable.transblock);
		listView.setAdapter(adapter);
		addView(listView);
	}
	BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Stays null if any step below throws; the catch only logs, so that row is returned as
			// null.
			View view = null;
			try{
				ChatInfo info = sessionInfo.chats.get(position);
				String ctime=info.getTimeStr();
				// A row found in the cache is returned as is, and all filling below is skipped;
				// convertView is never used.
				if(chatRecord.fileView.containsKey(ctime))
				{
					view=chatRecord.fileView.get(ctime);
				}else{
					// Own messages use chatting_item2, and every other sender uses chatting_item.
					if(sessionInfo.chats.get(position).getId().equals(XWDataCenter.xwDC.loginName))
						view=ChatView.inflate(getContext(), R.layout.chatting_item2, null);
					else
						view=ChatView.inflate(getContext(), R.layout.chatting_item, null);
			
					TextView name=(TextView)view.findViewById(R.id.name);
					final TextView content=(TextView)view.findViewById(R.id.content);
					TextView time=(TextView)view.findViewById(R.id.time);
					LinearLayout ll_portrait=(LinearLayout)view.findViewById(R.id.ll_portrait);
					ImageView img_portrait=(ImageView)view.findViewById(R.id.img_portrait);
					MessageBoardAct.lLastUpdateChatView = System.currentTimeMillis();
					
					XWDataCenter.getDetailTask(XWDataCenter.headBeanMap, info.getId());
					
					String pic=XWDataCenter.xwDC.getHeadPath(info.getId());
					Log.e(TAG,info.getId()+",pic:"+pic);
					if(pic!=null&&pic.length()>0)
					{
						// Only paths containing '+' are encoded. URLEncoder turns '+' into %2B and
						// also escapes characters such as '/'. If GBK is unsupported, the raw path
						// is kept.
						if(pic.contains("+"))
						{
							try {
								pic=URLEncoder.encode(pic, "gbk");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						
						 ImageLoader.getInstance().displayImage(Http.getHeadPicUrl()+pic, img_portrait);

					}else{
						img_portrait.setImageResource(R.drawable.def_portrait);
					}
					// The shared listener reads this tag to tell which row's portrait was clicked.
					ll_portrait.setTag(position);
					
					if(listener!=null)
						ll_portrait.setOnClickListener(listener);
					
					name.setText(info.getSignName());
					
					time.setText(Util.timeToString(sessionInfo.chats.get(position).getTime(), "MM月dd日  HH:mm"));
					String contentstr=sessionInfo.chats.get(position).getContent();
					if(sessionInfo.chats.get(position).getId().equals(XWDataCenter.xwDC.loginName))
					{
						// own messages carry a type prefix in front of the file reference
						if(contentstr!=null&&contentstr.startsWith("(:voice)"))
						{
							// "(:voice)" and "(:image)" are 8 characters and "(:file)" is 7, so
							// only the prefix is cut off: "(:image)a.jpg" becomes "a.jpg".
							chatRecord.setItemToFile(view, content, contentstr.substring(8), ctime, "voice");
						}else if(contentstr!=null&&contentstr.startsWith("(:image)"))
						{
							chatRecord.setItemToFile(view, content, contentstr.substring(8), ctime, "image");
						}else if(contentstr!=null&&contentstr.startsWith("(:file)"))
						{
							chatRecord.setItemToFile(view, content, contentstr.substring(7), ctime, "file");
						}
						else
						{
							content.setText(new SmileyParser().replace(contentstr, getContext()));
						}
						
					}else{
						// Type "0" is plain text with smileys. Any other type is treated as a
						// file, and the row is hidden until loadFile can show it.
						if(info.getType().equalsIgnoreCase("0"))
						{
							content.setText(new SmileyParser().replace(contentstr, getContext()));
						}else{
							loadFile(view,info);

						}
					}
					// The copy listener is attached only when the row has a click container.
					LinearLayout click=(LinearLayout)view.findViewById(R.id.click);
					if(click!=null&&content!=null&&content.getText()!=null)
					{
						click.setLongClickable(true);
						click.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								try{
									// Copies the content's text as it is at long-press time.
									// Returning false leaves the long press unconsumed.
									ClipboardManager cmb = (ClipboardManager)MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE); 
									cmb.setText(content.getText());
									Toast.makeText(MainApplication.getInstance(), "内容已经复制", Toast.LENGTH_SHORT).show();
								}catch(Exception ex){
									ex.printStackTrace();
								}
								return false;
							}
						});
					}
				}
			}catch(Exception x)
			{
				x.printStackTrace();
			}
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		// Zero rows until a session is set, so the adapter is safe to attach before setData.
		@Override
		public int getCount() {
			return sessionInfo!=null?sessionInfo.chats.size():0;
		}
	};
	
	public void notifyDataSetChanged()
	{
		if(sessionInfo != null) {
			adapter.notifyDataSetChanged();
			// Position size is one past the last index, and ListView clamps it, so the list jumps
			// to the newest chat.
			listView.setSelection(sessionInfo.chats.size());
			// The animation plays only when the list does not start at its first row, that is,
			// when the chats overflow the screen.
			if(listView.getFirstVisiblePosition() != 0)
				this.startAnimation(AnimationUtil.getTranslateAnimation(300, 0, 0, Util.dipTopx(getContext(), 10), 0));
		}
	}
	
	/**
	 * Overwritten by every loadFile call, so the background task keeps its own final copy,
	 * filePath, rather than reading this field.
	 */
	String savePath="";
	private void loadFile(final View view,final ChatInfo info)
	{
		savePath="";
		String url=info.getUrl();
		if(url==null||url.length()==0)return;
		int ipos=url.lastIndexOf(".");
		String ext="";
		if(ipos>0)
			ext=url.substring(ipos);
		// Type "3" files go under voice/<cid>. Every other type goes to the image folder. The file
		// name is the absolute hash of the URL, so the same URL always maps to the same file.
		if(info.getType().equalsIgnoreCase("3"))
		{
			savePath=(UriConfig.getSavePath()+"/voice/"+XWDataCenter.xwDC.cid+"/"+Math.abs(info.getUrl().hashCode())+ext);

		}else if(info.getType().equalsIgnoreCase("2"))
		{
			savePath=(UriConfig.getImageSavePath()+"/"+Math.abs(info.getUrl().hashCode())+ext);

		}else{
			savePath=(UriConfig.getImageSavePath()+"/"+Math.abs(info.getUrl().hashCode())+ext);

		}
		// A file already on disk is drawn at once. Types other than "2" and "3" are only made
		// visible.
		if(new File(savePath).exists()){
			view.setVisibility(View.VISIBLE);
			TextView textView=(TextView)view.findViewById(R.id.content);
			
			if(info.getUrl()==null)
			{
				textView.setBackgroundResource(R.drawable.logout);				
			}else if(info.getType().equalsIgnoreCase("3"))
			{
				chatRecord.setItemToVoice(view,textView,info.getUrl());
			}else if(info.getType().equalsIgnoreCase("2"))
			{	
				chatRecord.setItemToImage(view,textView,savePath);
			}
			return ;
		}else{
			// Stays hidden until the download succeeds; if downFile returns false, the row remains
			// GONE.
			view.setVisibility(View.GONE);
			final String filePath=savePath;
			new AsyncTask<Object, Object, java.lang.Boolean>(){

				@Override
				protected Boolean doInBackground(Object... params) {
					if(info.getUrl()==null)
					return true;
					boolean bRet=ImageUtils.downFile(getContext(),info.getUrl(), filePath, new Http());
					return bRet;
				}
				// Runs on the main thread, so the row's widgets can be updated here.
				protected void onPostExecute(Boolean result) {
					if(result)
					{
						view.setVisibility(View.VISIBLE);
						TextView textView=(TextView)view.findViewById(R.id.content);
						
						if(info.getUrl()==null)
						{
							textView.setBackgroundResource(R.drawable.logout);
						}else if(info.getType().equalsIgnoreCase("3"))
						{
							chatRecord.setItemToVoice(view,textView,info.getUrl());
						}else if(info.getType().equalsIgnoreCase("2"))
						{	
							chatRecord.setItemToImage(view,textView,filePath);
						}
					}
				};
			}.execute("");
		}
	}
}
