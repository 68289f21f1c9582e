/*
 * Reads the app's versionName from the package manager, and returns an empty string if the app's
 * own package is not found.
 */
package cn.com.do1.common.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 版本工具
 */
public class VersionUtil {

	/**
	 * @return 清单文件中的versionName
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
