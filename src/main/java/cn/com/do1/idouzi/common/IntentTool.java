/*
 * Starts system pickers for a result: a content chooser limited to image types, and a pick from
 * the contacts list. The chosen item comes back to the activity's onActivityResult under the given
 * request code.
 */
package cn.com.do1.idouzi.common;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

/**
 * 系统页面跳转工具
 */
public class IntentTool {

	/**
	 * 打开系统图片选择
	 */
	public static void toLocalImg(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开系统联系人选择
	 */
	public static void toAddressBook(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
	}
}
