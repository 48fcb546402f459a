/*
 * Carries one switch device bound by Jackson with unknown keys ignored; status and way stay
 * strings exactly as the JSON supplies them.
 */
package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 开关（灯）设备信息，switch/list 的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SwitchInfo {

	/**
	 * No field has a default, so each stays null until Jackson or a setter fills it.
	 */
	private String devId;
	private String devName;
	// 0 关 1 开
	private String status;
	// 开关的路数
	private String way;
	private String remark;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
