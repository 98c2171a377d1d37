package talvevan.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.FriendNodeInfo;

/**
 * @brief 好友列表数据库：每个账号一张好友表（含自己的节点），另有临时会话表 tempfriend
 *
 */
public class FriendNodeDB {
	private SQLiteDatabase db;
	
	public FriendNodeDB(Context context, String sDBName){
		db = context.openOrCreateDatabase(sDBName, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * @brief 创建表
	 */
	public void createTable(String table){
		String t = table.replace("+", "_");
		db.execSQL("CREATE table IF NOT EXISTS friend_"+t+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"id TEXT,"
				+"login_name TEXT, "
				+"online_type TEXT,"
				+"signName TEXT,"
				+"online_status TEXT,"
				+"number TEXT,"
				+"sex TEXT,"
				+"age TEXT,"
				+"area TEXT,"
				+"introduction TEXT,"
				+"acceptType TEXT,"
				+"groupName TEXT,"
				+"accountValue TEXT,"
				+"icon TEXT,"
				+"recentChat TEXT,"
				+"lastTime TEXT,"
				+"unread TEXT)");
	}
	
	/**
	 * @brief 保存一个好友
	 * 
	 */
	public void saveFriendNode(FriendNodeInfo friendnode, String table){
		if(db == null || !db.isOpen()){
			return;
		}
		if(friendnode == null || table == null){
			return;
		}
		String t = table.replace("+", "_");
		db.execSQL("insert into friend_"+t+" "+
				"(id,login_name,online_type,signName,"
				+"online_status,number,sex,"
				+ "age,area,introduction,acceptType,groupName,accountValue,icon,recentChat,"
				+ "lastTime,unread"+") "+
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						friendnode.getId(),friendnode.getLogin_name(),friendnode.getOnline_type(),friendnode.getSignName(),
						friendnode.getOnline_status(),friendnode.getNumber(),friendnode.getSex(),
						friendnode.getAge(),friendnode.getArea(),friendnode.getIntroduction(),
						friendnode.getAcceptType(),friendnode.getGroupName(),friendnode.getAccountValue(),
						friendnode.getIcon(),friendnode.getRecentChat(),friendnode.getLastTime(),
						friendnode.getUnread()
				});
	}
	
	public boolean isExistFriend(FriendNodeInfo node, String table){
		boolean bExistFriend = false;
		if(db == null || !db.isOpen() || node == null || table == null){
			return bExistFriend;
		}
		Cursor cursor = null;
		String t = table.replace("+", "_");
		String sCond = "login_name= ?";
		try{
			cursor = db.rawQuery("SELECT * from friend_"+t+" WHERE "+sCond, new String[]{String.valueOf(node.getLogin_name())});
			if(cursor != null){
				if(cursor.getCount() > 0) bExistFriend = true;
				cursor.close();
				cursor = null;
			}
		}catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
		}
		return bExistFriend;
	}
	
