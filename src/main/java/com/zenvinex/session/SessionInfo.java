package com.zenvinex.session;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 用户会话信息，持久序列对象，如果新增字段请注意是否可以确保兼容老的序列对象
 *
 */
public class SessionInfo implements Serializable {
	/**
	 * 版本Id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 会话对象,单聊,群聊
	 */
	public int type = 0;
	
	/**
	 *好友id 或 群id 
	 */
	public String uid;
		
	/**
	 * 会话信息
	 */
	public ArrayList<ChatInfo> chats;
	
	public SessionInfo(String _uid,int _type){
		type = _type;
		uid = _uid;
		chats = new ArrayList<ChatInfo>();
	}
	
	/**
	 * 添加一条消息记录
	 */
	public void addChat(ChatInfo chat){
		if(chats!=null&&chat!=null){
			chats.add(chat);
		}
	}
	
}
