/*
 * Builds a vertical list of call records for an Activity from the record list held by the
 * MainApplication singleton. The inner adapter reads the outer mRecord field on every call, so
 * renew only has to fetch that reference again and invalidate the adapter. Each row shows the
 * contact name, a number, a call direction icon, the dial time, and either a not-connected label
 * or the call duration. Tapping a row opens FriendCall with a number for that record. When there
 * are no rows, the ListView shows a no-data text view in their place.
 */
package talvevan.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import talvevan.android.FriendCall;
import talvevan.android.XWCodeTrans;
import talvevan.android.act.MainApplication;
import talvevan.android.bean.RecordBean;
import talvevan.android.util.ContactInfoService;

import ydx.android.R;

public class RecordView extends LinearLayout {
	private ListView mListView;
	// android包中继承自BaseAdapter的类是用来适配AbsListView子类中的数据显示的
	private MusicAdapter mAdapter; // 继承自BaseAdapter
	Activity act;
	/**
	 * Holds a reference to the application's list rather than a copy, and row positions index
	 * straight into it.
	 */
	public ArrayList<RecordBean> mRecord;
	View.OnClickListener mClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			int loc[] = new int[2];
			v.getLocationInWindow(loc);
		}
	};

	public RecordView(Activity context) {
		super(context);
		act = context;
		InitView();
		InitData();
	}

	/**
	 * 设置 ListView 列表点击事件
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	private void InitData() {
		mRecord = MainApplication.getInstance().mRecord;

		mAdapter = new MusicAdapter(getContext()); // 初始化适配器
		mListView = new ListView(getContext()); // 初始化列表 . 设置参数,初始化适配器
		mListView.setSelector(R.drawable.transblock);
		mListView.setDivider(this.getResources().getDrawable(R.drawable.list_parting));
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(0); // 设置拖动列表的时候背景颜色
		mListView.setFadingEdgeLength(0); // 去掉上下拉的阴影
		mListView.setFastScrollEnabled(true); // 设置滚动条样式为真时，可以使滚动条可以直接被拖动
		mListView.setFooterDividersEnabled(true);// 是否在footerView和ListView的choice
													// items之间显示一个分割线

		// 注册监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Chooses the number to dial by falling back from the XW number to the contact
				// phone and then to the home phone, treating null and empty alike; the result can
				// still be null or empty.
				RecordBean bean = mRecord.get(position);
				String number = bean.getXwNumber();
				if (number == null || "".equals(number)) {
					number = bean.getContactPhone();
					if (number == null || "".equals(number)) {
						number = bean.getContactHomePhone();
					}
				}
				android.util.Log.v("XIM", "RecordView onItemClick position" + position + "  number" + number);
				// FriendCall gets the chosen number under "phone_number", along with a "tag" extra
				// of "1".
				Intent intent = new Intent(act, FriendCall.class);
				intent.putExtra("phone_number", number);
				intent.putExtra("tag", "1");
				act.startActivity(intent);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false marks the long press as not handled.
				return false;
			}
		});

		// This selector replaces the one set at the start of this method.
		mListView.setSelector(R.drawable.press_list_sum);
		mListView.setAdapter(mAdapter); // 给列表添加适配器
		TextView footview = new TextView(getContext());
		footview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		footview.setTextColor(Color.WHITE);
		footview.setTextSize(18);
		footview.setGravity(Gravity.CENTER);
		footview.setText(getContext().getString(R.string.no_data));
		// Starts hidden. Once it is the empty view, the ListView shows it and hides itself
		// whenever the adapter reports zero rows, including when mRecord is null.
		footview.setVisibility(View.GONE);
		addView(footview);
		mListView.setEmptyView(footview);

		addView(mListView);
	}

	private void InitView() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setClickable(true);// 点击此控件，事件就不会传递到父控件上

	}

	/**
	 * 获取 ListView 头参数
	 */
	public int getHeaderSize() {
		return mListView.getHeaderViewsCount();
	}

	/**
	 * 刷新列表
	 */
	public void renew() {
		this.mRecord = MainApplication.getInstance().mRecord;
		// Invalidating is enough because the adapter reads mRecord directly each time it is asked
		// for a count or a row.
		mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Formats whole seconds as minutes:seconds with the seconds padded to two digits, e.g. 125
	 * gives "2:05" and 600 gives "10:00"; minutes are never wrapped into hours.
	 */
	public static String secondsToString(int t) {
		String r = t / 60 + ":";
		t = t % 60;
		return r + ((t < 10) ? "0" + t : t);
	}

	protected class MusicAdapter extends BaseAdapter {
		public MusicAdapter(Context context) {

		}

		public int getCount() {
			// A null record list counts as empty, so the no-data view appears.
			return mRecord == null ? 0 : mRecord.size();
		}

		public Object getItem(int position) {
			// The click handler does not use this; it indexes mRecord by position instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RecordBean bean = mRecord.get(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; the ViewHolder stored as
			// its tag avoids repeating the findViewById lookups when the row is reused.
			if (convertView == null) {
				convertView = inflate(getContext(), R.layout.record_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.phonename);
				holder.tv_number = (TextView) convertView.findViewById(R.id.select_list_number);
				holder.head = (ImageView) convertView.findViewById(R.id.contact_iv);
				holder.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_call = (TextView) convertView.findViewById(R.id.call_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(bean.getContactName());
			// When the record has no name, the name is looked up in the phone book by the XW
			// number.
			if (bean.getContactName() == null || bean.getContactName().length() == 0) {
				holder.tv_name.setText(ContactInfoService.getInstance(getContext()).getContactNameFromPhoneBook(bean.getXwNumber()));
			}
			
			// Unlike the click handler, the number shown here falls back only to the home phone,
			// not to the contact phone.
			String number = bean.getXwNumber();
			if (number == null || "".equals(number)) {
				number = bean.getContactHomePhone();
			}
			
			if(bean.isDial()){
				holder.head.setImageResource(R.drawable.def_record_out);
			}else{
				holder.head.setImageResource(R.drawable.def_record_in);
			}
			
			holder.tv_number.setText(number);

			// The dial start time is read as milliseconds since the epoch and shown in local time
			// as year-month-day hours:minutes:seconds.
			Date mDate = new Date(bean.getDialStartTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dstr = sdf.format(mDate);
			holder.tv_time.setText(dstr);
			// A zero start or end time marks a call that never connected. Otherwise the
			// millisecond difference is cast to int and divided by 1000 to give whole seconds,
			// e.g. start 1000 and end 66000 give 65000 ms, which is 65 s, shown as "1:05".
			if (bean.getStartTime() == 0 || bean.getEndTime() == 0) {
				String code = XWCodeTrans.doTrans("未接通");
				holder.tv_call.setText(code);
			} else {
				String code = XWCodeTrans.doTrans("通话时长");
				long times = bean.getEndTime() - bean.getStartTime();
				holder.tv_call.setText(code + " " + RecordView.secondsToString((int) times / 1000));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so a recycled row can be refilled without searching its view
	 * hierarchy.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_number;
		TextView tv_time;
		TextView tv_call;
		ImageView head;
	}

}
