/*
 * Shows the title passed in extra "title". Its WebView loads the server base URL stored at login
 * joined directly with extra "pictureUrl", and the back button closes the screen.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.beibeistudent.util.CONFIG;

/**
 * 要闻详情：显示首页轮播图点开的那条要闻的标题和图片（extras title、pictureUrl，flag 8）。
 */
public class FunctionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_function);

		TextView title = (TextView) findViewById(R.id.activity_function_title);
		title.setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.activity_function_web);
		// 图片在服务器文件地址 url 下
		String url = getSharedPreferences(CONFIG.LOCAL_USERS, MODE_PRIVATE).getString(CONFIG.URL, "");
		// This is plain string concatenation with no separator added, so either the stored base or
		// the pictureUrl must supply the slash between them.
		webView.loadUrl(url + getIntent().getStringExtra("pictureUrl"));
		findViewById(R.id.activity_function_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
