/*
 * Passes each assertion on to JUnit's Assert only while the static enable flag is true; while it
 * is false, every call returns without checking.
 */
package cn.com.do1.common.util;

import junit.framework.Assert;

public class AssertUtil {
	private static boolean enable = false;
	public static void assertTrue(boolean condition){
		if (enable) {
			Assert.assertTrue(condition);
		}
	}
	
	public static void assertNull(Object object){
		if (enable) {
			Assert.assertNull(object);
		}
	}
	
	public static void assertNotNull(Object object){
		if (enable) {
			Assert.assertNotNull(object);
		}
	}
}
