// Stands in for AMap's LocationManagerProxy: asks Android's LocationManager for fixes and hands them on as AMapLocation.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// Here "lbs" goes to Android's network provider, or GPS when that is absent, whereas AMap
		// serves "lbs" from its own network positioning.
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		if (!manager.getAllProviders().contains(p)) {
			p = LocationManager.GPS_PROVIDER;
		}
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String name, int status, Bundle extras) {
				listener.onStatusChanged(name, status, extras);
			}

			@Override
			public void onProviderEnabled(String name) {
				listener.onProviderEnabled(name);
			}

			@Override
			public void onProviderDisabled(String name) {
				listener.onProviderDisabled(name);
			}
		};
		removeUpdates(listener);
		try {
			manager.requestLocationUpdates(p, minTime, minDistance, forward);
			listeners.put(listener, forward);
			final Location last = manager.getLastKnownLocation(p);
			if (last != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listeners.containsValue(forward)) {
							forward.onLocationChanged(last);
						}
					}
				});
			}
		} catch (SecurityException | IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
		}
		listeners.clear();
	}
}
