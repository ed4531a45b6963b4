/*
 * On start, loads the details of the order in extra "orderid" into orderMap. The confirm button
 * sends a balance payment, and its reply goes into payMap. Both go through send(), which runs on a
 * background thread and signals mHandler with what 0 for no reply, or with the caller's what once
 * the reply is parsed. On the UI thread, mHandler closes any progress dialog, then either renders
 * the order or, when payment succeeds, sets RESULT_OK and finishes.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：显示订单（10016：科目、金额），用余额支付（10057）；成功后 RESULT_OK 并关闭。
 */
public class PayActivity extends Activity {
	/**
	 * Kept as a field because worker threads read the user id and account from it.
	 */
	private SharedPreferences preferences;
	private String orderid;
	private TextView orderText, moneyText;
	/**
	 * Each map is written by the worker only for its own what, and read only when a message with
	 * that what arrives.
	 */
	private Map<String, String> orderMap, payMap;
	/**
	 * Created only by the confirm button, so it is still null while the first details load is in
	 * flight.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_way);
		preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);
		orderid = getIntent().getStringExtra("orderid");

		orderText = (TextView) findViewById(R.id.pay_way_orderId);
		moneyText = (TextView) findViewById(R.id.pay_way_totalmoney);
		findViewById(R.id.pay_way_back).setOnClickListener(onClickListener);
		findViewById(R.id.pay_way_ensure).setOnClickListener(onClickListener);
		send(TransCode.ORDER_DETAIL, 1);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_way_back:
				finish();
				break;
			case R.id.pay_way_ensure://余额支付
				// A new dialog is made on each press. It cannot be cancelled, so it stays up until
				// mHandler dismisses it.
				pd = new ProgressDialog(PayActivity.this);
				pd.setMessage("正在支付…");
				pd.setCancelable(false);
				pd.show();
				send(TransCode.PAY_BALANCE, 2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送订单请求：what 1 为订单详情（10016），2 为余额支付（10057）
	 */
	private void send(final String transCode, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("userid", preferences.getString(CONFIG.USERID, ""));
					object.put("orderid", orderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// The default of 0 sends both an empty reply and an IOException into the generic
				// failure branch.
				msg.what = 0;
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(PayActivity.this), transCode, "1",
							preferences.getString(CONFIG.ACCOUNT, ""), object.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (!TextUtils.isEmpty(result)) {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						if (what == 1) {
							orderMap = parseJsonUtils.getOrderDetail(response);
						} else {
							// The payment reply uses the Register parser, which yields "0" with
							// success text or "-1" with error text.
							payMap = parseJsonUtils.Register(response);
						}
						msg.what = what;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A message is sent on every path, so an open payment dialog always gets
				// dismissed.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The null check covers the initial details load, which runs before any dialog has
			// been created.
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(PayActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (orderMap.containsKey("0")) {
					orderText.setText(orderMap.get("subject") + "  订单号：" + orderid);
					// The amount shown comes from "waitPay", not from the order total.
					moneyText.setText(orderMap.get("waitPay") + "元");
				} else {
					Toast.makeText(PayActivity.this, orderMap.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (payMap.containsKey("0")) {
					Toast.makeText(PayActivity.this, payMap.get("0"), Toast.LENGTH_SHORT).show();
					// RESULT_OK reaches only a caller that used startActivityForResult.
					// OrderDetailActivity refreshes through onResume instead.
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure, the server's "-1" text is shown and the screen stays open so the
					// user can try again.
					Toast.makeText(PayActivity.this, payMap.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
