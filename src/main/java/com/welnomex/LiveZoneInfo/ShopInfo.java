/*
 * Plain holder for one merchant: identity, address and phone, image address, and counts of praise
 * and followers, all kept as strings with no Jackson annotations.
 */
package com.welnomex.LiveZoneInfo;

/**
 * 商家信息（商家列表接口 shop/list 的 shopMsgs 每一项）
 */
public class ShopInfo {

	private String id;
	private String name;
	private String address;
	private String tel;
	private String image;
	/**
	 * praiseNum and attentionNum are counts held as text, so sorting or incrementing them needs
	 * parsing first, and null means the value was never set.
	 */
	private String praiseNum;
	private String attentionNum;
	/** yyyy-MM-dd HH:mm:ss */
	private String createTime;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getAttentionNum() {
		return attentionNum;
	}

	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