	/**
	 * @brief 获取所有好友，bIncludeSelf 为 false 时不含账号自己的节点
	 */
	public List<FriendNodeInfo> getAllFriends(String table, boolean bIncludeSelf){
		List<FriendNodeInfo> list = null;
		if(db == null || !db.isOpen()){
			return list;
		}
		if(table == null || table.length() < 1){
			return list;
		}
		list = new ArrayList<FriendNodeInfo>();
		String t = table.replace("+", "_");
		Cursor cursor = null;
		try{
			//查找所有好友
			cursor = db.rawQuery("SELECT * from friend_" + t +" ORDER BY _id " , null);
			if(cursor != null){
				//放入一个模型类，然后返回
				while(cursor.moveToNext()){
					FriendNodeInfo entity = readFriend(cursor);
					if(!bIncludeSelf && table.equalsIgnoreCase(entity.getLogin_name())) continue;
					list.add(entity);
				}
				cursor.close();
				cursor = null;
			}
		}catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * @brief 获取单个好友，没有时返回 null
	 */
	public FriendNodeInfo getAFriend(String sTableName, String friendname){
		FriendNodeInfo entity = null;
		if(db == null || !db.isOpen()){
			return null;
		}
		if(sTableName == null || sTableName.length() < 1) return null;
		if(friendname == null || friendname.length() < 1) return null;
		
		String t = sTableName.replace("+", "_");
		Cursor cursor = null;
		String sSql = "SELECT * from friend_" + t  + " WHERE login_name=?";
		try{
			cursor = db.rawQuery(sSql , new String[]{friendname});
			if(cursor != null){
				//放入一个模型类，然后返回
				while(cursor.moveToNext()){
					entity = readFriend(cursor);
				}
				cursor.close();
				cursor = null;
			}
		}catch (SQLiteDiskIOException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return entity;
	}
	
	/** 当前行的好友 */
	private static FriendNodeInfo readFriend(Cursor cursor){
		FriendNodeInfo entity = new FriendNodeInfo();
		entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
		entity.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
		entity.setOnline_type(cursor.getInt(cursor.getColumnIndex("online_type")));
		entity.setSignName(cursor.getString(cursor.getColumnIndex("signName")));
		entity.setOnline_status(cursor.getString(cursor.getColumnIndex("online_status")));
		entity.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		entity.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		entity.setAge(cursor.getInt(cursor.getColumnIndex("age")));
		entity.setArea(cursor.getString(cursor.getColumnIndex("area")));
		entity.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
		entity.setAcceptType(cursor.getInt(cursor.getColumnIndex("acceptType")));
		entity.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		entity.setAccountValue(cursor.getInt(cursor.getColumnIndex("accountValue")));
		entity.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		entity.setRecentChat(cursor.getString(cursor.getColumnIndex("recentChat")));
		entity.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
		entity.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
		return entity;
	}
	
	/**
	 * @brief 更新一个记录
	 * 
	 */
	public boolean updateFriendNode(FriendNodeInfo node, String table){
		boolean bUpdate = false;
		if(db == null || !db.isOpen()) return bUpdate;
		if(node == null || node.getLogin_name() == null) return bUpdate;
		if(table == null || table.length() < 1) return bUpdate;
		String t = table.replace("+", "_");
		ContentValues cv = new ContentValues();
		if(node.getId() > 0) cv.put("id", node.getId());
		if(node.getLogin_name() != null)  cv.put("login_name", node.getLogin_name());
		if(node.getOnline_type() != -1) cv.put("online_type", node.getOnline_type());
		if(node.getSignName() != null) cv.put("signName", node.getSignName());
		if(node.getOnline_status() != null) cv.put("online_status", node.getOnline_status());
		if(node.getNumber() != 0) cv.put("number", node.getNumber());
		if(node.getSex() != 0) cv.put("sex", node.getSex());

		if(node.getAge() != 0) cv.put("age", node.getAge());
		if(node.getArea() != null) cv.put("area", node.getArea());
		if(node.getIntroduction() != null) cv.put("introduction", node.getIntroduction());
		if(node.getAcceptType() != 0) cv.put("acceptType", node.getAcceptType());
		if(node.getGroupName() != null) cv.put("groupName", node.getGroupName());
		if(node.getAccountValue() != 0) cv.put("accountValue", node.getAccountValue());
		if(node.getIcon() != null) cv.put("icon", node.getIcon());
		if(node.getRecentChat() != null) cv.put("recentChat", node.getRecentChat());
		if(node.getLastTime() != null) cv.put("lastTime", node.getLastTime());
		// -1 表示清零未读数
		if(node.getUnread() == -1) cv.put("unread", 0);
		else if(node.getUnread() > 0) cv.put("unread", node.getUnread()); 	
			
		String strFilter = "login_name= ?";
		if(db.update("friend_"+t, cv, strFilter, new String[]{node.getLogin_name()}) > 0){
			bUpdate = true;
		}
		return bUpdate;
	}
	
	/**
	 * @brief 删除一个好友
	 */
	public boolean deleteFriendNode(FriendNodeInfo node, String table){
		boolean bDelete = false;
		if(db == null || !db.isOpen()){
			return bDelete;
		}
		if(node == null || table == null){
			return bDelete;
		}
		String t = table.replace("+", "_");
		String where = "login_name= ?";
		if(db.delete("friend_"+t, where, new String[]{String.valueOf(node.getLogin_name())}) > 0){
			bDelete = true;
		}
		return bDelete;
	}
	
	/**
	 * @brief 关闭数据库
	 */
	public void close(){
		if(db != null) db.close();
	}
}
