package talvevan.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.bean.ChatMsgBean;

/**
 * @brief 一对一聊天消息数据库：每个账号与每个好友一张表 msg_<账号>_<好友>，每条消息以 no（毫秒序号）区分
 */
public class MessageDB {
	private SQLiteDatabase db;

	public MessageDB(Context context, String sDBName){
		db = context.openOrCreateDatabase(sDBName, Context.MODE_PRIVATE, null);
	}

	private String tableName(String cur, String friend){
		String t = "msg_" + cur.replace("+", "_") + "_" + friend.replace("+", "_");
		db.execSQL("CREATE table IF NOT EXISTS " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"no INTEGER,"
				+"friendAccount TEXT,"
				+"name TEXT,"
				+"date TEXT,"
				+"message TEXT,"
				+"img INTEGER,"
				+"comMeg INTEGER,"
				+"sendFlag INTEGER,"
				+"progress INTEGER,"
				+"msgType INTEGER,"
				+"filePath TEXT)");
		return t;
	}

	private ContentValues values(ChatMsgBean msg){
		ContentValues cv = new ContentValues();
		cv.put("no", msg.getNo());
		cv.put("friendAccount", msg.getFriendAccount());
		cv.put("name", msg.getName());
		cv.put("date", msg.getDate());
		cv.put("message", msg.getMessage());
		cv.put("img", msg.getImg());
		cv.put("comMeg", msg.isComMeg() ? 1 : 0);
		cv.put("sendFlag", msg.getSendFlag());
		cv.put("progress", msg.getProgress());
		cv.put("msgType", msg.getMsgType());
		cv.put("filePath", msg.getFilePath());
		return cv;
	}

	/**
	 * @brief 保存一条消息
	 */
	public void saveMsg(String cur, String friend, ChatMsgBean msg){
		if(db == null || !db.isOpen() || cur == null || friend == null || msg == null) return;
		db.insert(tableName(cur, friend), null, values(msg));
	}

	public boolean isExist(String cur, String friend, ChatMsgBean msg){
		if(db == null || !db.isOpen() || cur == null || friend == null || msg == null) return false;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT _id from " + tableName(cur, friend) + " WHERE no=?",
					new String[]{String.valueOf(msg.getNo())});
			return cursor.getCount() > 0;
		}catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if(cursor != null) cursor.close();
		}
	}

	/**
	 * @brief 更新一条消息（发送状态、进度、文件路径等），按 no 查找
	 */
	public boolean updateMsg(String cur, String friend, ChatMsgBean msg){
		if(db == null || !db.isOpen() || cur == null || friend == null || msg == null) return false;
		return db.update(tableName(cur, friend), values(msg), "no=?",
				new String[]{String.valueOf(msg.getNo())}) > 0;
	}

	/**
	 * @brief 与一个好友的最近 count 条消息，按时间先后排列
	 */
	public List<ChatMsgBean> getMsgs(String cur, String friend, int count){
		List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
		if(db == null || !db.isOpen() || cur == null || friend == null) return list;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT * from (SELECT * from " + tableName(cur, friend)
					+ " ORDER BY _id DESC LIMIT " + count + ") ORDER BY _id", null);
			while(cursor.moveToNext()){
				ChatMsgBean msg = new ChatMsgBean();
				msg.setNo(cursor.getLong(cursor.getColumnIndex("no")));
				msg.setFriendAccount(cursor.getString(cursor.getColumnIndex("friendAccount")));
				msg.setName(cursor.getString(cursor.getColumnIndex("name")));
				msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
				msg.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				msg.setImg(cursor.getInt(cursor.getColumnIndex("img")));
				msg.setComMeg(cursor.getInt(cursor.getColumnIndex("comMeg")) != 0);
				msg.setSendFlag(cursor.getInt(cursor.getColumnIndex("sendFlag")));
				msg.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
				msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
				list.add(msg);
			}
		}catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * @brief 关闭数据库
	 */
	public void close(){
		if(db != null) db.close();
	}
}
