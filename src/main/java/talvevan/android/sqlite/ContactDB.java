package talvevan.android.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.bean.ContactBean;

public class ContactDB {
	private static final String TABLE_NAME = "contact_friends";
	
	private SQLiteDatabase db;
	
	public ContactDB(Context context, String sDBName){
		db = context.openOrCreateDatabase(sDBName, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * @brief 创建表
	 */
	public void createTable(){
		//特别提示： autoIncrement:true  类型必须是Number
		db.execSQL("CREATE table IF NOT EXISTS "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"contactName TEXT, "
				+"contactPhone TEXT,"
				+"contactHomePhone TEXT,"
				+"type int)");
	}
	
	public void saveBatch(List<ContactBean> list){
		if(db == null || !db.isOpen()){
			return;
		}
		if(list == null) return;
		
		String sql = "insert into "+TABLE_NAME+" (contactName,contactPhone,contactHomePhone,type) values(?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		db.beginTransaction();
		try{
		
		for(ContactBean bean : list){
			stat.bindString(1, bean.getContactName() == null ? "" : bean.getContactName());
			stat.bindString(2, bean.getContactPhone() == null ? "" : bean.getContactPhone());
			stat.bindString(3, bean.getContactHomePhone() == null ? "" : bean.getContactHomePhone());
			stat.bindLong(4, bean.getType());
			stat.executeInsert();
		}
		
		db.setTransactionSuccessful();
		}finally{
	    db.endTransaction();
		}
	}
	
	
	/**
	 * @brief 获取所有好友列表
	 */
	public List<ContactBean> getAllFriends(){
		List<ContactBean> list = null;
		if(db == null || !db.isOpen()){
			return list;
		}
		list = new ArrayList<ContactBean>();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT * from "+TABLE_NAME +" ORDER BY type ASC " , null);
			if(cursor != null){
				int i_name = cursor.getColumnIndex("contactName");
				int i_phone = cursor.getColumnIndex("contactPhone");
				int i_homephone = cursor.getColumnIndex("contactHomePhone");
				int i_type = cursor.getColumnIndex("type");
				//放入一个模型类，然后返回
				while(cursor.moveToNext()){
					String contactName = cursor.getString(i_name);
					String contactPhone = cursor.getString(i_phone);
					String contactHomePhone = cursor.getString(i_homephone);
					int type = cursor.getInt(i_type);
				
					ContactBean entity = new ContactBean();
					entity.setContactName(contactName);
					entity.setContactPhone(contactPhone);
					entity.setContactHomePhone(contactHomePhone);
					entity.setType(type);
					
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
	 * @brief 获取单个好友
	 */
	public ContactBean getAFriend(String contactphone){
		ContactBean entity = null;
		if(db == null || !db.isOpen()){
			return entity;
		}
	
		Cursor cursor = null;
		String sSql = "SELECT * from "+TABLE_NAME+" WHERE contactPhone=?";
		entity = new ContactBean();
		
		try{
			cursor = db.rawQuery(sSql , new String[]{String.valueOf(contactphone)});
			if(cursor != null){
				//放入一个模型类，然后返回
				while(cursor.moveToNext()){
					
					String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
					String contactPhone = cursor.getString(cursor.getColumnIndex("contactPhone"));
					String contactHomePhone = cursor.getString(cursor.getColumnIndex("contactHomePhone"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					
					entity.setContactName(contactName);
					entity.setContactPhone(contactPhone);
					entity.setContactHomePhone(contactHomePhone);
					entity.setType(type);
					
				}
				cursor.close();
				cursor = null;
			}else{
				return null;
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
	
	public boolean deleteFriendAll(){
		boolean bDelete = false;
		if(db == null || !db.isOpen()){
			return bDelete;
		}
		if(db.delete(TABLE_NAME, null, null) > 0){
			bDelete = true;
		}
		return bDelete;
	}

	public void close(){
		if(db != null) db.close();
	}
}
