/*
 * Lists school names fetched from the server and returns the one the user taps. onCreate reads the
 * stored account, binds an empty ArrayAdapter and calls getSchools. getSchools posts the request
 * and parses the reply on a background thread, then fills the adapter on the UI thread. A tap sets
 * result code 1 with the name in extra "school" and finishes.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.entity.School;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 选择教师学校：列出 10067 给的学校，点一所以结果码 1 带回 extra school。
 */
public class ChooseSchool extends Activity {
	/**
	 * The value 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so a caller must compare
	 * resultCode against 1.
	 */
	private static final int RES_CODE_SCHOOL = 1;
	/**
	 * Holds only the names. The School objects are dropped once their names have been copied in.
	 */
	private ArrayAdapter<String> adapter;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooseschool);
		SharedPreferences preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		// This is null when no account is stored, and it is passed into the request unchanged.
		account = preferences.getString("account", null);
		findViewById(R.id.chooseschool_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.chooseschool_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item at this position is the name string added in getSchools, so the extra
				// carries the school name and not an id.
				setResult(RES_CODE_SCHOOL, new Intent().putExtra("school", adapter.getItem(position)));
				finish();
			}
		});
		getSchools();
	}

	/** 获取学校列表 */
	private void getSchools() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The JSON body is an empty object. The device IMEI and the account travel in
					// the envelope that RequestData builds.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(ChooseSchool.this), TransCode.ALL_SCHOOL, "1",
							account, "{}");
					String result = CustomerHttpClient.sendPost(param);
					// This code runs on the worker thread, so even the failure toast has to be
					// posted through runOnUiThread.
					if (TextUtils.isEmpty(result)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChooseSchool.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// Parsing runs off the UI thread. The result is final so the UI runnable can
					// capture it.
					final Map<String, List<School>> map = parseJsonUtils
							.getSchoolName(new MsgUnit(result).getOutputDataNode().getText());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Key "0" marks success in the parsed map. Without it nothing is added
							// and the list stays empty.
							if (!map.containsKey("0")) {
								Toast.makeText(ChooseSchool.this, "获取学校失败", Toast.LENGTH_SHORT).show();
								return;
							}
							for (School school : map.get("0")) {
								adapter.add(school.getSchoolName());
							}
						}
					});
				} catch (IOException e) {
					// An I/O failure is only logged, with no toast, and the list stays empty.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
