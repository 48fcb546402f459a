package com.welnomex.HomeInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 插座设备信息，jack/list 的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JackInfo {

	private String id;
	private String devId;
	private String hostId;
	private String devName;
	private String areaId;
	private String areaName;
	private String type;
	private String active;
	private String remark;
	// 0 关 1 开
	private String status;
	// 用电量（度）
	private String electricity;
	// 定时周期
	private List<JackCycleInfo> cycles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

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
