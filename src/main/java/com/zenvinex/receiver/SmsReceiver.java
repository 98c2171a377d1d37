package com.zenvinex.receiver;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Summary:	短信数据库内容变更观察
 *
 */
public class SmsReceiver extends ContentObserver {
	
	private ContentResolver mResolver;
	public static final String TAG = "SMSObserver";
	
	private static final String[] PROJECTION = {
			"_id",
			"type",
			"address",
			"body",
			"date",
			"thread_id",
			"read",
			"protocol",
	};
	
	private static final String SELECTION = "_id > %s and (type = 1)";
	private Handler mHandler = null;
	private static int MAX_ID = 0;
	
	private static final int COLUMN_INDEX_ID = 0;
	private static final int COLUMN_INDEX_TYPE = 1;
	private static final int COLUMN_INDEX_PHONE = 2;
	private static final int COLUMN_INDEX_BODY = 3;
	private static final int COLUMN_INDEX_DATE = 4;
	private static final int COLUMN_INDEX_THREAD_ID = 5;
	private static final int COLUMN_INDEX_READ = 6;
	private static final int COLUMN_INDEX_PROTOCOL = 7;
	
	public SmsReceiver(ContentResolver resolver, Handler handler) {
		super(handler);
		mResolver = resolver;
		mHandler = handler;
		
		tryReadSMS();
	}

	public SmsReceiver(ContentResolver resolver, Handler handler ,String _selection) {
		super(handler);
		mResolver = resolver;
		mHandler = handler;
		
		tryReadSMS();
	}
	
	public void tryReadSMS() {
		try {
			Cursor cursor = mResolver.query(SMS.CONTENT_URI, PROJECTION, 
					String.format(SELECTION, MAX_ID), null, null);
			cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onChange(boolean selfUpdate) {
		Log.i(TAG, "onChange : " + selfUpdate + "; " + MAX_ID + "; " + SELECTION);
		
		super.onChange(selfUpdate);
		try{
			Log.v("TAG", "mHandler" + mHandler);
			if(mHandler!= null){
				Cursor cursor = mResolver.query(SMS.CONTENT_URI, PROJECTION,
						String.format(SELECTION, MAX_ID), null, null);
				if (cursor == null) {
					return;
				}
				
				boolean has = false;
				
				cursor.moveToFirst();
				int id = cursor.getInt(COLUMN_INDEX_ID);
				int type = cursor.getInt(COLUMN_INDEX_TYPE);
				String phone = cursor.getString(COLUMN_INDEX_PHONE);
				String body = cursor.getString(COLUMN_INDEX_BODY);
				int read = cursor.getInt(COLUMN_INDEX_READ);
				int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
				
				if (has) {
					MAX_ID = id;
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				
				if (body != null) {
					MessageItem item = new MessageItem();
					item.setId(id);
					item.setType(type);
					item.setPhone(phone);
					item.setBody(body);
					item.setProtocol(protocol);
					item.setRead(read);
					Message msg = mHandler.obtainMessage();
					msg.obj = item;
					mHandler.sendMessage(msg);
				}
				
				
				if (cursor != null) {
					cursor.close();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
