/*
 * Shows the app name followed by " V" and the installed version name, which it reads from the
 * package manager for this app's own package, and closes when the back image is tapped.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们：显示应用名称和已安装的版本号。
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework refuses
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aboutus);
		TextView versionTextView = (TextView) findViewById(R.id.aboutus_versioncode);
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, versionName keeps its initial value, so the label ends right
			// after " V".
			e.printStackTrace();
		}
		versionTextView.setText(getString(R.string.app_name) + " V" + versionName);
		ImageView back = (ImageView) findViewById(R.id.aboutus_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
