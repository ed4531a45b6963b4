/*
 * Shows a picture book's detail screen: a cover image, a back arrow and three pages (intro,
 * catalogue, comments) in a ViewPager linked to a RefbookDetailTabs header. init reads the book,
 * user and location values from the launching intent. It builds the three fragments up front and
 * wires the pager and the tab header so that each follows the other. The header counts tabs from 1
 * while the pager counts from 0, so every hand-off between them shifts the index by one. The
 * stored intent values and the cover view are exposed through public getters.
 */
package com.example.beibeistudent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.beibeistudent.fragment.DetailRefbookCatagoryFragment;
import com.example.beibeistudent.fragment.DetailRefbookCommentFragment;
import com.example.beibeistudent.fragment.DetailRefbookIntroFragment;
import com.example.beibeistudent.view.RefbookDetailTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本详细界面
 */
public class RefbookDetailActivity extends FragmentActivity {
	private ImageView ivBack;//返回按钮
	private ImageView ivBookCover;//绘本封面
	
	private RefbookDetailTabs tabs;// 分页标题
	private List<String> titleList;// 页签标题集合
	private ViewPager vpOpts; // 显示分页内容
	/**
	 * Index i here must match index i of titleList, since the adapter takes pages from this list
	 * and titles from that one.
	 */
	private List<Fragment> optsFragmentsList;// Fragment 集合
	
	private String bookId;//绘本ID
	private String catagory;//绘本类型
	private String phone;//家长账号
	private String userid;//家长id
	private String longitude;//经度
	private String latitude;//纬度
	private String location;//地址
	private String account;//家长账号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refbook_detail);
		init();
	}

	private void init() {
		// Each value is read as a string extra and is null when the caller did not supply it.
		bookId = getIntent().getStringExtra("bookId");
		catagory = getIntent().getStringExtra("catagory");
		phone = getIntent().getStringExtra("phone");
		userid = getIntent().getStringExtra("userid");
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		location = getIntent().getStringExtra("location");
		account = getIntent().getStringExtra("account");
		
		ivBack = (ImageView) findViewById(R.id.iv_book_leftarrow);
		ivBookCover = (ImageView) findViewById(R.id.iv_cover_of_refbook);
		vpOpts = (ViewPager) findViewById(R.id.vp_opts_refbook_detail);
		tabs = (RefbookDetailTabs) findViewById(R.id.vp_opts_tabs);

		titleList = new ArrayList<String>();
		titleList.add(0, "详情");
		titleList.add(1, "目录");
		titleList.add(2, "评价");
		optsFragmentsList = new ArrayList<Fragment>();
		// getItem returns these prebuilt instances instead of creating new fragments.
		optsFragmentsList.add(0, DetailRefbookIntroFragment.newInstance());
		optsFragmentsList.add(1, DetailRefbookCatagoryFragment.newInstance());
		optsFragmentsList.add(2, DetailRefbookCommentFragment.newInstance());

		vpOpts.setAdapter(new OptsPagerAdapter(getSupportFragmentManager()));
		vpOpts.setOnPageChangeListener(myPageChangeListener);
		ivBack.setOnClickListener(myOnClickListener);
		tabs.setOnTabClickListener(onTabClickListener);
		// Tab 1 and page 0 are the same first page, so these two calls start the header and the
		// pager in agreement.
		tabs.setSelectionItem(1);
		vpOpts.setCurrentItem(0);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back arrow is handled; any other view id falls through and does nothing.
			switch (v.getId()) {
			case R.id.iv_book_leftarrow:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private RefbookDetailTabs.OnTabClickListener onTabClickListener = new RefbookDetailTabs.OnTabClickListener() {

		@Override
		public void onTabSelected(int position) {
			// Tabs are numbered from 1, so tab 3 selects page 2, the comments page.
			vpOpts.setCurrentItem(position - 1);// viewPage从0开始计数
		}
	};
	private ViewPager.OnPageChangeListener myPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The reverse shift: page 0 highlights tab 1, so swiping keeps the header in step.
			tabs.setSelectionItem(position + 1);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 页签对应的Fragment适配器
	 */
	private class OptsPagerAdapter extends FragmentPagerAdapter {
		OptsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 2 map straight onto optsFragmentsList, and getCount stops the pager
			// from asking past its end.
			return optsFragmentsList.get(position);
		}

		@Override
		public int getCount() {
			return optsFragmentsList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);

		}
	}

	/**
	 * These getters let code holding this activity read the values init stored, including null for
	 * any extra the caller left out.
	 */
	public ImageView getIvBookCover() {
		return ivBookCover;
	}
	
	public String getBookId() {
		return bookId;
	}

	public String getCatagory() {
		return catagory;
	}


	public String getPhone() {
		return phone;
	}


	public String getUserid() {
		return userid;
	}


	public String getLongitude() {
		return longitude;
	}


	public String getLatitude() {
		return latitude;
	}


	public String getLocation() {
		return location;
	}


	public String getAccount() {
		return account;
	}


}
