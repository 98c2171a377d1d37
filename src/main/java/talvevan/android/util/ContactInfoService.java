/*
 * Copies the device's phone contacts into the local contact database and serves lookups from it.
 * initDataTask runs initData on an AsyncTask while dataLoading is true; during that time
 * getContact returns the list it already holds instead of reloading. initData reads every phone
 * row sorted by display name and normalises each number with NumberUtil.getNumber. It then
 * replaces the whole stored table and passes the names to the speech recogniser, unless an equal
 * set is already cached under the active recogniser's key.
 */
package talvevan.android.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenvinex.util.SpeechRecogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.bean.UscUserData;
import talvevan.android.sqlite.DBManager;

public class ContactInfoService {

	private static final String TAG = "ConcactInfoService";
	Context context;
	/**
	 * The single shared instance. The context given on the first call is kept for all later use.
	 */
	private static ContactInfoService instance = null;
    private boolean dataLoading=false;
	private List<ContactBean> contactList=new ArrayList<ContactBean>();
	private List<String> contactNameList=new ArrayList<String>();
	public ContactInfoService(Context _context) {
		super();
		context = _context;
	}
    
	/**
	 * Synchronized, so concurrent first calls create only one instance. Context arguments on later
	 * calls are ignored.
	 */
	public static synchronized ContactInfoService getInstance(Context context) {
		if (instance == null) {
			instance = new ContactInfoService(context);
		}
		return instance;
	}

	
	/**
	 * Returns an empty string, never null, when no stored contact matches or the contact has no
	 * name. The number is normalised the same way as when it was stored, so the formats line up.
	 */
	public String getContactNameFromPhoneBook(String phoneNum) {
		String contactName = "";
		String snumber = NumberUtil.getNumber(phoneNum);
		ContactBean bean = DBManager.getContactDB().getAFriend(snumber);
		if (null != bean && null != bean.getContactName()) {
			contactName = bean.getContactName();
		}

		return contactName;
	}

	
	
	public List<ContactBean> getContact() {
		// While a reload is running, the table is being deleted and rewritten, so the list from
		// the last call is returned unchanged.
		if(dataLoading)
		{
			return contactList;
		}
		// The same list object is cleared and refilled on each call, so a caller holding an
		// earlier result sees it change.
		contactList.clear();
		List<ContactBean> peoples = DBManager.getContactDB().getAllFriends();

		if (null != peoples && peoples.size() > 0) {
			contactList.addAll(peoples);
		}
		
		return contactList;
	}

	public synchronized void initDataTask() {
		// Skips a second load while one is running. execute calls onPreExecute before the
		// background work starts, which sets the flag.
		if(dataLoading)
		{
			return;
		}

		new AsyncTask<String, String, String>() {
			protected String doInBackground(String... args) {
				Log.v(TAG, "doInBackground");
				try {
					long t=System.currentTimeMillis();
					initData();
					 // Elapsed milliseconds times 0.001 gives seconds, so 2500 ms logs 2.5.
					 Log.e(TAG, "take time:"+(System.currentTimeMillis()-t)*0.001);	
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				return null;
			}

			protected void onPostExecute(String result) {
				// The flag is cleared only here. doInBackground catches every exception, so this
				// still runs when initData fails.
				dataLoading=false;
				super.onPostExecute(result);
			}

			protected void onPreExecute() {
				dataLoading=true;
			}
		}.execute("");

	}
	final String[] selPhoneCols = { ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };
	public void initData() {
		long st=System.currentTimeMillis();
		// COLLATE LOCALIZED sorts names by the device locale's rules.
		String sortKey = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";
		List<ContactBean> peoples = new ArrayList<ContactBean>();
		contactNameList.clear();
		try {
		 Cursor  phone = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				selPhoneCols,
				"contact_id",
				null,
				sortKey);
		 
		
			if (phone != null) {
				int i_number = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				int i_name = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				while (phone.moveToNext()) {
					String phoneNumber = phone.getString(i_number);
					String name = phone.getString(i_name);
					// Rows with a null or blank number are skipped. A contact with several numbers
					// gives one bean per number, so a name can appear more than once in
					// contactNameList.
					if (phoneNumber != null && phoneNumber.trim().length() > 0) {
						phoneNumber = NumberUtil.getNumber(phoneNumber);
						ContactBean cb=new ContactBean();
						cb.setContactName(name);
						cb.setContactPhone(phoneNumber);
						peoples.add(cb);	
						contactNameList.add(name);						
					}
				}
				phone.close();
			}
			Log.e(TAG, "query take time:"+(System.currentTimeMillis()-st)*0.001);
			// The table is replaced only when at least one row was read, so an empty query keeps
			// the old data. Between deleteFriendAll and saveBatch, readers see no contacts.
			if (peoples.size() > 0) {
				Log.e(TAG, "query listSize:"+peoples.size());
				DBManager.getContactDB().deleteFriendAll();
				DBManager.getContactDB().saveBatch(peoples);
				peoples.clear();
			}
			if(contactNameList.size()>0)
			{
				updateUserData(contactNameList);	
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
	}
	
	
	private void updateUserData(List<String> data)
	{
		ACache cache = ACache.get(MainApplication.getInstance());
		 boolean bUpload=true;
		String key=ConstantValue.USC_USER_DATA;
		// REC_TYPE 0 selects the IFLY cache key, and any other value selects the USC key.
		if(SpeechRecogUtil.REC_TYPE==0)
		{
			key= ConstantValue.IFLY_USER_DATA;
		}
		 UscUserData userData=(UscUserData)cache.getAsObject(key);
		  if(userData!=null)
		  {
			   // Upload is skipped only when data cached under the same key passes isSame against
			   // the new names.
			   if(userData.isSame(data))
			   {
				   Log.e(TAG, "same data not upload");
				  bUpload=false;
			   }
		   }
		  if(bUpload)
		  {
			  // Names are sent under type 1. The cache is written after setUscUserData, so the
			  // next run compares against what was last sent.
			  UscUserData uData=new UscUserData(1,data);
			  Map<Integer,List<String>> map=new HashMap<Integer,List<String>>();
			  map.put(uData.type,uData.data);
			  SpeechRecogUtil.getInstance(MainApplication.getInstance()).setUscUserData(map);
			  cache.put(key,uData);
		  }
	}
}
