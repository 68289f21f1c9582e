/*
 * Keeps a shared row list in step with pages from a PaginationListView1, using a
 * SimpleAdapterAdvance. A first page clears the rows and sets the adapter again. Later pages are
 * appended. Error text and network alerts appear only on a first page.
 */
package cn.com.do1.idouzi.util;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.com.do1.common.listview.PaginationListView1;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.common.util.Tips;

import java.util.List;
import java.util.Map;

// Reads PageListListener1's reply: rows in "data" for PaginationListView1's tid cursor, and "left_count".
public abstract class CommonPageListViewListener1 extends PageListListener1 {

	protected List<Map<String, Object>> mList;
	protected PaginationListView1 mListView;
	protected SimpleAdapterAdvance mSimpleAdapterAdvance;

	public CommonPageListViewListener1(PaginationListView1 paginationListView1,List<Map<String, Object>> list, SimpleAdapterAdvance simpleAdapterAdvance) {
		this.mListView = paginationListView1;
		this.mList = list;
		this.mSimpleAdapterAdvance = simpleAdapterAdvance;
	}
	
	@Override
	public void success(AdapterView<?> parentView, List<Map<String, Object>> data,boolean isAdd) {
		
		// Logs the size of each received page.
		Log.e("list.size", data.size()+"");
		
		// Unlike CommonPageListViewListener, the adapter is set with no null check.
		if (!isAdd) {
			mList.clear();
			((AbsListView)parentView).setAdapter(mSimpleAdapterAdvance);//第一次默认数据填充到Listview中
		}
			mList.addAll(data);
	}

	/**
	 * 接口调用出错的时候会调用此方法
	 */
	public void error(AdapterView<?> parentView, String code, String desc,boolean isAdd) {
		// Errors on later pages keep the current rows.
		if (!isAdd) {
			mList.clear();
			mListView.setEmptyTip(desc);
		}
		
	}
	
	@Override
	public void requestFailure(AdapterView<?> parentView, String data,boolean isAdd) {
		String msg = "网络错误，请重试！";//请求网络错误显示
		// Failures while loading more pages show no alert.
		if (!isAdd) {
			Tips.baseAlert(mListView.getListViewContext(), "错误", msg);
		}
	}

	
}
