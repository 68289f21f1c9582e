/*
 * Creates, configures and shows an indeterminate progress dialog with a title and message in one
 * call, and returns it so the caller can dismiss it.
 */
package cn.com.do1.idouzi.activity.amusement.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义进度框
 */
public class ProgressDialogE extends ProgressDialog {

	public ProgressDialogE(Context context) {
		super(context);
	}

	public static ProgressDialog show(Context context, String title, String msg) {
		ProgressDialogE dialog = new ProgressDialogE(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.show();
		return dialog;
	}
}
