/*
 * Holds one blood pressure reading, meaning systolic and diastolic pressure plus heart rate, with
 * its id and creation date, all as strings bound by Jackson, which skips any other keys.
 */
package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 血压测量记录
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TonometerRecordInfo {
	private String id;
	private String createDate;
	/**
	 * Pressures and heart rate are neither validated nor parsed here; code that compares or charts
	 * them must convert the text and handle null.
	 */
	private String systolicPressure;
	private String diastolicPressure;
	private String heartRate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSystolicPressure() {
		return systolicPressure;
	}

	public void setSystolicPressure(String systolicPressure) {
		this.systolicPressure = systolicPressure;
	}

	public String getDiastolicPressure() {
		return diastolicPressure;
	}

	public void setDiastolicPressure(String diastolicPressure) {
		this.diastolicPressure = diastolicPressure;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}
}
