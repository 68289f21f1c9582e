/*
 * Copies bitmap drawables and collects .jpg paths from a folder tree. findFile returns the shared
 * static list itself. The next call clears and refills the same list that an earlier caller holds.
 */
package cn.com.do1.idouzi.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageUtil {
	
	private static List<Map<String, Object>> lsmap=new ArrayList<Map<String,Object>>();
	/**
	 * Drawable克隆
	 * @param drawable
	 * @return
	 */
	public static Drawable clone(Drawable drawable){
		// Works only for a BitmapDrawable; any other type throws ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		Bitmap t = Bitmap.createBitmap(bitmapDrawable.getBitmap());
		return new BitmapDrawable(t);
	}
	/**
	 * 获取指定文件夹下的JPG图片路径
	 * @param fpath
	 * @return
	 */
	public static List<Map<String, Object>> findFile(String fpath) {
		lsmap.clear();
		collectFile(fpath);
		return lsmap;
	}

	// 递归收集JPG路径，不清空已收集的结果
	private static void collectFile(String fpath) {
		File f = new File(fpath);
		// listFiles returns null for a path that is not a readable folder, and then nothing is
		// added.
		File[] fs = f.listFiles();
		if(fs!=null){
			for (int i = 0; i < fs.length; i++) {
				if (fs[i].isDirectory()) {
					collectFile(fs[i].getAbsolutePath());
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					String fname = fs[i].getAbsolutePath();
					
					// The extension check ignores case, so "B.JPG" matches and "a.jpeg" does not.
					// Each match is stored under the key "fname".
					if(fname.contains(".")&&fname.substring(fname.lastIndexOf("."),fname.length()).equalsIgnoreCase(".jpg")){
						map.put("fname", fname);
						lsmap.add(map);
					}
				}
			}
		}
	}
}
