/*
 * Accepts a mobile number only if it is not null and the whole string matches the pattern: a 13,
 * 15 or 18 prefix, then eight digits.
 */
package cn.com.do1.idouzi.common;

import java.util.regex.Pattern;

/**
 * 通用校验工具
 */
public class Tools {

	/**
	 * 手机号码验证
	 */
	public static boolean validMoble(String mobile) {
		return mobile != null && Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$").matcher(mobile).matches();
	}
}
