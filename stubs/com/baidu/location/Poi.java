/*
 * STAND-IN for the Baidu location SDK (com.baidu.location): a point of interest near a position. The
 * stand-in has no POI data, so BDLocation.getPoiList() gives none.
 */
package com.baidu.location;

public class Poi {
	private final String id, name;
	private final double rank;

	public Poi(String id, String name, double rank) {
		this.id = id;
		this.name = name;
		this.rank = rank;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getRank() {
		return rank;
	}
}
