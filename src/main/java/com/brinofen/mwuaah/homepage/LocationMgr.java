package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinofen.mwuaah.util.CommFunc;

/**
 * 发微博时取当前位置：取到时发 okWhat，定位不可用或超时发 failWhat。
 */
public class LocationMgr implements LocationListener {

	private static final String LOGTAG = "LocationMgr";
	/** 等待定位结果的最长时间（毫秒） */
	private static final long TIMEOUT = 30 * 1000;

	private final LocationManager manager;
	private final Handler handler;
	private final int okWhat;
	private final int failWhat;
	private Location location = null;
	private boolean waiting = false;

	private final Runnable timeout = new Runnable() {
		public void run() {
			if (waiting) {
				onOffGPS();
				handler.sendEmptyMessage(failWhat);
			}
		}
	};

	public LocationMgr(Context context, Handler h, int okWhat, int failWhat) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.handler = h;
		this.okWhat = okWhat;
		this.failWhat = failWhat;
	}

	/**
	 * 以精确定位（GPS）开始定位
	 */
	public void setCriteriaGps() {
		onOffGPS();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = manager == null ? null : manager.getBestProvider(criteria, true);
		// passive 只转发别处的定位结果，自己不会定位
		if (provider == null || LocationManager.PASSIVE_PROVIDER.equals(provider)
				|| !manager.isProviderEnabled(provider)) {
			handler.sendEmptyMessage(failWhat);
			return;
		}
		try {
			waiting = true;
			manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			handler.postDelayed(timeout, TIMEOUT);
		} catch (RuntimeException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "setCriteriaGps:" + e.getMessage());
			waiting = false;
			handler.sendEmptyMessage(failWhat);
		}
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * 停止定位
	 */
	public void onOffGPS() {
		waiting = false;
		handler.removeCallbacks(timeout);
		if (manager != null) {
			manager.removeUpdates(this);
		}
	}

	public void onLocationChanged(Location loc) {
		if (waiting && loc != null) {
			location = loc;
			onOffGPS();
			handler.sendEmptyMessage(okWhat);
		}
	}

	public void onProviderDisabled(String provider) {
		if (waiting) {
			onOffGPS();
			handler.sendEmptyMessage(failWhat);
		}
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
