/*
 * Holds the given string array for WheelView; the count and getItem read it directly.
 */
package com.example.beibeistudent.view;

/**
 * WheelView 的数据：一组字符串。
 */
public class StrericWheelAdapter {
	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	public int getItemsCount() {
		return strContents.length;
	}

	public String getItem(int index) {
		return strContents[index];
	}
}
