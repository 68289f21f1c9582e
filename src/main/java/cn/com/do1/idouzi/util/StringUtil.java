/*
 * Treats null and the zero-length string as empty, but not whitespace.
 */
package cn.com.do1.idouzi.util;

public class StringUtil {
	
	public static boolean isEmpty(String txt){
		return txt==null ? true : "".equals(txt);
	}
	
}
