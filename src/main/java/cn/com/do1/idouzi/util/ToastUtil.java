/*
 * Shows a message as a long-duration toast in the given context.
 */
package cn.com.do1.idouzi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具
 */
public class ToastUtil {

	public static void showLongMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
