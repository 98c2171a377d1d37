package com.zenvinex.session;

import java.io.Serializable;
import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.util.ObjectIO;

/**
 * 
 * 用户关键字信息，持久序列对象
 *
 */
public class SessionKeyWordInfo implements Serializable {
		
	private static final long serialVersionUID = -3245014551542300617L;
	/**
	 * 关键字列表
	 */
	public ArrayList<String> keywords;
	
	public SessionKeyWordInfo(){
		keywords = new ArrayList<String>();
	}
	
	public boolean addKeyWord(String word){
		boolean isSaved = false;
		if(keywords!=null&&word!=null){
			if (keywords.contains(word)) {
				return isSaved;
			}
			if (keywords.size() < 5) {
				keywords.add(word);
				isSaved = true;
			}
		}
		return isSaved;
	}
	
	public static SessionKeyWordInfo getSession(){
		SessionKeyWordInfo session = null;
		try{
			String path = MainApplication.getInstance().getFilesDir().toString() + "/sessionKeyWordInfo.dat";
			session = (SessionKeyWordInfo) ObjectIO.readObject(path);
		}catch(Exception ex){
		}
		return session;
	}
	
	public void save(){
		String path = MainApplication.getInstance().getFilesDir().toString() + "/sessionKeyWordInfo.dat";
		try {
			ObjectIO.saveObject(this, path);
		} catch (Exception e) {}
	}
	
	public static boolean saveKeyWord(String keyword){
		boolean isSaved = false;
		if(keyword!=null){
			String path = MainApplication.getInstance().getFilesDir().toString() + "/sessionKeyWordInfo.dat";
			SessionKeyWordInfo session = null;
			try{
				session = (SessionKeyWordInfo) ObjectIO.readObject(path);
			}catch(Exception ex){}
			if(session==null){
				session = new SessionKeyWordInfo();
			}
			isSaved = session.addKeyWord(keyword);
			
			try {
				ObjectIO.saveObject(session, path);
			} catch (Exception e) {}
		}
		
		return isSaved;
	}
}
