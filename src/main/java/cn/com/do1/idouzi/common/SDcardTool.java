package cn.com.do1.idouzi.common;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDcardTool {

	/**
	 * 判断SDCARD是否可用.
	 * @return true SDCARD可用// false SDCARD不可用
	 */
	public static boolean isAvailable() {
		// Only MEDIA_MOUNTED counts as available; read-only or unmounted states return false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 获得指定文件目录
	 * @param projectName 项目名称
	 * @param fileName 文件名称
	 * @return 指定文件目录
	 */
	public static File getFileDir( String projectName,String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + projectName
				+ File.separator + fileName);
		// mkdirs also creates missing parents, and fileName itself becomes a directory. Its result
		// is not checked.
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		DebugTool.e(file.toString());
		return file;
	}
	/**
	 * 获取系统时间作文件名
	 * @return String 文件名
	 */
	private static String getFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is prefix + yyyyMMdd_HHmmss + suffix, so two calls within the same second give
		// the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}
	/**
	 * 获取固定格式文件名
	 * @param prefix 前缀
	 * @param suffix 后缀
	 * @return 文件名
	 */
	public static String getFileName(String prefix,String suffix){
		return prefix+getFileName()+suffix;
	}
}
