/*
 * Takes a phone number and password, hashes the password with MD5Builder and posts both as JSON
 * from a background thread. The worker stores the parsed reply in the shared field map and signals
 * mHandler with what 1 (no reply or I/O error) or 2 (reply parsed). On the UI thread the handler
 * dismisses the progress dialog. On success it writes the returned user fields and the hashed
 * password to the local-users preferences, then opens MainActivity. The forgot-password button
 * reuses the trimmed account text as the "phone" extra.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面（启动页）：账号和密码（MD5）发给服务器 10003，成功后把用户信息存入 "localusers"，进入首页；
 * "忘记密码" 打开 FindDetailActivity。
 */
public class LoginActivity extends Activity {
	private EditText accountEdit, pwdEdit;
	/**
	 * Both are set on the UI thread before Login starts its thread, and the worker only reads
	 * them.
	 */
	private String account, pwd; //账号、MD5后的密码
	/**
	 * Written by the worker thread, and read by mHandler only after that worker has posted its
	 * message.
	 */
	private Map<String, String> map;
	/**
	 * A new dialog is created for each login attempt. mHandler dismisses it whatever the outcome.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		accountEdit = (EditText) findViewById(R.id.activity_login_account);
		pwdEdit = (EditText) findViewById(R.id.activity_login_pwd);
		findViewById(R.id.activity_login_login).setOnClickListener(onClickListener);
		findViewById(R.id.activity_login_forgetpwd).setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This runs before the switch, so the forgot-password branch checks the same trimmed
			// text that login would send.
			account = accountEdit.getText().toString().trim();
			switch (v.getId()) {
			case R.id.activity_login_login:
				// The password is not trimmed, so leading or trailing spaces become part of the
				// hashed value.
				String password = pwdEdit.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Only the hash is kept in a field. If hashing throws, the method returns
						// before the dialog is created, so no dialog is left on screen.
						pwd = MD5Builder.getMD5(password);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					pd = new ProgressDialog(LoginActivity.this);
					pd.setMessage("正在登录…");
					// The dialog cannot be cancelled, so dismiss in mHandler is the only way it
					// closes.
					pd.setCancelable(false);
					pd.show();
					Login();
				}
				break;
			case R.id.activity_login_forgetpwd://忘记密码
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(LoginActivity.this, "请先输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(LoginActivity.this, FindDetailActivity.class).putExtra("phone", account));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登录请求
	 */
	private void Login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("account", account);
					object.put("password", pwd);
				} catch (JSONException e) {
					// A JSONException is only logged, and the request is still sent with whatever
					// fields were put.
					e.printStackTrace();
				}
				Message msg = new Message();
				try {
					// The account goes into both the envelope and the JSON body.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(LoginActivity.this), TransCode.LOGIN, "1", account, object.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						// Both an empty reply and an IOException end up as what 1, so the user
						// sees the same message for both.
						msg.what = 1;
					} else {
						// map is assigned only on this path, and mHandler reads it only when what
						// is not 1.
						map = parseJsonUtils.Login(new MsgUnit(result).getOutputDataNode().getText());
						msg.what = 2;
					}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 1;
				}
				// A message is sent on every path, which guarantees the dialog gets dismissed.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			} else if (map.containsKey("0")) {
				SharedPreferences.Editor editor = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE).edit();
				editor.putString(CONFIG.USERID, map.get("userid"));
				editor.putString(CONFIG.ACCOUNT, map.get("account"));
				editor.putString(CONFIG.USERNAME, map.get("userName"));
				editor.putString(CONFIG.URL, map.get("url"));
				editor.putString(CONFIG.HEAD_PICTURE, map.get("headPicture"));
				editor.putString(CONFIG.BALANCE, map.get("balance"));
				editor.putString(CONFIG.POINTS, map.get("points"));
				editor.putString(CONFIG.PAYPD, map.get("payPd"));
				editor.putString(CONFIG.CODE, map.get("code"));
				editor.putString(CONFIG.ORDERSTATUS, map.get("orderStatus"));
				editor.putString(CONFIG.ORDERID, map.get("orderId"));
				// The stored password is the MD5 hash, not the text the user typed.
				editor.putString(CONFIG.USERPWD, pwd);
				// commit writes synchronously, so MainActivity can read these values as soon as it
				// starts.
				editor.commit();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			} else if (map.containsKey("-1")) {
				// Key "-1" carries the server's error text, which is shown as is.
				Toast.makeText(LoginActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
			} else {
				// A reply with neither key falls back to the generic server message.
				Toast.makeText(LoginActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
