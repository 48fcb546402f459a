package com.welnomex.CommunityInfo;

/**
 * 心声评论（服务器返回的 JSON 由 Jackson 映射）
 */
public class LeaveWord {

	private String userName;
	private String content;
	private String createDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
