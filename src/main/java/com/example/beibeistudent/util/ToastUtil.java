/*
 * Static helpers that show a short Toast from a string resource id, a plain string, or a search
 * error code appended to a fixed failure message.
 */
package com.example.beibeistudent.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 简单的 Toast 提示。
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/** 搜索出错，提示错误码 */
	public static void showerror(Context context, int rcode) {
		Toast.makeText(context, "搜索失败，错误码：" + rcode, Toast.LENGTH_SHORT).show();
	}
}
