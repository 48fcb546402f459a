package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 安防设备信息（声光报警、人体探测等），security/list 的一项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecuDevInfo {

	private String devId;
	private String devName;
	private String hostId;
	private String hostName;
	// 0 关（撤防） 1 开（布防）
	private String status;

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

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
