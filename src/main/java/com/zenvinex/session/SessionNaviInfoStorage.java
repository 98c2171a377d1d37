package com.zenvinex.session;

import android.content.Context;

import com.baidu.navi.sdk.NaviPara;

import java.io.Serializable;
import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.util.ObjectIO;

/**
 * 
 * 用户导航信息，持久序列对象，如果新增字段请注意是否可以确保兼容老的序列对象
 *
 */
public class SessionNaviInfoStorage implements Serializable {
		
	private static final long serialVersionUID = 2582024299672054470L;
	/**
	 * 导航信息
	 */
	public ArrayList<NaviInfo> navis;
	
	public SessionNaviInfoStorage(){
		navis = new ArrayList<NaviInfo>();
	}
	
	public void addNavi(NaviInfo navi){
		if(navis!=null&&navi!=null){
			NaviInfo tmInfo=null;
			for(NaviInfo info:navis){
				if(info.getEndAddress()!=null&&info.getEndAddress().equals(navi.getEndAddress())){
					tmInfo = info;
					break;
				}
			}
			if(tmInfo!=null){
				navis.remove(tmInfo);
			}
			if(navis.size()>=200){
				navis.remove(0);
			}
			navis.add(navi);
		}
	}
	
	public static SessionNaviInfoStorage getSession(Context context){
		SessionNaviInfoStorage session = null;
		try{
			String path = MainApplication.getInstance().getFilesDir().toString() + "/sessionNaviInfoStorage.dat";
			session = (SessionNaviInfoStorage) ObjectIO.readObject(path);
		}catch(Exception ex){
		}
		return session;
	}
	
	public static void saveNavi(NaviPara naviPara){
		if(naviPara!=null){
			String path = MainApplication.getInstance().getFilesDir().toString() + "/sessionNaviInfoStorage.dat";
			NaviInfo navi = new NaviInfo();
			navi.setStartLat(naviPara.startPoint.latitude);
			navi.setStartLng(naviPara.startPoint.longitude);
			navi.setEndLat(naviPara.endPoint.latitude);
			navi.setEndLng(naviPara.endPoint.longitude);
			navi.setStartAddress(naviPara.startName);
			navi.setEndAddress(naviPara.endName);
			navi.setTime(System.currentTimeMillis());
			
			SessionNaviInfoStorage session = null;
			try{
				session = (SessionNaviInfoStorage) ObjectIO.readObject(path);
			}catch(Exception ex){}
			if(session==null){
				session = new SessionNaviInfoStorage();
			}
			session.addNavi(navi);
			
			try {
				ObjectIO.saveObject(session, path);
			} catch (Exception e) {}
		}
	}
}
