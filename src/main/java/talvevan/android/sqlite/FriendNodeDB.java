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
				int i_id = cursor.getColumnIndex("id");
				int i_loginname = cursor.getColumnIndex("login_name");
				int i_onlinetype = cursor.getColumnIndex("online_type");
				int i_signname = cursor.getColumnIndex("signName");
				int i_onlinestatus = cursor.getColumnIndex("online_status");
				int i_number = cursor.getColumnIndex("number");
				int i_sex = cursor.getColumnIndex("sex");
				int i_age = cursor.getColumnIndex("age");
				int i_area = cursor.getColumnIndex("area");
				int i_introduction = cursor.getColumnIndex("introduction");
				int i_acceptType = cursor.getColumnIndex("acceptType");
				int i_groupName = cursor.getColumnIndex("groupName");
				int i_accountValue = cursor.getColumnIndex("accountValue");
				int i_icon = cursor.getColumnIndex("icon");
				int i_recentChat = cursor.getColumnIndex("recentChat");
				int i_lastTime = cursor.getColumnIndex("lastTime");
				int i_unread = cursor.getColumnIndex("unread");
				//放入一个模型类，然后返回
				while(cursor.moveToNext()){
					int id = cursor.getInt(i_id);
					String login_name = cursor.getString(i_loginname);
					int online_type = cursor.getInt(i_onlinetype);
					String signName = cursor.getString(i_signname);
					String online_status = cursor.getString(i_onlinestatus);
					int number = cursor.getInt(i_number);
					int sex = cursor.getInt(i_sex);
					
					int age = cursor.getInt(i_age);
					String area = cursor.getString(i_area);
					String introduction = cursor.getString(i_introduction);
					int acceptType = cursor.getInt(i_acceptType);
					String groupName = cursor.getString(i_groupName);
					int accountValue = cursor.getInt(i_accountValue);
					String icon = cursor.getString(i_icon);String recentChat = cursor.getString(i_recentChat);
					String lastTime = cursor.getString(i_lastTime);
					int unread = cursor.getInt(i_unread);
					
					
					if(!bIncludeSelf && table.equalsIgnoreCase(login_name)) continue;
					FriendNodeInfo entity = new FriendNodeInfo();
					
					entity.setId(id);
					entity.setLogin_name(login_name);
					entity.setOnline_type(online_type);
					entity.setSignName(signName);
					entity.setOnline_status(online_status);
					entity.setNumber(number);
					entity.setSex(sex);
					entity.setAge(age);
					entity.setArea(area);
					entity.setIntroduction(introduction);
					entity.setAcceptType(acceptType);
					entity.setGroupName(groupName);
					entity.setAccountValue(accountValue);
					entity.setIcon(icon);
					entity.setRecentChat(recentChat);
					entity.setLastTime(lastTime);
					entity.setUnread(unread);
					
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
					entity = new FriendNodeInfo();
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String login_name = cursor.getString(cursor.getColumnIndex("login_name"));
					int online_type = cursor.getInt(cursor.getColumnIndex("online_type"));
					String signName = cursor.getString(cursor.getColumnIndex("signName"));
					String online_status = cursor.getString(cursor.getColumnIndex("online_status"));
					int number = cursor.getInt(cursor.getColumnIndex("number"));
					int sex = cursor.getInt(cursor.getColumnIndex("sex"));
					
					int age = cursor.getInt(cursor.getColumnIndex("age"));
					String area = cursor.getString(cursor.getColumnIndex("area"));
					String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
					int acceptType = cursor.getInt(cursor.getColumnIndex("acceptType"));
					String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
					int accountValue = cursor.getInt(cursor.getColumnIndex("accountValue"));
					String icon = cursor.getString(cursor.getColumnIndex("icon"));
					String recentChat = cursor.getString(cursor.getColumnIndex("recentChat"));
					
					String lastTime = cursor.getString(cursor.getColumnIndex("lastTime"));
					int unread = cursor.getInt(cursor.getColumnIndex("unread"));
					
					entity.setId(id);
					entity.setLogin_name(login_name);
					entity.setOnline_type(online_type);
					entity.setSignName(signName);
					entity.setOnline_status(online_status);
					entity.setNumber(number);
					entity.setSex(sex);
					entity.setAge(age);
					entity.setArea(area);
					entity.setIntroduction(introduction);
					entity.setAcceptType(acceptType);
					entity.setGroupName(groupName);
					entity.setAccountValue(accountValue);
					entity.setIcon(icon);
					entity.setRecentChat(recentChat);
					entity.setLastTime(lastTime);
					entity.setUnread(unread);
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
