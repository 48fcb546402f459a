package com.welnomex.HomeInfo;

/**
 * 安防推送消息 (security/message/list 的一项).
 */
public class SecuMsgInfo {

	// 消息id
	private String id;
	// 所属用户id
	private String userId;
	// 报警设备id
	private String devId;
	// 消息内容
	private String message;
	// 时间
	private String createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
