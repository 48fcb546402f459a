package com.welnomex.HomeInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 插座设备信息，jack/list 的一项：设备信息加上开关状态、用电量和定时周期
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JackInfo extends DevInfo {

	// 0 关 1 开
	private String status;
	// 用电量（度）
	private String electricity;
	// 定时周期
	private List<JackCycleInfo> cycles;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public List<JackCycleInfo> getCycles() {
		return cycles;
	}

	public void setCycles(List<JackCycleInfo> cycles) {
		this.cycles = cycles;
	}
}
