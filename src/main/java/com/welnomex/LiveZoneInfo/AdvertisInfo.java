/*
 * Pairs an advert's image address (url) with the link to open when the advert is tapped.
 */
package com.welnomex.LiveZoneInfo;

/**
 * 广告：图片地址与点击后打开的链接
 */
public class AdvertisInfo {
	private String url;
	private String link;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
