/*
 * Adds a chat list to the voice screen. Events whose cmd is not a control value become rows
 * through refreshData; these rows are kept in listData and shown by RobotMsgListAdapter. Control
 * values act as in LightActivity, and -2 also finishes. Rows with comeType 0 are always appended.
 * Other rows are matched by getNo, so a later event with the same number rewrites the earlier
 * row's text instead of adding a new row.
 */
package com.zenvinex.act;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekUtil;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.act.MainApplication;
import talvevan.android.adapter.RobotMsgListAdapter;
import talvevan.android.bean.SpeekPlayBean;
import talvevan.android.bus.event.SpeekPlayEvent;

import ydx.android.R;

public class RobotBaseUI extends LightActivity {
	private static final String TAG = RobotBaseUI.class.getSimpleName();

	protected ListView listView; // 聊天框
	protected RobotMsgListAdapter msgListAdapter;// 适配器
	/**
	 * Changed only through refreshData, which calls updateListView after each change so the
	 * adapter sees it.
	 */
	protected List<SpeekPlayBean> listData = new ArrayList<SpeekPlayBean>();

	@Override
	protected int providelayoutId() {
		return R.layout.ui_robotmain; // 界面
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getInstance is called only for its side effect: both speech singletons exist before
		// subclasses use them.
		SpeekUtil.getInstance(MainApplication.getInstance());
		SpeechRecogUtil.getInstance(MainApplication.getInstance());
		// This private initView runs after LightActivity's own, which already ran inside
		// super.onCreate.
		initView();
	}

	/** 初始化界面 */
	private void initView() {
		listView = (ListView) findViewById(R.id.lv_friends); // 聊天框

		// 创建适配器
		msgListAdapter = new RobotMsgListAdapter(mSelfAct, listData);
		listView.setAdapter(msgListAdapter); // 设置适配器
		// At creation listData is empty, so getCount() is 0 and this selects position -1.
		listView.setSelection(msgListAdapter.getCount() - 1);// 滚动到最底
	}

	// /////////////事件处理///////////////
	@Override
	protected void handleEvent(SpeekPlayEvent event) {
		if (bIsDestroy) {
			return;
		}
		if (event != null && event.bean != null) {
			int cmd = event.bean.getCmd();
			if (cmd == -2) {
				mSelfAct.finish();
			} else if (cmd == -1) {
				mSelfAct.finish();
			} else {
				if (cmd == 2) {
					showRecogLogo(true);
				} else {
					if (cmd == 1) {
						showPlayLogo(true);
					} else if (cmd == 3) {
						reNewLightHandler();
					} else {
						refreshData(event.bean);
					}
				}
			}
		}
	}

	protected void refreshData(SpeekPlayBean bean) {
		if (bean != null) {
			String content = bean.getContent();
			Log.e("", "content:" + content);

			// Example: an event with comeType 1 and no 5 is appended. A second event with comeType
			// 1 and no 5 only overwrites that row's content. An event with comeType 0 is appended
			// even if its no matches an existing row.
			if (bean.getComeType() == 0) {
				listData.add(bean);
				updateListView();
			} else {
				SpeekPlayBean tBean = null;
				if (listData.size() > 0) {
					for (SpeekPlayBean b : listData) {
						if (b.getNo() == bean.getNo()) {
							tBean = b;
							break;
						}
					}
					if (tBean != null) {
						tBean.setContent(bean.getContent());
					} else {
						listData.add(bean);
					}
				} else {
					listData.add(bean);
				}
				updateListView();
			}
		}
	}

	private void updateListView() {
		// 更新adapter
		msgListAdapter.notifyDataSetChanged();
		if (listData.size() > 0) {
			// Places the newest row at the top edge of the list after every change.
			listView.setSelectionFromTop(listData.size() - 1, 0);
		}
	}
}
