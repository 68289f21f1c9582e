/*
 * Hides the soft keyboard for whichever view has focus in an activity; hideKeyboard makes the same
 * call under another name.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 视图工具
 */
public class ViewUtil {

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void hideKeyboard(Activity activity) {
		hideInputMethod(activity);
	}
}
