/*
 * Keeps one lazily created instance of each of four SQLite helper classes in static fields and
 * routes friend, chat history, contact and message reads and writes through them. Each getter
 * builds its helper on first use from the application instance and a fixed database file name.
 * initDB additionally creates the temporary friend table and the contact table, and initTable
 * creates the per-account tables. Several methods read the fields directly and do nothing while a
 * field is null, so initDB or the matching getter has to run first. closeDB closes each helper and
 * resets its field, so the next getter call builds a new one.
 */
package talvevan.android.sqlite;

import talvevan.android.FriendNodeInfo;
import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.ChatMsgBean;
import talvevan.android.util.PersistenceDataUtil;

public class DBManager
{
	/**
	 * Table name for friend records that do not belong to an account's own table; initDB creates
	 * it and getATempNodeInfo reads from it.
	 */
	public static final String TEMP_FRIEND = "tempfriend";
	public static FriendNodeDB friendDB = null;
	public static ChatHistoryDB chatHistoryDB = null;
	public static MessageDB msgDB = null;
	public static ContactDB contactDB = null;
	
 	/**
 	 * Table names are the account string itself, so each account gets its own friend and history
 	 * tables.
 	 */
 	public static void initTable(String cur_accound)
 	{
		getFriendDB().createTable(cur_accound);
		getHistoryDB().createTable(cur_accound);
 	}
	
	public static void initDB()
	{
		try 
		{
			// The temporary friend table and the contact table are created only in the branch that
			// first assigns the field; a helper already built by a getter skips that step.
			if(friendDB == null)
			{
				friendDB = getFriendDB();
				friendDB.createTable(TEMP_FRIEND);
			}
			if(chatHistoryDB == null)
			{
				chatHistoryDB = getHistoryDB();
			}
			if(msgDB == null)
			{
				msgDB = getMessageDB();
			}
			if(contactDB == null)
			{
				contactDB = getContactDB();
				contactDB.createTable();
			}
		} 
		catch (Exception e) 
		{
			// Failures are printed and swallowed, so fields after the failing step may stay null.
			e.printStackTrace();
		}
	}
	
	public static ContactDB getContactDB()
	{
		if(contactDB == null)
		{
			contactDB = new ContactDB(MainApplication.getInstance(), "ydx_ContactDB.db");
		}
		return contactDB;
	}
	
	public static FriendNodeDB getFriendDB()
	{
		if(friendDB == null)
			friendDB = new FriendNodeDB(MainApplication.getInstance(), "ydx_friendDB.db");
		return friendDB;
	}
	
	public static ChatHistoryDB getHistoryDB() 
	{
		if(chatHistoryDB == null)
			chatHistoryDB= new ChatHistoryDB(MainApplication.getInstance(), "ydx_historyDB.db");
		return chatHistoryDB;
	}
	
	public static MessageDB getMessageDB()
	{
		if(msgDB == null)
		{
			msgDB = new MessageDB(MainApplication.getInstance(), "ydx_MessageDB.db");
		}
		return msgDB;
	}
	
