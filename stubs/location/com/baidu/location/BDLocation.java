// 替身：外部定位SDK的替身（stand-in for the outside location SDK），只含本应用调用的成员。
package com.baidu.location;

/**
 * 一次定位结果：类型码与经纬度
 */
public class BDLocation {
	/** 定位成功（GPS或网络的最后已知位置） */
	static final int TYPE_FIX = 61;
	/** 没有可用的位置 */
	static final int TYPE_NONE = 62;

	private int locType = TYPE_NONE;
	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** 61：定位成功；62：没有位置 */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
