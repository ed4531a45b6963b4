/*
 * One static list of activities shared process-wide, with no synchronization; an entry stays
 * referenced until it is removed.
 */
package com.example.beibeistudent.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的 Activity 列表（退出程序时逐个关闭）。
 */
public class CloseActivityClass {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
