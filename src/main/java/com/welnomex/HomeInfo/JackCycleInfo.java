package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 插座的定时周期，jack/list 中 cycles 的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JackCycleInfo {

	private String id;
	// 到点后的动作：0 关 1 开
	private String status;
	// HH:mm
	private String time;
	// 星期，1..7 以逗号分隔，如 1,3,5
	private String week;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
