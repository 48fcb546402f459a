/*
 * Plain holder for one product: id, name, detail text and image address, all strings that stay
 * null until set; imageURL is an address to load, not image data.
 */
package com.welnomex.LiveZoneInfo;

/**
 * 商品信息（商家的商品列表接口 goods/list 每一项）
 */
public class GoodsInfo {

	private String id;
	private String name;
	private String detail;
	private String imageURL;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
