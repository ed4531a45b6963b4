/*
 * Shows a pull-to-refresh, load-more list of orders fetched with the UNFINISH_ORDER_LIST
 * transaction code, twenty rows per page. Each fetch runs on a new thread that posts a JSON
 * request wrapped by RequestData through CustomerHttpClient. It then hands the parsed page to
 * mHandler, so listItems, which backs the adapter, changes only on the handler's thread.
 * pageStartRow is the shared offset: onRefresh resets it, onLoadMore advances it, and each fetch
 * reads it once at start.
 */
package com.example.beibeistudent.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.beibeistudent.OrderDetailActivity;
import com.example.beibeistudent.R;
import com.example.beibeistudent.adapter.BillAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill1Fragment extends Fragment implements XListView.IXListViewListener {
	private XListView xListView;
	private BillAdapter adapter;
	/**
	 * Set to the most recent page the server returned; onLoadMore checks its size to decide on the
	 * no-more-orders toast.
	 */
	private List<Map<String, String>> list;
	private SharedPreferences preferences;
	private int pageStartRow = 0;
	private int pageSize = 20;
	private String longitude;
	private String latitude;
	private String account;
	private String userid;
	private String location;
	/**
	 * Backs the adapter and grows page by page, so its size is the offset the next page must start
	 * at.
	 */
	private List<Map<String, String>> listItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bill, container, false);
		list = new ArrayList<Map<String, String>>();
		listItems = new ArrayList<Map<String, String>>();
		xListView = (XListView) v.findViewById(R.id.bill_listview);
		adapter = new BillAdapter(getActivity(), listItems);
		xListView.setAdapter(adapter);
		// Read once per view; a missing key gives "", and requests then go out with empty fields.
		preferences = getActivity().getSharedPreferences("localusers",
				Activity.MODE_PRIVATE);
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		account = preferences.getString("account", "");
		userid = preferences.getString("userid", "");
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//查看点击Item的订单详情

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are one ahead of listItems: tapping position 1 opens listItems.get(0).
				position = position - 1;
				Map<String , String> map = listItems.get(position);
				startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra("orderid", map
						.get("orderid")));
				
			}
		});

		return v;
	}

	public void onResume() {
		super.onResume();

		// Each return to the screen reloads from the first page.
		onRefresh();

	}

	@Override
	public void onRefresh() {
		
		// Resetting to 0 while clearing listItems keeps the size-equals-offset check true for the
		// first page.
		pageStartRow = 0;
		if (null != listItems) {
			listItems.clear();
			adapter.notifyDataSetChanged();
		}
		
		getMyBill();
		// Stops the spinner after a fixed 2000 ms whether or not the request has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				
				
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		
		// Moves one page on: 0, then 20, then 40 with pageSize 20.
		pageStartRow += pageSize;
		
		getMyBill();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (list.size() == 0 && isAdded()) {

					Toast.makeText(getActivity(), "没有更多订单", Toast.LENGTH_SHORT)
							.show();

				}
				onLoad();
				
				
			}
		}, 2000);
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getLastUpdateTime());
	}

	private String getLastUpdateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());// 获取当前时间
		return sdf.format(currentDate);
	}

	private void getMyBill() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The offset this request asks for; its page is added only where it belongs.
				final int start = pageStartRow;
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("pageStartRow", "" + start);
					jsonObject.put("pageSize", "" + pageSize);
					jsonObject.put("location", location);
					jsonObject.put("type", "1");
					jsonObject.put("userid", userid);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// Wraps the JSON with the device IMEI, the transaction code, "1" and the
					// account into the request string that sendPost sends.
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(getActivity()), TransCode.UNFINISH_ORDER_LIST, "1",
							account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// The reply is an envelope whose output-data node text is JSON, turned
						// into one map per order.
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						final List<Map<String, String>> page = parseJsonUtils.getAllOrder(response);
						list = page;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Appends only if the rows shown equal the requested offset: a
								// page for offset 20 lands after 20 rows, but is dropped if a
								// refresh has since cleared the list to 0.
								if (listItems.size() == start) {
									listItems.addAll(page);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}

				} catch (IOException e) {
					e.printStackTrace();
					// A network failure shows the same toast as an empty reply.
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	/**
	 * Runs on the thread that built the fragment, so the toasts and list changes posted here touch
	 * views from that thread; only what 0 is handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the user has left finds no screen to tell.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
