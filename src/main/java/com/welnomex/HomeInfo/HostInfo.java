package com.welnomex.HomeInfo;

/**
 * 主机信息 (host/list 的一项).
 */
public class HostInfo {

	// 主机id
	private String hostId;
	// 主机名称
	private String hostName;
	// 是否在线 "1" 在线, "0" 离线
	private String isLive;
	// 主机类型
	private String type;
	// 所属用户id
	private String userId;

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

	public String getIsLive() {
		return isLive;
	}

	public void setIsLive(String isLive) {
		this.isLive = isLive;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
