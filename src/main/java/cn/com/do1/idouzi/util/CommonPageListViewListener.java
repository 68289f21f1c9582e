/*
 * Keeps a shared row list in step with pages from a PaginationListView. A first page replaces the
 * rows, and later pages are appended. Errors and network failures are reported only on a first
 * page.
 */
package cn.com.do1.idouzi.util;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.util.Tips;

import java.util.List;
import java.util.Map;

public abstract class CommonPageListViewListener extends PageListListener {

	protected List<Map<String, Object>> mList;
	protected BaseAdapter mBaseAdapter;
	protected PaginationListView mListView;

	public CommonPageListViewListener(PaginationListView listView,List<Map<String, Object>> list, BaseAdapter baseAdapter) {
		this.mListView = listView;
		this.mList = list;
		this.mBaseAdapter = baseAdapter;
	}
	
	@Override
	public void success(AdapterView<?> listView, List<Map<String, Object>> data,boolean isAdd) {
			// isAdd false means a new first page: old rows are dropped and the adapter is set on
			// the list again. True appends the next page.
			if(!isAdd){
				mList.clear();
				// With a null adapter, whatever adapter the list already has stays.
				if (null != mBaseAdapter) {
					((AbsListView)listView).setAdapter(mBaseAdapter);
				}
			}   
			mList.addAll(data);
		
	}

	/**
	 * 接口调用出错的时候会调用此方法
	 */
	public void error(AdapterView<?> parent, String code, String desc,boolean isAdd) {
		// A failed later page leaves the rows already shown in place. Only a first page shows desc
		// as the empty text.
		if (!isAdd) {
			mList.clear();
			mListView.setEmptyTip(desc);
		}
		
	}
	
	@Override
	public void requestFailure(AdapterView<?> parentView, String data,boolean isAdd) {
		String msg = "网络错误，请重试！";//请求网络错误显示
		// Network failures on later pages stay silent.
		if (!isAdd) {
			Tips.baseAlert(mListView.getListViewContext(), "错误", msg);
		}
	}

	
}
