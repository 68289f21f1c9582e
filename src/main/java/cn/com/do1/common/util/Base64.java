/*
 * Encodes bytes as Base64 text on a single line, with no line breaks.
 */
package cn.com.do1.common.util;

/**
 * Base64编码
 */
public class Base64 {

	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
