/*
 * STAND-IN for the Baidu location SDK's client (com.baidu.location), which can't be had. It hands on to
 * Android's LocationManager: start() asks it for positions (GPS or network, as the option says) and gives
 * each one, and then the latest again every scan span, to the registered listeners on the main thread;
 * stop() ends that. Where no provider can be used the listeners get one TypeCriteriaException.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private Location latest;

	private final LocationListener relay = new LocationListener() {
		public void onLocationChanged(Location location) {
			latest = location;
			handler.removeCallbacks(again);
			deliver(new BDLocation(location));
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable again = new Runnable() {
		public void run() {
			if (started && latest != null) {
				deliver(new BDLocation(latest));
			}
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, relay, Looper.getMainLooper());
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				relay.onLocationChanged(last);
			}
		} catch (RuntimeException e) { // no such provider, or no permission
			deliver(new BDLocation(BDLocation.TypeCriteriaException));
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(again);
		manager.removeUpdates(relay);
	}

	private void deliver(final BDLocation location) {
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
				if (option.scanSpan >= 1000 && latest != null) {
					handler.postDelayed(again, option.scanSpan);
				}
			}
		});
	}
}
