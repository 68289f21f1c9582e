/*
 * Hashes text with MD5 and returns the digest as 32 lowercase hex digits, two per byte.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5 {

	/**
	 * @return 文本的MD5十六进制串
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns a negative byte such as -1 into 255, so it prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
