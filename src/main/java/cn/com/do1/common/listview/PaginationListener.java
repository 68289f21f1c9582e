/*
 * Callback contract for PaginationListView1: it receives each raw response or failure with a flag
 * that is true for next-page loads, reports the total that controls paging, and handles item taps.
 */
package cn.com.do1.common.listview;

import android.widget.AdapterView;

public interface PaginationListener extends AdapterView.OnItemClickListener {

	/**
	 * 请求数据成功
	 * @param resp
	 */
	void requestSuccess(AdapterView<?> adapterView, String resp, boolean add);
	
	/**
	 * 请求数据成功
	 * @param resp
	 */
	void requestSuccessXML(AdapterView<?> adapterView, String resp, boolean addFlag,int page,int pageCount);

	/**
	 * 请求数据失败
	 * @param resp
	 */
	void requestFailure(AdapterView<?> adapterView, String resp, boolean add);

	/**
	 * 获取数据总量，使用json中的
	 */
	int getTotalPage(AdapterView<?> adapterView, boolean add);
	
}
