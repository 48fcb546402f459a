/*
 * STAND-IN for the Baidu location SDK (com.baidu.location): one position, made from an Android Location
 * (or a failure with no position). Address, description and POIs come from Baidu's servers: none here.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	public static final int TypeServerError = 4;
	public static final int TypeNetWorkException = 5;
	public static final int TypeCriteriaException = 6;

	private final Location location;
	private final int locType;

	BDLocation(Location location) {
		this.location = location;
		this.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation
				: TypeNetWorkLocation;
	}

	/** A failure of the given type, with no position. */
	BDLocation(int locType) {
		this.location = new Location("none");
		this.location.setTime(System.currentTimeMillis());
		this.locType = locType;
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	public float getSpeed() {
		return location.getSpeed();
	}

	public float getDirection() {
		return location.getBearing();
	}

	public int getSatelliteNumber() {
		return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}

	public String getAddrStr() {
		return null;
	}

	public int getOperators() {
		return 0;
	}

	public String getLocationDescribe() {
		return null;
	}

	public List<Poi> getPoiList() {
		return null;
	}
}
