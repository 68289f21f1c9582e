/*
 * A PaginationListView set up with an empty-state layout and a paging footer. Both show their text
 * in the view with id message.
 */
package cn.com.do1.idouzi.util;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.idouzi.R;

import java.util.Map;

public class CommonListView extends PaginationListView {

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		/**
		 * 如果没有对应的数据，显示当前的空布局
		 */
		this.addEmptyView(R.layout.common_empty,R.id.message);
		/**
		 * 分页查询；在数据未全部显示完毕上拉之后显示
		 */
		this.addFooterView(R.layout.common_footerview,R.id.message);
	}

	@Override
	protected void request(int requestCode, String method, HttpEngine.Method reqMethod,
			Map<String, String> headProperty, Object... params) {
		// Both branches make the same call, so the request code never changes what is sent.
		if (requestCode == 0) {//创建对应的分页请求并提交执行方法
			super.request(requestCode, method, reqMethod, headProperty, params);
		} else {
			super.request(requestCode, method, reqMethod, headProperty, params);
		}
	}
	@Override
	public void setEncoding(String encode) {
		super.setEncoding(encode);
	}
}
