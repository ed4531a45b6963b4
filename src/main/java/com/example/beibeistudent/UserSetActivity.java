/*
 * Shows the logged-in user's profile. onCreate reads userid and account from preferences and calls
 * getUserInfo, which posts a USER_DETAIL request on a worker thread. The parsed answer goes into
 * the map field, and a message tells mHandler whether to fill the four text views or show a toast.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息：从服务器(10019)取得用户的姓名、手机、性别、生日并显示。
 */
public class UserSetActivity extends Activity {

	private TextView nameTextView, telTextView, sexTextView, birthTextView;
	private String userid, account;
	/**
	 * Starts empty and is replaced as a whole by the worker thread before message 1 is sent.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * 0：服务器无应答；1：map 已解析好
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(UserSetActivity.this, "服务器好像不给力，请稍等",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Key "0" marks success; otherwise the server's error text is under "-1".
				if (map.containsKey("0")) {
					nameTextView.setText(map.get("username"));
					telTextView.setText(map.get("phone"));
					// 性别：1男 2女，其他原样显示
					String sex = map.get("sex");
					// Example: "1" shows 男, "2" shows 女, and "3" is shown as "3".
					sexTextView.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex);
					birthTextView.setText(map.get("birthday"));
				} else {
					Toast.makeText(UserSetActivity.this, map.get("-1"),
							Toast.LENGTH_SHORT).show();
				}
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
		setContentView(R.layout.activity_user_set);
		SharedPreferences preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);
		// An empty string is sent when no user is stored.
		userid = preferences.getString(CONFIG.USERID, "");
		account = preferences.getString(CONFIG.ACCOUNT, "");
		nameTextView = (TextView) findViewById(R.id.user_infomation_usernametext);
		telTextView = (TextView) findViewById(R.id.usertel);
		sexTextView = (TextView) findViewById(R.id.user_infomation_sextext);
		birthTextView = (TextView) findViewById(R.id.user_infomation_brithtext);
		ImageView back = (ImageView) findViewById(R.id.user_set_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getUserInfo();
	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(UserSetActivity.this), TransCode.USER_DETAIL, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// DetailUser turns the answer into one map with the status key and the
						// profile fields.
						map = parseJsonUtils.DetailUser(response);
						msg.what = 1;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					// On an IOException no message is sent, so the views stay empty and no toast
					// appears.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