	public static void closeDB()
	{
		try 
		{
			if(contactDB != null)
			{
				// Each field is nulled right after close so later getters create a fresh helper
				// instead of reusing a closed one.
				contactDB.close();
				contactDB = null;
			}
			
			if(friendDB != null)
			{
				friendDB.close();
				friendDB = null;
			}
			if(chatHistoryDB != null)
			{
				chatHistoryDB.close();
				chatHistoryDB = null;
			}
			if(msgDB != null)
			{
				msgDB.close();
				msgDB = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static FriendNodeInfo getMyNodeInfo()
	{
		FriendNodeInfo tmpNode = null;
		if(friendDB == null)
		{
		    initDB();
		}
		if(friendDB != null)
		{
			// The current account is looked up inside its own table, so the user's own record is
			// stored there alongside its friends.
			tmpNode = friendDB.getAFriend(PersistenceDataUtil.getCurAccount(),
										  PersistenceDataUtil.getCurAccount());
		}
		return tmpNode;
	}
	
	public static void saveNode(FriendNodeInfo node, String tableName)
	{
		if(friendDB != null &&  node != null && tableName != null)
		{
			// Updates an existing row or inserts a new one; nothing is written while friendDB is
			// still null.
			if(friendDB.isExistFriend(node, tableName))
			{
				friendDB.updateFriendNode(node, tableName);
			}
			else
			{
				friendDB.saveFriendNode(node, tableName);
			}
		}
	}
	
	public static void deleteAFriend(FriendNodeInfo node)
	{
		if(friendDB != null && node != null)
		{
			if(friendDB.isExistFriend(node, PersistenceDataUtil.getCurAccount()))
			{
				friendDB.deleteFriendNode(node, PersistenceDataUtil.getCurAccount());
				
			}
			// Unlike friendDB, the history helper is created on demand here before the history row
			// is removed.
			if(chatHistoryDB == null)
			{
				chatHistoryDB = DBManager.getHistoryDB();
			}
			if(chatHistoryDB != null && chatHistoryDB.isExistFriend(node, PersistenceDataUtil.getCurAccount()))
			{
				chatHistoryDB.deleteFriendNode(node, PersistenceDataUtil.getCurAccount());
				
			}
		}
	}
	
	public static String getNick(String account)
	{
		// Falls back to the account string itself when no record is found in the database or the
		// data center.
		FriendNodeInfo tmpFNI = getANodeInfo(account);
		if(tmpFNI != null)
			return tmpFNI.getSignName();
		else 
			return account;
	}
	
	public static FriendNodeInfo getANodeInfo(String account)
	{
		FriendNodeInfo tmpFNI = null;
	    if(account != null)
	    {
	    	if(friendDB != null)
	    	{
	    		tmpFNI = friendDB.getAFriend(PersistenceDataUtil.getCurAccount(), account);
	    	}
	    	
	    	// The database is checked first; the in-memory data center is consulted only when that
	    	// lookup returns null.
	    	if(tmpFNI == null && XWDataCenter.xwDC != null)
	    	{
	    		tmpFNI = XWDataCenter.xwDC.getFNINfoFromLoginName(account);
	    	}
	    }
	    return tmpFNI;
	}
	
	public static void setFriendUnRead(FriendNodeInfo node, int unread)
	{
		if(node != null)
		{
			// Fetches the record through getANodeInfo, then writes it back with the new unread
			// count and an online type of -1.
			FriendNodeInfo cashNode = getANodeInfo(node.getLogin_name());
			if(cashNode != null)
			{
				cashNode.setUnread(unread);
				cashNode.setOnline_type(-1);
				getFriendDB().updateFriendNode(cashNode, PersistenceDataUtil.getCurAccount());
			}
		}
	}
	
	public static FriendNodeInfo getATempNodeInfo(String account)
	{
		FriendNodeInfo tmpFNI = null;
		if(friendDB != null)
		{
			tmpFNI = friendDB.getAFriend(TEMP_FRIEND, account);
		}
		return tmpFNI;
	}
	
	/**保存聊天的每一条信息*/
	public static void saveChatMsg(String curAccount, String friendAccount, ChatMsgBean msg)
	{
		if(curAccount != null && friendAccount != null && msg != null)
		{
			if(msgDB != null)
				msgDB.saveMsg(curAccount, friendAccount, msg);
		}
	}
	
	/**保存最后一条聊天信息，联系人列表，以及新消息标志*/
	public static void saveHistoryMsg(String account, FriendNodeInfo friendNode)
	{
		if(account != null && friendNode != null)
		{
			if(chatHistoryDB == null)
			{
				chatHistoryDB = getHistoryDB();
			}
			if(chatHistoryDB != null)
			{
				// Updates the account's existing history row for this friend or inserts a new one.
				if(chatHistoryDB.isExistFriend(friendNode, account))
				{
					chatHistoryDB.updateFriendNode(friendNode, account);
				}
				else
				{
					chatHistoryDB.saveMsg(friendNode, account);
				}
			}
		}
	}
	
	public synchronized static boolean hasNewMsg()
	{
		if(chatHistoryDB == null)
		{
			chatHistoryDB = getHistoryDB();
		}
		// True when the unread counts summed over the current account's history are above zero.
		return chatHistoryDB.getAllUnreads(PersistenceDataUtil.getCurAccount()) > 0;
	}
	
	public static void updateMsg(String curAccount, String friendAccount, ChatMsgBean msg)
	{
		if(curAccount != null && friendAccount != null && msg != null && msgDB != null)
		{
			// Only an existing message is updated; a message not found is not inserted.
			if(msgDB.isExist(curAccount, friendAccount, msg))
			{
				msgDB.updateMsg(curAccount, friendAccount, msg);
			}
		}
	}
}
