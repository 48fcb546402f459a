package com.welnomex.CommunityInfo;

/**
 * 小区公告（服务器返回的 JSON 由 Jackson 映射）
 */
public class NoticeBean {

	private String theme;
	private String details;
	private String createTime;

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
