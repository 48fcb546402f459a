package com.welnomex.HomeInfo;

import java.util.List;

/**
 * 插座设备信息，jack/list 的一项
 */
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

}
