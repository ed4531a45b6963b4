/*
 * Plain data holder for one saved place: text fields id, provice, city, district, title and
 * snippet, plus latitude and longitude as doubles, each with a getter and a setter.
 */
package com.example.beibeistudent.entity;

/**
 * 本地保存的一个地点（地点搜索的历史记录）。
 */
public class LocalPoitem {
	/**
	 * LocalDB.saveAddressHistory uses this as the row key: it deletes any row with the same id
	 * before inserting, so items with equal ids leave only the last one saved.
	 */
	private String id;
	private String provice;
	private String city;
	private String district;
	private String title;
	private double latitude;
	private double longitude;
	private String snippet;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
