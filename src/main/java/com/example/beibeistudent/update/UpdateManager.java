/*
 * Checks the server for a newer app version. MaincheckUpdate sends the installed versionCode and
 * saved account as a check-update request, then decodes the reply envelope. If the reply's flag is
 * "0" and its versionCode is higher, it posts a dialog to the main looper. The network call runs
 * on the calling thread; only the dialog moves to the main thread.
 */
package com.example.beibeistudent.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;

import org.json.JSONObject;

/**
 * 版本更新：向服务器查询最新版本，比已安装的新时弹框提示，确定后打开下载地址。
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 检查更新（在子线程调用）；服务器没有回应时什么也不做 */
	public void MaincheckUpdate() {
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// When nothing is saved under "localusers", account is null and is passed to the
			// request builder unchanged.
			String account = mContext.getSharedPreferences("localusers", Context.MODE_PRIVATE).getString("account", null);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("versionCode", versionCode + "");
			String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(mContext), TransCode.CHECK_UPDATE, "1", account, jsonObject.toString());
			String result = CustomerHttpClient.sendPost(param);
			if (TextUtils.isEmpty(result)) {
				return;
			}
			JSONObject obj = new JSONObject(new MsgUnit(result).getOutputDataNode().getText());
			if (!"0".equals(obj.getJSONObject("result").getString("flag"))) {
				return;
			}
			JSONObject data = obj.getJSONObject("data");
			// optInt gives 0 when versionCode is absent or not numeric, so such a reply offers no
			// update. Only a strictly higher code does: installed 5 and reply 6 show the dialog,
			// while reply 5 does not.
			if (data.optInt("versionCode") > versionCode) {
				showUpdateDialog(data.optString("versionName"), data.optString("description"), data.getString("url"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在主线程弹出更新提示框
	private void showUpdateDialog(final String versionName, final String description, final String url) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The post may run after the activity has started finishing, and showing a dialog
				// on it then is skipped.
				if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
					return;
				}
				new AlertDialog.Builder(mContext)
						.setTitle("发现新版本 " + versionName)
						.setMessage(description)
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			}
		});
	}
}
