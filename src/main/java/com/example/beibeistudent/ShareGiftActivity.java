/*
 * Loads the share text and picture on a worker thread and hands them to the main thread through
 * mHandler. The worker sends what 1 when there is no answer or an IOException, and what 2 after
 * the answer has been parsed into map. In map, key "0" marks success and comes with description,
 * url and picture, while "-1" carries the server's error text. The share button reads the same map
 * and refuses to share until key "0" is present.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随心赚钱（分享有礼）：10066 取分享内容，显示说明和图片；"分享给好友" 把说明和链接交给手机的分享面板。
 */
public class ShareGiftActivity extends Activity {
	private SharedPreferences preferences;
	private TextView contentText;
	private ImageView pictureImage;
	/**
	 * Set on the worker thread before the message is sent, and read on the main thread only after
	 * it arrives or by the share button.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_gift);
		preferences = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE);

		contentText = (TextView) findViewById(R.id.share_gift_code);
		pictureImage = (ImageView) findViewById(R.id.image);
		findViewById(R.id.share_gift_back).setOnClickListener(onClickListener);
		findViewById(R.id.share_gift_to_other).setOnClickListener(onClickListener);
		getShareContent();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_gift_back:
				finish();
				break;
			case R.id.share_gift_to_other://交给系统的分享面板
				// Covers both "request not finished yet" and "server answered with an error".
				if (map == null || !map.containsKey("0")) {
					Toast.makeText(ShareGiftActivity.this, "正在获取分享内容，请稍等", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The shared text is the description, one space, then the link.
				intent.putExtra(Intent.EXTRA_TEXT, map.get("description") + " " + map.get("url"));
				// The chooser asks which app to share with instead of using a remembered default.
				startActivity(Intent.createChooser(intent, "分享到"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取分享内容
	 */
	private void getShareContent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					// An empty userid is sent if none was stored.
					object.put("userid", preferences.getString(CONFIG.USERID, ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				try {
					// Wraps device IMEI, the SHARE transaction code, "1", the stored account and
					// the JSON body into one request string for sendPost.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(ShareGiftActivity.this), TransCode.SHARE, "1",
							preferences.getString(CONFIG.ACCOUNT, ""), object.toString());
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						map = parseJsonUtils.getShareContent(new MsgUnit(result).getOutputDataNode().getText());
						msg.what = 2;
					}
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 1;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(ShareGiftActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			} else if (map.containsKey("0")) {
				contentText.setText(map.get("description"));
				// The picture field is a path that is appended to the server base address kept
				// under CONFIG.URL.
				ImageLoader.getInstance().displayImage(preferences.getString(CONFIG.URL, "") + map.get("picture"), pictureImage);
			} else {
				Toast.makeText(ShareGiftActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
