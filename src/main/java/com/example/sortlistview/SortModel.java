package com.example.sortlistview;

/**
 * 城市列表的一行：名称和拼音首字母（A-Z 或 #）
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
