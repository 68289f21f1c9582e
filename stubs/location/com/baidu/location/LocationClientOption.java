// 替身：外部定位SDK的替身（stand-in for the outside location SDK），只含本应用调用的成员。
package com.baidu.location;

/**
 * 定位参数
 */
public class LocationClientOption {
	boolean openGps;
	/** 两次定位的间隔（毫秒），0表示只定位一次 */
	int scanSpan;
	/** 超时（毫秒），替身读取最后已知位置，不会等待 */
	int timeOut;

	/** 是否先读GPS的位置 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
