package cn.com.do1.idouzi.activity.amusement.tools;

import cn.com.do1.idouzi.common.DebugTool;

/**
 * 地理位置相关计算使用方法
 */
public class LBSUtil {

	/**
	 * 地球半径
	 */
	private static final double EARTH_RADIUS = 6378245;

	/**
	 * 坐标换算成弧度
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 计算两个坐标之间的距离（米），出错时返回0
	 */
	public static int GetDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		int s = 0;
		try {
			double a, b, R, d;
			R = EARTH_RADIUS;
			// Haversine: a is the latitude difference, b the longitude difference, and the
			// cosines take the latitudes.
			a = rad(latitude1) - rad(latitude2);
			b = rad(longitude1) - rad(longitude2);
			d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
					+ Math.cos(rad(latitude1)) * Math.cos(rad(latitude2))
					* Math.pow(Math.sin(b / 2), 2)))
					* R;
			// The integer division cuts the distance to whole metres toward zero, so 1234.56
			// gives 1234.
			d = Math.round(d * 10000) / 10000;
			s = (int) d;
		} catch (Exception e) {
			DebugTool.d(e.getMessage());
		}
		return s;
	}

}
