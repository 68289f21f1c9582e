/*
 * Wraps a Baidu LocationClient. The constructor registers this object as listener and sets the
 * GPS, scan span and timeout options. Each callback forwards the fix to the IBDLocation given to
 * setResult, so setResult must be called before startLocation or the callbacks dereference null.
 */
package cn.com.do1.idouzi.activity.amusement.tools;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil implements BDLocationListener {
	LocationClient mLocationClient = null;
	private IBDLocation result = null;

	public LocationUtil(Context ower) {
		mLocationClient = new LocationClient(ower); // 声明LocationClient类
		mLocationClient.registerLocationListener(this); // 注册监听函数
		setLocationOption();
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Only location types 61, 65 and 161 go to logMsg with mode 1. Any other type calls
			// logError, and a null location is ignored.
			if (61 == location.getLocType()

			|| 65 == location.getLocType()

			|| 161 == location.getLocType()) {
				getResult().logMsg(location, 1);
			} else {
				getResult().logError();
			}

		}
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		if (poiLocation != null) {
			if (61 == poiLocation.getLocType()

			|| 65 == poiLocation.getLocType()

			|| 161 == poiLocation.getLocType()) {
				// POI results pass the same type check but report mode 2.
				getResult().logMsg(poiLocation, 2);
			} else {
				getResult().logError();
			}

		}
	}

	public IBDLocation getResult() {
		return result;
	}

	public void setResult(IBDLocation result) {
		this.result = result;
	}

	/**
	 * 对百度定位参数的设置
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(900); // 设置发起定位请求的时间间隔
		option.setTimeOut(5000);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 对百度定位回调进行处理的接口
	 * 
	 */
	public interface IBDLocation {
		void logMsg(BDLocation location, Integer locationMode);

		void logError();
	};
}
