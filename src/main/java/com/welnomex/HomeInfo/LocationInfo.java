package com.welnomex.HomeInfo;

/**
 * 地区信息（省、市、区、街道、小区），由 location/list 与 focus/location/list 返回
 */
public class LocationInfo {

	private String locationId;
	private String locationName;

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
