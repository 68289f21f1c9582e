/*
 * Decides whether the server's version is newer than the installed one. If it is and an update URL
 * is given, a dialog asks the user, and OK starts UpdateService with the URL as the "url" extra;
 * otherwise a long toast says the app is current.
 */
package cn.com.do1.idouzi.activity.setting.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.com.do1.common.util.VersionUtil;

public class AutoUpdateUtil {
	/**
	 * 检测更新
	 * 
	 * @param maxVersion
	 *            最大版本
	 */
	public synchronized static void update(String maxVersion, final Context context, final String updateurl, String content) {
		// The versions are compared part by part as numbers, so 1.10 is newer than 1.9.
		String[] max = maxVersion.split("\\."), now = VersionUtil.getAppVersionName(context).split("\\.");
		int newer = 0;
		// Missing parts count as "0" and the loop stops at the first part that differs: for 2.0.1
		// against 2.0, "1" meets "0" and the result is positive.
		for (int i = 0; newer == 0 && i < Math.max(max.length, now.length); i++) {
			String a = i < max.length ? max[i] : "0", b = i < now.length ? now[i] : "0";
			newer = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
		}
		// A newer version with a null or empty URL shows nothing at all.
		if (newer > 0) {
			// 自动提示升级
			if (!"".equals(updateurl)&&updateurl!=null) { // 升级的提示
				AlertDialog alert = new AlertDialog.Builder(context)
						.setTitle(maxVersion + "版本更新")
						.setMessage("更新内容"+content+"\n是否更新？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("url", updateurl);
								intent.setClass(context, UpdateService.class);
								context.startService(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alert.show();
			}
		} else {
			// 已经是最新版本
			Toast.makeText(context, "已经是最新版本，无需更新", Toast.LENGTH_LONG).show();
		}
	}
}
