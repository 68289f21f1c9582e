/*
 * A PaginationListView1 with the paging footer layout, and no empty-state view of its own.
 */
package cn.com.do1.idouzi.util;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.common.listview.PaginationListView1;
import cn.com.do1.idouzi.R;

import java.util.Map;

public class CommonListView1 extends PaginationListView1{

	public CommonListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addFooterView(R.layout.common_footerview,R.id.message);//分页查询；在数据未全部显示完毕上拉之后显示
	}

	@Override
	protected void request(int requestCode, String method, HttpEngine.Method reqMethod,Map<String, String> headProperty, Object... params) {
		// Both branches make the same call, so every request code is handled the same way.
		if (requestCode == 0) {
			super.request(requestCode, method, reqMethod, headProperty, params);
		} else {
			super.request(requestCode, method, reqMethod, headProperty, params);
		}
	}
}
