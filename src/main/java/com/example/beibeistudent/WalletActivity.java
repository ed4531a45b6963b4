/*
 * Shows the wallet: balance and points come straight from the login-time preferences, and coupons
 * come from a FIND_COUPON_BY_USERID request. getMyCoupons runs the request on a worker thread,
 * replaces list with the parsed rows, and sends message 1. mHandler then keeps only the rows
 * carrying key "0" and hands them to CouponsAdapter.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.CouponsAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包：登录时保存的余额和积分，以及优惠券列表(10013)。
 */
public class WalletActivity extends Activity {

	private ListView listView;
	/**
	 * Replaced as a whole by the worker thread; read only in mHandler after message 1.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private String userid, account;

	/**
	 * 0：服务器无应答；1：list 已解析好
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(WalletActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 失败时解析结果只有一行 {flag: msg}，没有优惠券
				List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
				for (Map<String, String> map : list) {
					if (map.containsKey("0")) {
						coupons.add(map);
					}
				}
				listView.setAdapter(new CouponsAdapter(WalletActivity.this, coupons));
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet);
		SharedPreferences preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);
		userid = preferences.getString(CONFIG.USERID, "");
		account = preferences.getString(CONFIG.ACCOUNT, "");
		TextView moneyTextView = (TextView) findViewById(R.id.wallet_money);
		// Both values default to "0" when nothing was stored at login; this screen never refreshes
		// them from the server.
		moneyTextView.setText("余额：" + preferences.getString(CONFIG.BALANCE, "0") + "元    积分："
				+ preferences.getString(CONFIG.POINTS, "0"));
		listView = (ListView) findViewById(R.id.coupons_listview);
		ImageView back = (ImageView) findViewById(R.id.iv_wallet_leftarrow);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getMyCoupons();
	}

	/**
	 * 取第一页优惠券（最多 50 张）
	 */
	private void getMyCoupons() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					// Paging starts at row 0 with a page size of 50, and no further pages are
					// requested.
					jsonObject.put("pageStartRow", "0");
					jsonObject.put("pageSize", "50");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(WalletActivity.this), TransCode.FIND_COUPON_BY_USERID, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// getMyCoupons returns one map per coupon, or a single flag row when the
						// query failed.
						list = parseJsonUtils.getMyCoupons(response);
						msg.what = 1;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
