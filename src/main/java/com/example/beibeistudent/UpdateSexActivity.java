/*
 * Lets the user pick a preferred teacher sex from three fixed rows. The row whose text equals the
 * "sex" extra gets its tick mark, and tapping any row returns that row's text under "sex" with
 * result code 2 and closes the screen.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 选择教师性别：男、女、男女不限，当前的一项打勾（extra sex）；点一项以结果码 2 带回 extra sex。
 */
public class UpdateSexActivity extends Activity {
	/**
	 * Index i pairs with the i-th row and tick mark, so this order must match the items and signs
	 * arrays.
	 */
	private static final String[] SEXES = { "男", "女", "男女不限" };
	private static final int RES_CODE_SEX = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_personmsg_setsex);
		findViewById(R.id.updatesexback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the extra is absent or matches no entry, no row is ticked.
		String sex = getIntent().getStringExtra("sex");
		int[] items = { R.id.updatesex_item1, R.id.updatesex_item2, R.id.updatesex_item3 };
		int[] signs = { R.id.updatesex_item1_sign, R.id.updatesex_item2_sign, R.id.updatesex_item3_sign };
		for (int i = 0; i < items.length; i++) {
			final String value = SEXES[i];
			// 当前选中的打勾
			findViewById(signs[i]).setVisibility(value.equals(sex) ? View.VISIBLE : View.INVISIBLE);
			findViewById(items[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RES_CODE_SEX, new Intent().putExtra("sex", value));
					finish();
				}
			});
		}
	}
}
