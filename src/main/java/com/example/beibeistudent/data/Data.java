/*
 * Static screen height and width in pixels; both read 0 until assigned.
 */
package com.example.beibeistudent.data;

/**
 * 全局数据：屏幕尺寸（像素），首页启动时记下。
 */
public class Data {
	public static int SCREENHEIGHT;
	public static int SCREENWIDTH;
}
