/*
 * Wires click handlers on an activity's views: one shared listener for several ids, or a handler
 * that finishes the activity when a back view is clicked.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.view.View;

/**
 * 事件绑定辅助类
 */
public class ListenerHelper {

	/**
	 * 给每个id的控件绑定点击事件, 控件不存在时抛出空指针异常
	 */
	public static void bindOnCLickListener(Activity activity, View.OnClickListener listener, int... ids) {
		// With no ids the loop does nothing.
		for (int id : ids) {
			activity.findViewById(id).setOnClickListener(listener);
		}
	}

	/**
	 * 点击该控件时关闭当前页面, 布局中没有该控件时不做处理
	 */
	public static void bindBackListener(final Activity activity, int id) {
		View back = activity.findViewById(id);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
