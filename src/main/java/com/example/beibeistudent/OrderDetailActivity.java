/*
 * Shows one order, identified by extra "orderid", and the teachers who applied for it. Each
 * onResume starts two independent background requests through request(): the order details go into
 * map and post message 1, the apply list goes into applyList and posts message 2. On the UI
 * thread, mHandler renders each part separately: showOrder fills the text views and the pay
 * button, and case 2 binds ApplyPeopleAdapter. The replies can arrive in either order.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.ApplyPeopleAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：订单信息(10016)、申请接单的老师(10047)，未支付(状态0或3)的订单可去支付。
 */
public class OrderDetailActivity extends Activity {

	// 状态 -2..8 对应的文字，与订单列表一致
	private static final String[] STATUS = { "预约订单", "待接单", "等待付款", "未开始", "正在进行",
			"超时未支付", "待评价", "已评价", "待评价", "已结束", "已取消" };

	/**
	 * These views are filled only by showOrder.
	 */
	private TextView orderidTextView, statusTextView, subjectTextView, starttimeTextView,
			durationTextView, addressTextView, totalTextView, couponsTextView, payTextView,
			teacherTextView;
	private LinearLayout teacherLayout;
	private TextView gopay;
	private ListView applyListView;
	/**
	 * url is the server base saved at login, passed unchanged to ApplyPeopleAdapter.
	 */
	private String orderid, userid, account, url;
	/**
	 * The worker replaces this map wholesale on each details request. It starts empty, so
	 * showOrder can still run before any reply.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Replaced wholesale by the worker on each apply-list request.
	 */
	private List<Map<String, String>> applyList = new ArrayList<Map<String, String>>();

	/**
	 * 0：服务器无应答；1：订单详情已解析；2：申请老师已解析
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(OrderDetailActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				showOrder();
				break;
			case 2:
				List<Map<String, String>> teachers = new ArrayList<Map<String, String>>();
				// Only entries that hold key "0" are kept, so a failed reply shows an empty list
				// with no toast.
				for (Map<String, String> m : applyList) {
					if (m.containsKey("0")) {
						teachers.add(m);
					}
				}
				// A new adapter is built on every refresh instead of updating the old one.
				applyListView.setAdapter(new ApplyPeopleAdapter(OrderDetailActivity.this,
						teachers, url));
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
		setContentView(R.layout.activity_orderdetail);
		orderid = getIntent().getStringExtra("orderid");
		SharedPreferences preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);
		userid = preferences.getString(CONFIG.USERID, "");
		account = preferences.getString(CONFIG.ACCOUNT, "");
		url = preferences.getString(CONFIG.URL, "");
		orderidTextView = (TextView) findViewById(R.id.orderdetail_orderid);
		statusTextView = (TextView) findViewById(R.id.orderdetail_orderstatus);
		subjectTextView = (TextView) findViewById(R.id.orderdetail_subject);
		starttimeTextView = (TextView) findViewById(R.id.orderdetail_starttime);
		durationTextView = (TextView) findViewById(R.id.orderdetail_yuyueduration);
		addressTextView = (TextView) findViewById(R.id.orderdetail_address);
		totalTextView = (TextView) findViewById(R.id.orderdetail_totalmoney);
		couponsTextView = (TextView) findViewById(R.id.orderdetail_coupons);
		payTextView = (TextView) findViewById(R.id.orderdetail_really_pay);
		teacherLayout = (LinearLayout) findViewById(R.id.orderdetail_teacher_layout);
		teacherTextView = (TextView) findViewById(R.id.orderdetail_teacher_name);
		applyListView = (ListView) findViewById(R.id.applypeople_listview);
		gopay = (TextView) findViewById(R.id.orderdetail_gopay);
		gopay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PayActivity is started without a request for a result. The order is refreshed by
				// onResume when the user comes back.
				startActivity(new Intent(OrderDetailActivity.this, PayActivity.class)
						.putExtra("orderid", orderid));
			}
		});
		ImageView back = (ImageView) findViewById(R.id.orderdetail_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 每次回到本页（如支付后）都重新取订单和申请老师
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The two requests run in parallel, so nothing fixes which message is handled first.
		request(TransCode.ORDER_DETAIL, 1);
		request(TransCode.APPLY_LIST_ORDER, 2);
	}

	private void showOrder() {
		// A map without key "0" shows "order fetch failed" if it is empty, and otherwise shows its
		// first value, the server's text.
		if (!map.containsKey("0")) {
			Toast.makeText(this, map.isEmpty() ? "订单获取失败" : map.values().iterator().next(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		orderidTextView.setText(map.get("orderid"));
		String status = map.get("status");
		try {
			// The text is looked up by status + 2: "-2" gives index 0 and "8" gives index 10. A
			// status that is not a number, or falls outside -2..8, throws here and the raw status
			// is shown instead.
			statusTextView.setText(STATUS[Integer.parseInt(status) + 2]);
		} catch (RuntimeException e) {
			statusTextView.setText(status);
		}
		// Grade and subject are joined with no separator.
		subjectTextView.setText(map.get("grade") + map.get("subject"));
		starttimeTextView.setText(map.get("predictStartTime"));
		durationTextView.setText(map.get("duration") + "小时");
		addressTextView.setText(map.get("location"));
		totalTextView.setText(map.get("totalMoney") + "元");
		couponsTextView.setText(map.get("couponMoney") + "元");
		// A missing or empty payMoney shows the unpaid text instead of an amount.
		payTextView.setText(TextUtils.isEmpty(map.get("payMoney")) ? "未支付" : map.get("payMoney") + "元");
		// Visibility is set in both branches because onResume re-renders the same views after the
		// order changes.
		if (TextUtils.isEmpty(map.get("teacherName"))) {
			teacherLayout.setVisibility(View.GONE);
		} else {
			teacherLayout.setVisibility(View.VISIBLE);
			teacherTextView.setText(map.get("teacherName"));
		}
		// 0未支付、3超时未支付 可以去支付
		gopay.setVisibility("0".equals(status) || "3".equals(status) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 10016 结果放入 map，10047 结果放入 applyList，然后发消息 what
	 */
	private void request(final String code, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("orderid", orderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(OrderDetailActivity.this), code, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// With no reply, the shared fields keep their previous values and only the
					// toast is shown.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// what decides both the parser and the field that gets written, so
						// ORDER_DETAIL must be paired with 1 and APPLY_LIST_ORDER with 2.
						if (what == 1) {
							map = parseJsonUtils.getOrderDetail(response);
						} else {
							applyList = parseJsonUtils.getAllApplyTeacher(response);
						}
						msg.what = what;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
