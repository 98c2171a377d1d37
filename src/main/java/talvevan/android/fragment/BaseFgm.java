/*
 * Abstract fragment base that fixes the setup order for subclasses. The view comes from
 * onCreateViewAfter and is kept in rootView. Once the activity is created, initView,
 * setViewListener and loadData run in that order. onCreate casts the host activity to BaseUI, so
 * every host must be a BaseUI. showPlg toggles the layout's progress view only if a root view
 * exists.
 */
package talvevan.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talvevan.android.ui.BaseUI;

import ydx.android.R;

/**
 * 数据加载类-基类
 */
public abstract class BaseFgm extends Fragment {

	public BaseUI baseAct = null;
	protected View rootView = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseAct = (BaseUI) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = onCreateViewAfter(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setViewListener();
		loadData();
	}

	protected void showPlg(int visibility) {
		if (null != rootView) {
			rootView.findViewById(R.id.progress).setVisibility(visibility);
		}
	}
	
	protected abstract View onCreateViewAfter(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	/** 初始化控件 */
	protected abstract void initView();
	/** 设置控件监听 */
	protected abstract void setViewListener();
	/** 加载数据 */
	protected abstract void loadData();

}
