/*
 * Checks the login flag on the app's Constants application object and, when the user is not logged
 * in, stores the caller's request code in a shared static field and shows a confirm dialog.
 * Confirming opens LoginActivity for a result with that stored code. Cancelling on the user center
 * goes to HomeActivity. The one-argument check reuses whatever code the last call stored.
 */
package cn.com.do1.idouzi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;
import cn.com.do1.idouzi.common.Constants;

/**
 * 登录服务工具类
 */
public class LoginUtil {
	/**响应码*/
	private static int requestCode;
	
	/**检查是否已登录，未登录时弹出登录提示
	 * @param activity 调用来源
	 * @param code 响应CODE
	 * @return 是否已登录
	 */
	public static boolean checkLogin(final Activity activity, final int code){
		// The Application must be a Constants instance, or this cast throws ClassCastException.
		Constants constants = (Constants)activity.getApplication();
		if(!constants.isLogin()){
			// Stored before the dialog shows because the confirm listener reads this static field
			// later, when the user taps; any later call overwrites it.
			requestCode = code;
			createDialog(activity).show();
		}
		return constants.isLogin();
	}
	/**检查是否已登录，未登录时弹出登录提示
	 * @param activity 调用来源
	 * @return 是否已登录
	 */
	public static boolean checkLogin(final Activity activity){
		// Reuses the code from the latest two-argument call, 0 if none has been made yet.
		return checkLogin(activity, requestCode);
	}
	
	/**打开的登陆界面
	 * @param activity 调用来源
	 * @return
	 */
	public static Dialog createDialog(final Activity activity){
		return new AlertDialog.Builder(activity)
        .setTitle("温馨提示")
        .setMessage("您尚未登录，是否要进行登录？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	dialog.dismiss();
            	Intent intent = new Intent(activity, LoginActivity.class);
            	intent.setAction(Intent.ACTION_PICK);
            	// The login result returns to this activity's onActivityResult with the stored
            	// code.
            	activity.startActivityForResult(intent, requestCode);
            }  
       })
       .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int whichButton) {  
            	dialog.dismiss();
            	// Only the user center redirects on cancel; other callers stay where they are.
            	if(activity instanceof UserCenterActivity){
            		Intent intent = new Intent(activity, HomeActivity.class);
            		activity.startActivity(intent);
            	}
            }
        }).create();
	}
}
