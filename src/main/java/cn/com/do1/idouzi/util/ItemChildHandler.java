package cn.com.do1.idouzi.util;

import android.view.View;

import java.util.Map;

/**
 * 列表页子页面绑定数据和事件处理
 */
public interface ItemChildHandler {
	
	/**
	 * 对子元素进行添加事件
	 *
	 * @param view
	 *            当前列表页子View
	 * @param bean
	 *            封装的单列数据结构
	 */
	void handlerChick(View view, Map<String, Object> bean);

	/**
	 * 对子元素进行属性设置
	 *
	 * @param view
	 *            当前列表显示界面View
	 * @param bean
	 *            封装的单列数据结构
	 */
	void handlerView(View view, Map<String, Object> bean);
}
