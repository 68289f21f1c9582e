/*
 * Shows one app-wide progress dialog held in a static field: a plain ProgressDialog for mode 1 and
 * a ProgressDialogE otherwise. dismiss closes only the most recently shown one.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import android.app.ProgressDialog;
import android.content.Context;

import cn.com.do1.idouzi.activity.amusement.widget.ProgressDialogE;

public class ProgressDialogUtil {
	static ProgressDialog progressDialog;

	public static void show(Context context, String title, String message,
			Integer mode) {
		if (1 == mode) {
			progressDialog = ProgressDialog.show(context, title, message);
		} else {
			progressDialog = ProgressDialogE.show(context, title, message);
		}
		progressDialog.show();
	}

	public static void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
