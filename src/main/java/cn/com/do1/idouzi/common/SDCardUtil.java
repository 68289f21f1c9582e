/*
 * Builds the path of the Camera folder inside DCIM on external storage, without checking that it
 * exists.
 */
package cn.com.do1.idouzi.common;

import java.io.File;

import android.os.Environment;

/**
 * SD卡目录工具
 */
public class SDCardUtil {

	/**
	 * @return 手机相册目录
	 */
	public static File getPhotoDir() {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
	}
}
