/*
 * Fetches the stored user's messages on a background thread, starting at row 0 with a page size of
 * 20. On the UI thread it either binds them to item_list_msg through a SimpleAdapter or shows a
 * toast. The only request is the one made from onCreate, so no rows beyond that first page are
 * ever loaded.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：10077 的消息列表（标题、内容、时间）。
 */
public class MessageActivity extends Activity {
	private ListView listView;
	/**
	 * Kept as a field because the worker thread reads the user id and account from it.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);

		listView = (ListView) findViewById(R.id.msg_listview);
		findViewById(R.id.activity_msg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GetAllMessage();
	}

	/**
	 * 获取消息列表
	 */
	private void GetAllMessage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("userid", preferences.getString(CONFIG.USERID, ""));
					// Paging values are sent as strings, and the request always asks for the first
					// 20 rows.
					object.put("pageStartRow", "0");
					object.put("pageSize", "20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// null means no list was obtained, either from an empty reply or an IOException,
				// and it selects the generic toast below.
				List<Map<String, String>> messages = null;
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MessageActivity.this), "10077", "1",
							preferences.getString(CONFIG.ACCOUNT, ""), object.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (!TextUtils.isEmpty(result)) {
						messages = parseJsonUtils.getMyMessageHistory(new MsgUnit(result).getOutputDataNode().getText());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Copied into a final local so the UI runnable can capture it.
				final List<Map<String, String>> list = messages;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list == null) {
							Toast.makeText(MessageActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
						} else if (list.size() > 0 && list.get(0).containsKey("-1")) {
							Toast.makeText(MessageActivity.this, list.get(0).get("-1"), Toast.LENGTH_SHORT).show();
						} else {
							// SimpleAdapter binds each key in the from array to the view at the
							// same index in the to array, so the two arrays must stay the same
							// length and order.
							listView.setAdapter(new SimpleAdapter(MessageActivity.this, list, R.layout.item_list_msg,
									new String[] { "title", "content", "createTime" },
									new int[] { R.id.msg_title, R.id.tv_msg, R.id.msg_time }));
						}
					}
				});
			}
		}).start();
	}
}
