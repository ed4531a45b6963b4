/*
 * Sets a new password for the phone number passed as the "phone" extra, after the user types it
 * twice. The confirm button checks that both fields are filled and equal, replaces pwd with its
 * MD5Builder.getMD5 digest, shows pd and calls ResetPwd. ResetPwd posts the account, digest and
 * stored location on a worker thread, stores the parsed reply in map and signals mHandler with
 * code 5 for failure or 6 for a reply. On code 6, a "0" key means success: location is written
 * back to preferences and the login screen is brought forward; otherwise the "-1" message is
 * shown.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MD5Builder;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDetailActivity extends Activity {
	private ImageView backImage;
	private Button ensureButton;
	
	private EditText pwdEdit;
	private EditText pwdEdit1;
	/**
	 * After a successful check this holds the hash rather than the typed text, and the worker
	 * thread reads it from here.
	 */
	private String pwd;
	private String pwd1;
	
	/**
	 * Created only in the confirm handler just before ResetPwd runs, which is why codes 5 and 6
	 * can dismiss it.
	 */
	private ProgressDialog pd;
	private AlertDialog dialog;
	
	private SharedPreferences preferences;//用于记录当前用户位置信息
	private SharedPreferences.Editor editor;//存储用户位置信息
	
	private String longitude;// 经度
	private String latitude;// 纬度
	private String location;// 省市
	
	/**
	 * Filled by parseJsonUtils.Register on the worker thread; its "0" or "-1" key carries the
	 * server's message for the handler to show.
	 */
	private Map<String, String> map;
	
	/**
	 * Used both as the account field inside the JSON and as the account argument of the request
	 * wrapper.
	 */
	private String tel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finddetailpwd);

		tel = getIntent().getStringExtra("phone");
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		
		init();
	}
	
	
	
	private void init() {
		backImage = (ImageView) findViewById(R.id.finddetailpwd_back);
		pwdEdit = (EditText) findViewById(R.id.finddetailpwd_newpwd);
		pwdEdit1 = (EditText) findViewById(R.id.finddetailpwd_newpwd1);
		ensureButton = (Button) findViewById(R.id.finddetailpwd_ensure);
		
		MyClickListener myClickListener = new MyClickListener();
		backImage.setOnClickListener(myClickListener);
		ensureButton.setOnClickListener(myClickListener);
	}
	
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.finddetailpwd_back:
				Back();
				break;
			case R.id.finddetailpwd_ensure:
				pwd = pwdEdit.getText().toString();
				pwd1 = pwdEdit1.getText().toString();
				//确定
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(FindDetailActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(pwd1)) {
					Toast.makeText(FindDetailActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
				}
				else if (pwd.equals(pwd1)) {
					try {
						// Hashing happens before the dialog and request, so an
						// UnsupportedEncodingException leaves no dialog showing and sends nothing.
						pwd = MD5Builder.getMD5(pwd);
						
						pd = new ProgressDialog(FindDetailActivity.this);
						pd.setMessage("正在提交信息…");
						pd.setCancelable(false);
						pd.show();
						
						ResetPwd();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				//两次输入的密码不一致
				else {
					Toast.makeText(FindDetailActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	
	//返回到登陆界面
	public void Back(){
		dialog = new AlertDialog.Builder(FindDetailActivity.this).create();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be closed by touching outside it; key presses go to
		// MyUtils.keylistener.
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		// The dialog's content, size and gravity are set on its window after show() has been
		// called.
		window.setContentView(R.layout.dialog_alipayaccount);
		
		TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
		tv_title.setText("确认返回到登陆界面并重新开始?");
		
		TextView tv_content = (TextView) window.findViewById(R.id.dialog_content);
		// Only the title line is used, so the content text view is hidden.
		tv_content.setVisibility(View.GONE);

		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
	//重置密码提交
	private void ResetPwd(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", tel);
					jsonObject.put("password", pwd);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					// Unlike the logged-in screens, this request passes "2" and the phone number
					// to the wrapper together with TransCode.SET_RESET_PASSWORD.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(FindDetailActivity.this), TransCode.SET_RESET_PASSWORD, "2", tel, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message message = new Message();
					if (TextUtils.isEmpty(result)) {
						message.what = 5;
						mHandler.sendMessage(message);
					}
					else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();//获取报文体
						String response = element.getText();//解析报文体
						map = parseJsonUtils.Register(response);	
						message.what = 6;
						mHandler.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// I/O failures share code 5 with an empty reply so pd is always dismissed.
					mHandler.sendEmptyMessage(5);
				}
			}
		}).start();
		
	}
	
	Handler	mHandler = new Handler(){
	

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(FindDetailActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				pd.dismiss();
				Toast.makeText(FindDetailActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				pd.dismiss();
				// A "0" key marks success and its value is the message shown; any other reply
				// shows the value under "-1".
				if (map.containsKey("0")) {
					preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
					editor = preferences.edit();
					// Only the location fields are written back, so the stored position is kept
					// for the login screen.
					editor.putString("latitude", latitude);
					editor.putString("longitude", longitude);
					editor.putString("location", location);
					editor.commit();
					Toast.makeText(FindDetailActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing login screen in the task and
					// removes the screens above it, and finish() also closes this one.
					startActivity(new Intent(FindDetailActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
				else {
					Toast.makeText(FindDetailActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
		
	};
}
