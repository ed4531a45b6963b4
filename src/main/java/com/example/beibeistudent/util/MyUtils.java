/*
 * Static helpers that share no state. They provide a device id for request headers, dialog key
 * handling, bitmap download and circular cropping, and an ImageLoader wrapper that reports each
 * load to an OnDisplayImageListener as success or failure.
 */
package com.example.beibeistudent.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 常用工具：设备号、对话框按键监听、网络图片下载、圆形头像、图片显示。
 */
public class MyUtils {

	/**
	 * 设备号（IMEI）。拿不到时（无电话功能、无权限）用 ANDROID_ID，再不行用固定的 "000000000000000"。
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (RuntimeException e) {
			// 没有权限或没有电话功能
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The device id and ANDROID_ID can both be null or empty; the fixed fallback means callers
		// always get non-empty text.
		return TextUtils.isEmpty(id) ? "000000000000000" : id;
	}

	/** 对话框屏蔽搜索键，其余按键照常处理 */
	public static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true marks the key as handled, so the dialog swallows the search key.
			// Returning false lets every other key, back included, take its normal path.
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	};

	/** 下载网络图片（在子线程调用），失败返回 null */
	public static Bitmap getInternetPicture(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Non-200 replies return null before decoding, and decodeStream also returns null for
			// data it cannot decode.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把图片裁成圆形（取中间的正方形） */
	public static Bitmap toRoundBitmap(Context context, Bitmap bitmap) {
		// The circle uses the shorter side, and the source square is cut from the centre: a
		// 200x100 bitmap gives size 100, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask. SRC_IN then keeps bitmap pixels only inside it, so
		// the corners stay transparent, and the anti-aliased paint smooths the edge.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 用 ImageLoader 显示网络图片，结果通过 listener 告知 */
	public static void displayImage(String url, ImageView imageView, final OnDisplayImageListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {// 地址为空时也会走到这里
					listener.onFailed(imageUri, (ImageView) view, "empty uri");
				} else {
					listener.onFinished(imageUri, (ImageView) view, loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The failure type's name is passed as the message, for example IO_ERROR or
				// DECODING_ERROR.
				listener.onFailed(imageUri, (ImageView) view, failReason.getType().toString());
			}
		});
	}
}
