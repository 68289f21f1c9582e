// 替身：外部定位SDK的替身（stand-in for the outside location SDK），只含本应用调用的成员。
package com.baidu.location;

/**
 * 定位结果回调
 */
public interface BDLocationListener {
	/** 收到一次定位结果 */
	public void onReceiveLocation(BDLocation location);

	/** 收到一次兴趣点结果（替身从不调用） */
	public void onReceivePoi(BDLocation poiLocation);
}
