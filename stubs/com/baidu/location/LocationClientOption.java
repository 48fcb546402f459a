/*
 * STAND-IN for the Baidu location SDK (com.baidu.location): the options of a LocationClient. Only the
 * scan span and the GPS switch change what the stand-in does; the rest are kept as set.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean openGps, needAddress, locationNotify, needDescribe, needPoiList, ignoreKillProcess,
			ignoreCacheException, enableSimulateGps;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between two positions handed to the listeners; below 1000: one position only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	/** true: positions from GPS; false: from the network. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIsNeedLocationDescribe(boolean needDescribe) {
		this.needDescribe = needDescribe;
	}

	public void setIsNeedLocationPoiList(boolean needPoiList) {
		this.needPoiList = needPoiList;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
		this.enableSimulateGps = enableSimulateGps;
	}
}
