/*
 * Loads and lists the current user's orders with status "1". onCreate reads user id, account and
 * location from the "localusers" preferences, then a background thread wraps them as JSON in a
 * request with code ORDER_LIST_BY_STATUS, posts it, and parses the reply's output node into a list
 * of maps. The thread hands back to mHandler: message 0 shows a server toast, and message 2 binds
 * the parsed list to the ListView.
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
import android.widget.Toast;

import com.example.beibeistudent.adapter.CourseingAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyCourseActivity extends Activity {

	private ImageView backImageView;
	private ListView listView;
	private List<Map<String, String>> list;
	private CourseingAdapter adapter;
	private SharedPreferences preferences;
	private String userid, account, latitude, longitude, location;
	/**
	 * Fixed at row 0 and 20 rows, so only the first page is ever requested.
	 */
	private int pageStartRow = 0;
	private int pageSize = 20;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and may touch views; case 2 reads the list the worker thread replaced.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(RecentlyCourseActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				adapter = new CourseingAdapter(RecentlyCourseActivity.this,
						list);
				listView.setAdapter(adapter);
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
		setContentView(R.layout.activity_recentlycourse);
		list = new ArrayList<Map<String, String>>();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		// Missing preferences become empty strings and are sent as they are.
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		location = preferences.getString("location", "");
		backImageView = (ImageView) findViewById(R.id.recentcourse_back);
		listView = (ListView) findViewById(R.id.recentcourse_listview);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getMyCourseing();

	}

	private void getMyCourseing() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", RecentlyCourseActivity.this.userid);
			
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					// Paging values travel as strings, "0" and "20" here.
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("status", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If a put throws, the JSON is still sent with whatever fields were added before
				// it.
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(RecentlyCourseActivity.this),
							TransCode.ORDER_LIST_BY_STATUS, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {

						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// list is replaced on the worker thread before message 2 is posted, so the
						// handler binds the new list.
						list = parseJsonUtils.getAllOrder(response);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure gives the same toast as an empty reply.
					mHandler.sendEmptyMessage(0);
				}

			}

		}).start();

	}
}
