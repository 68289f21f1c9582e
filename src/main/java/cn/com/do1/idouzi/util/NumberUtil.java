package cn.com.do1.idouzi.util;

/**
 * 类型检查工具
 *   包括：
 *  类型检查，
 *  对象类型转换 , 
 *  默认值设定
 *
 */
public class NumberUtil {

	// 对象值为空返回默认值
	/**返回当对象为空的时候默认为0
	 * @param iObj
	 * @return
	 */
	public static int getIntValue(Integer iObj) {
		return getIntValue(iObj, 0);
	}

	/**判断对象是否位空情况处理默认值
	 * @param iObj
	 * @param iValue 替换处理默认值
	 * @return
	 */
	public static int getIntValue(Integer iObj, int iValue) {
		// A null value yields the default; otherwise the Integer is unboxed.
		return iObj != null ? iObj : iValue;
	}

	/**返回当对象为空的时候默认为0
	 * @param dObj
	 * @return
	 */
	public static double getDoubleValue(Double dObj) {
		return getDoubleValue(dObj, 0);
	}

	
	/**判断对象是否位空情况处理默认值
	 * @param dObj
	 * @param dValue 替换处理默认值
	 * @return
	 */
	public static double getDoubleValue(Double dObj, double dValue) {
		return dObj != null ? dObj : dValue;
	}

	/**
	 * 用指定的转换方法将String类型转换为int类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @return int
	 */
	public static int string2Int(String str) {
		return string2Int(str, 0);
	}

	/**
	 * 用指定的转换方法将String类型转换为int类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @param iDefault 替换默认数值
	 * @return int
	 */
	public static int string2Int(String str, int iDefault) {
		// Null, empty, non-numeric or out-of-range input makes parseInt throw, so the default is
		// returned, for example "abc" gives 0 and "3000000000" gives the default.
		try {
			iDefault = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return iDefault;
	}

	/**
	 * 用指定的转换方法将String类型转换为long类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @return long
	 */
	public static long string2Long(String str) {
		return string2Long(str, 0);
	}

	/**
	 * 用指定的转换方法将String类型转换为long类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @param lDefault 替换默认数值
	 * @return long
	 */
	public static long string2Long(String str, long lDefault) {
		// Null or unparsable text leaves lDefault unchanged.
		try {
			lDefault = Long.parseLong(str);
		} catch (Exception e) {

		}
		return lDefault;
	}

	/**
	 * 用指定的转换方法将String类型转换为double类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @return double
	 */
	public static double string2Double(String str) {
		return string2Double(str, 0);
	}

	/**
	 * 用指定的转换方法将String类型转换为double类型
	 * 
	 * @param str
	 *            需要转换的字符串
	 * @param dDefault 替换默认数值
	 * @return double
	 */
	public static double string2Double(String str, double dDefault) {
		try {
			// Double.parseDouble accepts forms like "1e3" and "NaN"; null or bad text keeps dDefault.
			dDefault = Double.parseDouble(str);
		} catch (Exception e) {

		}
		return dDefault;
	}

}
