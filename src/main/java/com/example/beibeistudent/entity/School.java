/*
 * Holds a school's place, properties and name; only the name can be read back, while the other two
 * have setters alone.
 */
package com.example.beibeistudent.entity;

/**
 * 学校：所在地、性质、名称（10067 的一行）。
 */
public class School {
	private String place;
	private String properties;
	private String schoolName;

	public void setPlace(String place) {
		this.place = place;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
