/*
 * Shows the user's saved addresses and lets them add new ones. onCreate reads the userid and
 * account, binds an adapter over the field list and loads the list with getMyAddress on a
 * background thread. "Add" opens PoiSearchResultActivity, and onActivityResult hands its result to
 * saveAddress. saveAddress posts the place and, on success, calls getMyAddress again to refresh.
 * Tapping a row returns its fields only when the screen was opened with flag 1, and does nothing
 * otherwise.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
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
 * 我的上课地址：列出用户的地址（10025），点一条把它带回下单界面（flag 1，结果码 111）；
 * “新增地址”打开地点搜索（PoiSearchResultActivity，结果码 123），选中的地点用 10023 保存后重新加载列表。
 */
public class MyAdressActivity extends Activity {
	/**
	 * This and RES_CODE_POI share the value 123 but play different roles. This one tags our
	 * request, and RES_CODE_POI is the result code the search screen must set.
	 */
	private static final int REQ_CODE_POI = 123;
	private static final int RES_CODE_POI = 123;
	private static final int RES_CODE_ADDRESS = 111;
	private ListView listView;
	/**
	 * The adapter reads this list directly. It is changed only inside runOnUiThread, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private String userid, account;
	/**
	 * This is 0 when the extra is missing, which disables picking a row.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myadress);
		flag = getIntent().getIntExtra("flag", 0);
		SharedPreferences preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);

		ImageView backImageView = (ImageView) findViewById(R.id.myaddress_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView addTextView = (TextView) findViewById(R.id.myaddress_add_address);
		addTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MyAdressActivity.this, PoiSearchResultActivity.class), REQ_CODE_POI);
			}
		});
		listView = (ListView) findViewById(R.id.myaddress_listview);
		// Each row shows only the "text" key, which getMyAddress composes from two other fields.
		adapter = new SimpleAdapter(this, list, R.layout.item_list_address_,
				new String[] { "text" }, new int[] { R.id.address_items_text });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag != 1) {
					return;
				}
				// 带回下单界面读取的各项（经纬度：field1 纬度，回复里的 filed2 经度）
				Map<String, String> map = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("filed3", map.get("filed3"));
				intent.putExtra("address", map.get("address"));
				intent.putExtra("field1", map.get("field1"));
				intent.putExtra("field2", map.get("filed2"));
				intent.putExtra("provice", map.get("provice"));
				intent.putExtra("city", map.get("city"));
				intent.putExtra("district", map.get("district"));
				// The result code is 111, not RESULT_OK, so the caller must check for this value.
				setResult(RES_CODE_ADDRESS, intent);
				finish();
			}
		});
		getMyAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search returns a null intent and RESULT_CANCELED, so nothing is saved in
		// that case.
		if (requestCode == REQ_CODE_POI && resultCode == RES_CODE_POI && data != null) {
			saveAddress(data);
		}
	}

	/** 获取地址列表 */
	private void getMyAddress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// A JSONException from this put skips the request entirely, because the catch
					// sits at the end of the whole try block.
					jsonObject.put("userid", userid);
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MyAdressActivity.this), TransCode.ADDRESS_LIST, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						// The toast helper posts to the UI thread, since this code runs on the
						// worker.
						toast("服务器好像不给力，请稍等");
						return;
					}
					final List<Map<String, String>> addresses = parseJsonUtils
							.getMyAddress(new MsgUnit(result).getOutputDataNode().getText());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing the list first makes a reload after a save replace the rows
							// instead of appending to them.
							list.clear();
							for (Map<String, String> map : addresses) {
								if (!map.containsKey("id")) {
									// 失败时只有一条 {flag: msg}
									Toast.makeText(MyAdressActivity.this, map.values().iterator().next(), Toast.LENGTH_SHORT).show();
									continue;
								}
								// For example, filed3 "A" and address "B" give "A  B", joined with
								// two spaces.
								map.put("text", map.get("filed3") + "  " + map.get("address"));
								list.add(map);
							}
							// This is called once, after all rows are in, so the ListView redraws
							// a single time.
							adapter.notifyDataSetChanged();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 保存地点搜索选中的地点（10023），成功后重新加载列表 */
	private void saveAddress(Intent data) {
		// The JSON is built on the UI thread before the worker starts. It is final so the worker
		// can capture it.
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("filed3", data.getStringExtra("title"));
			jsonObject.put("address", data.getStringExtra("address"));
			// The search screen's latitude1 and longitude1 become field1 and field2, sent as
			// decimal strings. A missing extra becomes "0.0".
			jsonObject.put("field1", String.valueOf(data.getDoubleExtra("latitude1", 0)));
			jsonObject.put("field2", String.valueOf(data.getDoubleExtra("longitude1", 0)));
			jsonObject.put("provice", data.getStringExtra("provice"));
			jsonObject.put("city", data.getStringExtra("city"));
			jsonObject.put("district", data.getStringExtra("district"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MyAdressActivity.this), TransCode.CREATE_ADDRESS, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						toast("服务器好像不给力，请稍等");
						return;
					}
					// The reply is parsed with parseJsonUtils.Register into a map holding "0" with
					// success text or "-1" with error text.
					Map<String, String> map = parseJsonUtils.Register(new MsgUnit(result).getOutputDataNode().getText());
					if (map.containsKey("0")) {
						toast(map.get("0"));
						// getMyAddress starts its own thread, and its list update is still posted
						// to the UI thread.
						getMyAddress();
					} else {
						toast(map.get("-1"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Lets worker threads show a toast. The text parameter is final so the posted runnable can
	 * capture it.
	 */
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyAdressActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
