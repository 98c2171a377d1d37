/*
 * Lists contacts in a ListView taken from the inflated contact layout. The list is styled with a
 * thin divider and a transparent selector. init runs renew once during construction, and renew can
 * be called again to reload the list. Each load runs ContactInfoService off the main thread and
 * installs a fresh ContactListAdapter.
 */
package talvevan.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import talvevan.android.adapter.ContactListAdapter;
import talvevan.android.bean.ContactBean;
import talvevan.android.util.ContactInfoService;

import ydx.android.R;

public class ContactView extends LinearLayout {

	public ListView lv;
	
	public ContactView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LinearLayout mLayout=(LinearLayout)inflate(getContext(), R.layout.contact, null);
		lv=(ListView)mLayout.findViewById(R.id.lv_contact);
		lv.setSelector(R.drawable.transblock);
		lv.setDivider(getResources().getDrawable(R.drawable.list_parting));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setFadingEdgeLength(0);
		lv.setOnItemClickListener(new ListViewOnItemClickListener());
		addView(mLayout);
		
		renew();
	}

	/**
	 * The contacts are read in doInBackground and the adapter is set in onPostExecute on the main
	 * thread. If the service returns null, the previous adapter stays in place.
	 */
	public void renew()
	{
		new AsyncTask<Object,Object,Object>(){
			List<ContactBean> lists;
			protected Object doInBackground(Object[] params) {
				lists=ContactInfoService.getInstance(getContext()).getContact();
				return null;
			}
			
			protected void onPostExecute(Object result) {
				if(lists!=null)
				lv.setAdapter(new ContactListAdapter(lists, getContext())); 
			}
		}.execute("");

	}

	/**
	 * Reads the clicked ContactBean, which requires the adapter's items to be ContactBean
	 * instances; nothing else is done with it.
	 */
	private final class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unused")
			ContactBean con=(ContactBean) parent.getItemAtPosition(position);

        } 
	}
}
