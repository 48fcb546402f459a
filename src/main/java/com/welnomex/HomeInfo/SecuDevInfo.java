package com.welnomex.HomeInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 安防设备信息（声光报警、人体探测等），security/list 的一项：设备信息加上布防状态
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecuDevInfo extends DevInfo {

	// 0 关（撤防） 1 开（布防）
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
