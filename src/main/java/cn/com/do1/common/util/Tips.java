/*
 * Shows a dialog with a title, a message and a single confirm button that simply closes it.
 */
package cn.com.do1.common.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框工具
 */
public class Tips {

	public static void baseAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
