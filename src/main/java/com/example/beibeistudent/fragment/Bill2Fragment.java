/*
 * Lists orders from the FINISHED_ORDER_LIST transaction code with pull-to-refresh and load-more,
 * twenty rows per page. A fetch builds a JSON request on a new thread, sends it through
 * CustomerHttpClient and parses the reply. The page is then posted to mHandler, so listItems, the
 * adapter's data, is changed only on the handler's thread. pageStartRow links the steps: onRefresh
 * sets it to 0, onLoadMore adds pageSize, and each fetch copies it before sending.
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

public class Bill2Fragment extends Fragment implements XListView.IXListViewListener {
	private XListView xListView;
	private BillAdapter adapter;
	/**
	 * Latest page received from the server; an empty one after load-more triggers the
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
	 * Adapter data that pages are appended to; its size must match the offset of the page being
	 * added.
	 */
	private List<Map<String, String>> listItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bill2, container, false);
		list = new ArrayList<Map<String, String>>();
		listItems = new ArrayList<Map<String, String>>();
		xListView = (XListView) v.findViewById(R.id.bill_listview2);
		adapter = new BillAdapter(getActivity(), listItems);
		xListView.setAdapter(adapter);
		// Values come from the localusers preferences, with "" where a key is absent.
		preferences = getActivity().getSharedPreferences("localusers",
				Activity.MODE_PRIVATE);
		longitude = preferences.getString("longitude", "");
		latitude = preferences.getString("latitude", "");
		location = preferences.getString("location", "");
		account = preferences.getString("account", "");
		userid = preferences.getString("userid", "");
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 查看点击Item的订单详情

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one because the tapped position runs one ahead of listItems; position
				// 1 reads listItems.get(0).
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

		// Each resume starts again from the first page.
		onRefresh();

	}

	@Override
	public void onRefresh() {

		// Clearing rows and resetting the offset together lets the first page pass the size check
		// in getMyBill.
		pageStartRow = 0;
		if (null != listItems) {
			listItems.clear();
			adapter.notifyDataSetChanged();
		}

		getMyBill();
		// The spinner stops after 2000 ms, even if the reply has not arrived.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

		// Steps the offset by one page, for example from 20 to 40.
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
					// The envelope carries the IMEI, FINISHED_ORDER_LIST, "1", the account and the
					// JSON built above.
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(getActivity()), TransCode.FINISHED_ORDER_LIST, "1",
							account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						// The JSON sits as text in the envelope's output-data node and is parsed
						// into one map per order.
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						final List<Map<String, String>> page = parseJsonUtils.getAllOrder(response);
						list = page;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// A page for offset 40 is added only when exactly 40 rows are
								// shown; after a refresh to 0 it is dropped.
								if (listItems.size() == start) {
									listItems.addAll(page);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}

				} catch (IOException e) {
					e.printStackTrace();
					// An IOException reaches the user as the same server toast as an empty reply.
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	/**
	 * Handles only what 0, which shows the server-busy toast on the fragment's thread.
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
