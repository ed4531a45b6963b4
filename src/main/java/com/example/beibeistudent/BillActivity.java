/*
 * Hosts two order lists in a ViewPager, Bill1Fragment on page 0 and Bill2Fragment on page 1, with
 * two text tabs above it. Tapping a tab only moves the pager. The pager's page-selected callback
 * then recolors the tabs through showTab, so taps and swipes share one coloring path. onCreate
 * calls showTab(0) at its end because the initial page fires no selection event.
 */
package com.example.beibeistudent;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.fragment.Bill1Fragment;
import com.example.beibeistudent.fragment.Bill2Fragment;

/**
 * 我的订单：两个标签页，当前订单(Bill1Fragment)和已完成订单(Bill2Fragment)。
 */
public class BillActivity extends FragmentActivity {

	/**
	 * Kept as a field so the tab click listeners can move it after onCreate returns.
	 */
	private ViewPager viewPager;
	private TextView tab1, tab2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill);
		tab1 = (TextView) findViewById(R.id.tv_bill_btn1);
		tab2 = (TextView) findViewById(R.id.tv_bill_btn2);
		viewPager = (ViewPager) findViewById(R.id.vp_bill_list);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// The page count is fixed at two, and both getItem and showTab assume that
				// positions are only 0 and 1.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gets Bill2Fragment. FragmentPagerAdapter calls getItem
				// only when the FragmentManager has no fragment for that position, so a swipe does
				// not create a new instance each time.
				return position == 0 ? new Bill1Fragment() : new Bill2Fragment();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		ImageView back = (ImageView) findViewById(R.id.iv_bill_leftarrow);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Setting the initial page does not call onPageSelected, so the tab colors are applied
		// directly here.
		showTab(0);
	}

	/**
	 * 选中的标签用主题色
	 */
	private void showTab(int position) {
		// Each tab compares the position with its own index, so position 0 or 1 highlights exactly
		// one tab and any other value leaves both gray.
		tab1.setTextColor(position == 0 ? Color.parseColor("#F39800") : Color.GRAY);
		tab2.setTextColor(position == 1 ? Color.parseColor("#F39800") : Color.GRAY);
	}
}
