package cn.com.do1.idouzi.util;

public class LBSUtil{
	private static final double EARTH_RADIUS = 6378245.0;// 地球半径
	
	
	/**lbs过滤，获取当前范围大小的区域坐标
	 * @param e 经度
	 * @param n 纬度
	 * @param r 范围大小	
	 * @return
	 */
	public static LBSComper comperLbs(double e,double n,double r){
		LBSComper box = new LBSComper();
		// A degree of longitude spans pi*R*cos(lat)/180 metres, so the box narrows toward the
		// poles; at latitude 60 one degree is about 55.7 km versus about 111.3 km at the equator.
		// At latitude ±90 the cosine is 0 and eLng becomes infinite.
		double metresPerLngDegree = (Math.PI * (EARTH_RADIUS * Math.cos(n * Math.PI / 180D)) / 180D);
		double metresPerLatDegree = (Math.PI * EARTH_RADIUS / 180D);
		// r is taken in metres, so r=1000 at the equator widens longitude by about 0.009 degrees
		// on each side.
		double eLng = r / metresPerLngDegree;
		box.setMaxE(e + eLng);
		box.setMinE(e - eLng);		
		double nLat = r / metresPerLatDegree;
		box.setMaxN(n + nLat);
		box.setMinN(n - nLat);
		return box;
	}
	
	/**
	 *  获取两点间的距离（单位为“M”）
	 * @param e1 第一点经度
	 * @param n1 第一点纬度
	 * @param e2 第二点经度度
	 * @param n2 第二点纬度
	 * @return 两点间距离（单位M）
	 */
	public static  int GetDistance( double e1,double n1, double e2, double n2)
	{
	    // e1, e2 are the longitudes and n1, n2 the latitudes, as in comperLbs.
	    double radLat1 = rad(n1);
	    double radLat2 = rad(n2);
	    double a = radLat1 - radLat2;
	    double b = rad(e1) - rad(e2);
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
	    Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
	    s = s * EARTH_RADIUS;
	    int metres = 0 ;
	    try {
	    	// Math.round already returns a long, and dividing it by 10000 is integer division, so
	    	// the result is whole metres truncated toward zero.
	    	metres = (int) (Math.round(s * 10000) / 10000);
		} catch (Exception e) {}
	    return metres;
	}

	/**
	 *  度转弧度
	 * @param d
	 * @return
	 */
	private static double rad(double d)
	{
	   return d * Math.PI / 180.0;
	}
}
