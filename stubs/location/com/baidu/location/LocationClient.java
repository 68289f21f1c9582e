// 替身：外部定位SDK的替身（stand-in for the outside location SDK），只含本应用调用的成员。
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端：start()后在主线程读取系统LocationManager的最后已知位置（先GPS后网络），
 * 作为BDLocation交给已注册的监听；每隔scanSpan重复一次，直到stop()。
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// 监听里可能已经stop()
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		handler.removeCallbacks(scan);
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation lastKnownLocation() {
		Location fix = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager != null) {
				if (option.openGps) {
					fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (fix == null) {
					fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
		} catch (Exception e) {
			// 没有权限或没有该定位源：当作没有位置
			fix = null;
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TYPE_NONE, 0, 0);
		}
		// Every fix, GPS or network, comes out as 61 here, while the Baidu SDK reports network
		// results with their own code (161).
		return new BDLocation(BDLocation.TYPE_FIX, fix.getLatitude(), fix.getLongitude());
	}
}
