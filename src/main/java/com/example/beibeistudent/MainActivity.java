/*
 * Home screen of the student app. It reads the saved session from SharedPreferences, then fills
 * three areas: a news banner carousel, a subject grid and a paged list of recommended teachers
 * with pull-to-refresh. Each network call runs on its own thread. The thread builds a JSON
 * payload, wraps it with RequestData.getBase64ZipXml, posts it through CustomerHttpClient and
 * parses the output node into a field, then sends a numbered message to mHandler, which updates
 * the UI on the main thread. Each handler case therefore reads the field the worker assigned just
 * before sending that message. A TimeThread tick advances the carousel every five seconds.
 * onResume rechecks pay status, unread messages and the head picture each time the screen returns.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.DefaultImgPagerAdapter;
import com.example.beibeistudent.adapter.SubjectGVAdapter;
import com.example.beibeistudent.adapter.TeacherInfoAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.data.Data;
import com.example.beibeistudent.update.UpdateManager;
import com.example.beibeistudent.util.CloseActivityClass;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.OnDisplayImageListener;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.NoScrollListView;
import com.example.beibeistudent.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class MainActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
	private NoScrollListView recTeachersListView; //推荐老师列表
	/**
	 * list backs the teacher adapter and collects pages one after another; teacherList holds only
	 * the most recent page; newslist holds the banner news items.
	 */
	private List<Map<String, String>> list, teacherList,newslist;
	private List<ImageView> limgList;
	private SharedPreferences preferences;                     //本地保存在SharedPreferences中的键值对
	/**
	 * Read once in onCreate. url is the prefix joined to the relative image paths the server
	 * returns.
	 */
	private String url, userid, account, latitude, longitude, location, teacherTel,headString;//网址、用户id、用户手机号、用户所在位置纬度、经度、位置、老师电话号码、头像字符串
	/**
	 * Each map carries a worker result to one handler case: map to case 4 (phone lookup), msgMap
	 * to case 8 (message count), payMap to case 6 (pay status).
	 */
	private Map<String, String> map,msgMap,payMap;
	/**
	 * pageStartRow is the row offset sent to the server. Load-more advances it by pageSize (0, 10,
	 * 20, ...) and refresh resets it to 0.
	 */
	private int pageStartRow, pageSize;                        //起始条数,获取条数,
	/**
	 * Index of the banner currently shown. Timer ticks advance it and onPageSelected sets it;
	 * banner clicks read it at click time.
	 */
	private int lcurrentItem;
	/**
	 * Shared by every dialog method, so each button handler dismisses whichever dialog was created
	 * last.
	 */
	private AlertDialog dialog;
	private TeacherInfoAdapter adapter;                        //老师信息适配器
	public DrawerLayout mDrawerLayout;				   //侧滑栏布局	
	private ImageView headImageView;
	private PullToRefreshLayout pullToRefreshLayout;		   //下拉/上拉刷新组件
	private ViewPager lviewPager;
	private ViewGroup pointGroup;
	private UpdateManager um;
	private TextView msgCountTextView;
	/**
	 * Written by the pager listener on the UI thread and read by TimeThread, which skips its tick
	 * while this is false.
	 */
	private boolean isAutoPlay = true;                     	   //图片是否自动轮播
	/**
	 * onStart runs every time the activity becomes visible, so this flag makes sure only one
	 * TimeThread is ever started.
	 */
	private boolean isInitTopADImages = false;                 //是否已启动轮播线程
	private TextView newstitle;
	private FrameLayout msgFrameLayout;
	private GridView gvSubject;								   //科目导航条目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivityClass.activityList.add(MainActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The update check runs on a plain thread so it never blocks onCreate.
		um = new UpdateManager(this);
		new Thread(){
			@Override
			public void run() {
				um.MaincheckUpdate();
			}
		}.start();
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		url = preferences.getString("url", "");
		// These keys default to null. JSONObject.put drops a key whose value is null, so a missing
		// value is left out of the request payloads.
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		pageStartRow = 0;
		pageSize = 10;
		
		// Must run before onRefresh, because the delayed refresh uses adapter and
		// recTeachersListView, which are created here.
		initView();//初始化控件
		// Called directly to load the first page. The refresh body still waits the 2000 ms delay
		// inside onRefresh.
		onRefresh(pullToRefreshLayout);
		getTopImage();//获取首页上的要闻消息
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size is stored in static fields on Data for use elsewhere.
		Data.SCREENHEIGHT = metric.heightPixels;
		Data.SCREENWIDTH = metric.widthPixels;

	}
	@Override
	public void onStart() {
		super.onStart();
		if (!isInitTopADImages) {
			new TimeThread().start();
			isInitTopADImages = true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the pay screen asks the server again.
		GetOrderPayStatus();
		GetAllMessage();
		
		headString = preferences.getString("headPicture", "");
		// displayImgListener rounds the loaded picture. On failure it shows the bundled default
		// head picture instead.
		MyUtils.displayImage(url+headString, headImageView, displayImgListener);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		list = new ArrayList<Map<String, String>>();
		teacherList = new ArrayList<Map<String, String>>();
		newslist = new ArrayList<Map<String,String>>();
		
		// Holds one indicator dot per banner image, added in initViewPager.
		pointGroup = (ViewGroup) findViewById(R.id.viewGroup);
		lviewPager = (ViewPager) findViewById(R.id.viewPager);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		headImageView = (ImageView) findViewById(R.id.rl_main_headimg);
		newstitle = (TextView) findViewById(R.id.newstitle);
		msgFrameLayout = (FrameLayout) findViewById(R.id.message_framelayout);
		msgCountTextView = (TextView) findViewById(R.id.message_account);
		gvSubject = (GridView) findViewById(R.id.gv_subject);
		
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_main_head);//点击打开抽屉控件
		rl_head.setOnClickListener(onClickListener);
		RelativeLayout rl_msg = (RelativeLayout) findViewById(R.id.rl_main_msg);//跳转到消息中心
		rl_msg.setOnClickListener(onClickListener);
		LinearLayout rl_match = (LinearLayout) findViewById(R.id.rl_main_match);//跳转到对牌界面
		rl_match.setOnClickListener(onClickListener);
		LinearLayout rl_phone = (LinearLayout) findViewById(R.id.rl_main_phone);//根据号码搜索老师
		rl_phone.setOnClickListener(onClickListener);
		LinearLayout rl_share = (LinearLayout) findViewById(R.id.rl_main_share);//跳转到赚钱界面
		rl_share.setOnClickListener(onClickListener);
		
		// The adapter created in initList wraps the same list instance made above, so list must
		// exist first.
		initList();
		initGridViewData();
		
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_refresh);
		pullToRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * 初始化科目导航
	 */
	private void initGridViewData() {
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		// names and ids are parallel arrays of ten entries. Index i pairs a subject name with its
		// icon, and the grid position maps back into names the same way.
		for(int i=0; i<ids.length; i++){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("name", names[i]);
			map.put("image", ids[i]);
			data.add(map);
		}
		gvSubject.setAdapter(new SubjectGVAdapter(data, this));
		gvSubject.setOnItemClickListener(subjectItemClickListener);
	}

	/**
	 *科目导航条目点击事件 
	 */
	AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MainActivity.this, RefbookActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("location", location);
			intent.putExtra("longitude", longitude);
			intent.putExtra("account", account);
			// The key is spelled "catagory", and the receiving screen reads it under that exact
			// spelling.
			intent.putExtra("catagory", names[position]);//根据科目搜索推荐老师信息
			startActivity(intent);
		}
	};

	/**
	 * Order must match ids entry by entry: names[0] goes with ids[0], and so on.
	 */
	private final String[] names={"英语","数学","语文","物理","化学","生物","政治","历史","地理","奥数"};
	private final Integer[] ids ={R.drawable.subject_icon_yingyu, R.drawable.subject_icon_shuxue, R.drawable.subject_icon_yuwen,
								   R.drawable.subject_icon_wuli, R.drawable.subject_icon_huaxue, R.drawable.subject_icon_shengwu,
								   R.drawable.subject_icon_zhengzhi, R.drawable.subject_icon_lishi, R.drawable.subject_icon_dili,
								   R.drawable.subject_icon_aoshu};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tips dialog opens only when the detail screen started with request 122 (phone
		// lookup) or 123 (list tap) returns the same value as its result code. Results for 121 and
		// 113 are ignored.
		if (requestCode == 122 && resultCode == 122) {
			ShowTips();
		}else if (requestCode == 123  && resultCode == 123) {
			ShowTips();
		}
	};
	
	/**
	 * 初始化推荐老师列表
	 */
	private void initList() {
		recTeachersListView = (NoScrollListView) findViewById(R.id.lv_main);
		// The adapter is given the list field itself, so later addAll/clear calls change what it
		// shows once notifyDataSetChanged runs.
		adapter = new TeacherInfoAdapter(this, list, url,recTeachersListView);
		recTeachersListView.setAdapter(adapter);
		recTeachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes list, the same list the adapter displays, so the row tapped
				// gives the teacher's userid.
				startActivityForResult(new Intent(MainActivity.this, TeacherDetailActivity.class).putExtra(
						"teacherid",list.get(position).get("userid")).putExtra("flag", 0),123);
			}
		});
	}
	
	/**
	 * 轮播图事件监听
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging pauses autoplay so a timer tick cannot move the page under the user's
			// finger. Idle and settling turn it back on.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// 无任何操作，开始轮播
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// 手指滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				// 手指松开
				isAutoPlay = true;
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The first loop only turns the selected dot red; the second turns every other dot
			// gray. With 3 dots and position 1, dot 1 turns red and dots 0 and 2 turn gray.
			for (int i = 0, len = limgList.size(); i < len; i++) {
				if (i == position) {
					((ImageView) pointGroup.getChildAt(position)).setImageResource(R.drawable.red_point);
					break;
				}
			}
			for (int i = 0, len = limgList.size(); i < len; i++) {
				ImageView imgPoint = (ImageView) pointGroup.getChildAt(i);
				if (i != position) {
					imgPoint.setImageResource(R.drawable.point_gray);
				}
			}
			lcurrentItem = position;
			// newslist and limgList share indexes because initViewPager builds one image per news
			// item in the same order.
			newstitle.setText(newslist.get(position).get("title"));
			// The listener reads lcurrentItem when clicked, not the position captured here, so it
			// opens whichever banner is showing at that moment.
			limgList.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到功能界面
					startActivity(new Intent(MainActivity.this, FunctionActivity.class).
							putExtra("pictureUrl", newslist.get(lcurrentItem).get("pictureUrl")).
							putExtra("title", newslist.get(lcurrentItem).get("title")).putExtra("flag", 8));
				}
			});
		}
	}
	/**
	 * 初始化轮播图实例对象
	 */
	private void initViewPager() {
		// Creates one full-width banner ImageView and one 10×10 dot per news item. Only the first
		// dot starts out red.
		limgList = new ArrayList<ImageView>();
		final List<String> urls = new ArrayList<String>();
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < newslist.size(); i++) {
			urls.add(url+newslist.get(i).get("listPictureUrl"));
			titles.add(newslist.get(i).get("title"));
		}

		for (int i = 0, len = urls.size(); i < len; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Fixed height of 300 pixels. FIT_XY stretches the image to fill it.
			params.height = 300;
			imageView.setLayoutParams(params);
			// 讲控件添加到集合
			limgList.add(imageView);
			// ImageLoader工具设置图片
			ImageLoader.getInstance().displayImage(urls.get(i), imageView);

			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.rightMargin = 15;
			params1.height = 10;
			params1.width = 10;
			point.setLayoutParams(params1);
			if (i == 0) {
				point.setImageResource(R.drawable.red_point);
			} else {
				point.setImageResource(R.drawable.point_gray);
			}
			pointGroup.addView(point);
			// The title is overwritten on every pass. The final text comes from the
			// onPageSelected(0) call below.
			newstitle.setText(titles.get(i));
		}

		// The pager adapter is built over limgList, the same list the timer tick and
		// onPageSelected index.
		lviewPager.setAdapter(new DefaultImgPagerAdapter(limgList));
		lviewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		lcurrentItem = 0;
		// A fresh listener is called directly to set up page 0: red dot, title and click handler.
		// Case 5 calls initViewPager only when newslist has at least one item, so index 0 exists.
		new MyOnPageChangeListener().onPageSelected(0);

	}
	/**
	 * 请求首页上的要闻消息
	 */
	private void getTopImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				//生成数据
				JSONObject jsonObject = new JSONObject();
				try {
					// The banner request always asks for 10 rows from row 0, separate from the
					// teacher paging fields.
					jsonObject.put("pageSize", "10");
					jsonObject.put("pageStartRow", "0");
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					//请求数据
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MainActivity.this), TransCode.NEWS_LIST, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply sends code 1, which shows the server-busy toast and ends any
					// refresh indicator.
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						//解析数据
						MsgUnit info = new MsgUnit(result);
						Element element= info.getOutputDataNode();
						String response = element.getText();
						// newslist is replaced on this worker thread before message 5 is sent, so
						// the handler reads the new list.
						newslist = parseJsonUtils.getTopNews(response);
						msg.what = 5;
					}
					// On IOException no message is sent, so the banner stays empty without a
					// toast.
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 请求数据列表
	 */
	private void getAllTeacherInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// Sends the current offset, so a refresh (0) and a load-more (e.g. 10) ask for
					// different pages.
					jsonObject.put("pageSize", pageSize+"");
					jsonObject.put("pageStartRow", pageStartRow+"");
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MainActivity.this), TransCode.SPREAD_TEACHER, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element= info.getOutputDataNode();
						String response = element.getText();
						teacherList = parseJsonUtils.getAllTeacher(response);
						// The list and adapter change on the UI thread, because the ListView reads
						// list there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Appends rather than replaces, so pages build up until onRefresh
								// clears list.
								list.addAll(teacherList);
								adapter.notifyDataSetChanged();
								// Closes both the refresh and load-more indicators, whichever
								// gesture started the load.
								onLoad(true);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Here an IOException does send code 1, so the pull indicator stops and the
					// toast shows.
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 上下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the 2000 ms delay, the shown rows are cleared before paging restarts from
				// row 0.
				if (list != null) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				pageStartRow = 0;
				getAllTeacherInfo();
				// The new adapter wraps the same list instance. The worker just started calls
				// notifyDataSetChanged on the adapter field when it finishes, which by then is
				// this one.
				adapter = new TeacherInfoAdapter(MainActivity.this, list,url,recTeachersListView);
				recTeachersListView.setAdapter(adapter);
			}
		}, 2000);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Moves to the next page, e.g. from 0 to 10 with pageSize 10.
				pageStartRow = pageStartRow+pageSize;
				getAllTeacherInfo();
				if (teacherList.size() == 0) {
					Toast.makeText(MainActivity.this, "没有更多的教师", Toast.LENGTH_SHORT).show();
				}
			}

		}, 2000);

	}
	/**
	 * The refresh layout gets 0 for success and 1 for failure, sent to both finish calls so
	 * whichever gesture is running ends.
	 */
	private void onLoad(boolean isSuccessful) {
		if (isSuccessful) {
			// 千万别忘了告诉控件刷新完毕了哦！
			pullToRefreshLayout.refreshFinish(0);
			// 千万别忘了告诉控件加载完毕了哦！
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
			// 千万别忘了告诉控件刷新完毕了哦！
			pullToRefreshLayout.refreshFinish(1);
			// 千万别忘了告诉控件加载完毕了哦！
			pullToRefreshLayout.loadmoreFinish(1);
		}
	}

	/**
	 * 根据电话号码查询老师的对话框
	 */
	private void QueryByTelDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// MyUtils.keylistener is attached to every dialog this screen builds.
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_reason);

		final EditText editText = (EditText) window.findViewById(R.id.reason_edittext);
		TextView tv_confirm = (TextView) window.findViewById(R.id.reason_dialog_ensure);
		TextView tv_cancel = (TextView) window.findViewById(R.id.reason_dialog_cancel);
		TextView reasonTextView = (TextView) window.findViewById(R.id.reason_title);
		reasonTextView.setText("手机号查找");
		tv_confirm.setText("查找");
		tv_cancel.setText("取消");
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is kept in the teacherTel field because the worker thread in
				// getTelOfTeacher reads it from there.
				teacherTel = editText.getText().toString();
				// Empty input only shows a toast. The dialog is dismissed whether or not a search
				// starts.
				if("".equals(teacherTel)){
					Toast.makeText(MainActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				}else{
					getTelOfTeacher();
				}
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside
		// this AlertDialog.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * 向服务器发送请求，根据电话号码查询老师
	 */
	private void getTelOfTeacher() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("phone", teacherTel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MainActivity.this), TransCode.FIND_TEACHER_PHONE, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Case 4 looks at this map: a "userid" key opens the teacher detail, a
						// "-1" key shows the server's message, and anything else shows the
						// no-match toast.
						map = parseJsonUtils.getTeacherDetail(response);
						msg.what = 4;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 提示对话框
	 */
	private void ShowTips() {
		dialog = new AlertDialog.Builder(this).create();
		// The tips dialog can be closed by touching outside it, unlike the exit and pay dialogs.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_onebtn);
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * 获取所有消息
	 */
	private void GetAllMessage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("longitude", longitude);
					object.put("latitude", latitude);
					// The message-count request reuses the teacher paging offset and size as they
					// stand at resume time.
					object.put("pageStartRow", pageStartRow+"");
					object.put("pageSize", pageSize+"");
					object.put("userid", userid);
					object.put("location",location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = object.toString();
				try {
					// Uses the transaction code as a literal string rather than a TransCode
					// constant.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MainActivity.this), "10077", "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element= info.getOutputDataNode();
						String response = element.getText();
						// Case 8 reads the unread count under key "0", or an error text under
						// "-1".
						msgMap = parseJsonUtils.getMyMessageSum(response);
						Message msg = new Message();
						msg.what = 8;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never goes to the default handling. It always opens the exit dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Back();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	public void Back(){
		// Touching outside does not close this dialog. Confirm finishes the activity and ends the
		// process with System.exit(0).
		dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(MyUtils.keylistener);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_alipayaccount);
        
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        title.setText("是否退出乐听家教?");
        TextView content = (TextView) window.findViewById(R.id.dialog_content);
        content.setVisibility(View.GONE);
        TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_confirm.setText("确定");
        tv_cancel.setText("取消");
        
        tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
		
				System.exit(0);
			}
		});
        tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
	}
	/**
	 * 处理后台线程发来的消息
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Codes: 1 is a network failure, 3 a carousel tick, 4 a phone lookup, 5 the news list,
			// 6 the pay status, 8 the message count.
			switch (msg.what) {
			case 1:
				Toast.makeText(MainActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				onLoad(false);
				break;
			case 3:
				// 当前item加1操作
				lcurrentItem = lcurrentItem + 1;

				// limgList stays null until initViewPager runs, so earlier ticks only move the
				// counter.
				if (limgList != null) {
					// 校验当前item是否是最后一个
					if (lcurrentItem == limgList.size()) {
						// 恢复到第0个item
						lcurrentItem = 0;
					}
					// ViewPager设置当前item
					lviewPager.setCurrentItem(lcurrentItem, false);
				}
				break;
			case 4:
				if (map.containsKey("userid")) {
					startActivityForResult(new Intent(MainActivity.this, TeacherDetailActivity.class).putExtra(
							"teacherid", map.get("userid")).putExtra("flag", 3), 122);

				} else if (map.containsKey("-1")) {
					Toast.makeText(MainActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.this, "对不起，没有该与号码匹配的老师", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				// The banner is built only if the first parsed item has the "0" key, which the
				// parser sets on success.
				if (newslist != null && newslist.size() > 0 && newslist.get(0).containsKey("0")) {
					initViewPager();
				}
				break;
			case 6:
				if (payMap.containsKey("0")) {
					// 支付后余额和积分以服务器为准，钱包读这两项
					preferences.edit().putString("balance", payMap.get("balance")).putString("points", payMap.get("points")).commit();
					// orderStatus "1" means an order is still unpaid, and it opens the dialog that
					// leads to payment.
					if ("1".equals(payMap.get("orderStatus"))) {
						OrderPay();
					}
				} else {
					Toast.makeText(MainActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
	            if (msgMap.containsKey("0")) {
	            	// A count of "0" hides the badge. Any other value shows it with that text.
	            	if (!"0".equals(msgMap.get("0"))) {
	            		msgFrameLayout.setVisibility(View.VISIBLE);
	            		msgCountTextView.setText(msgMap.get("0"));
					}else {
						msgFrameLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MainActivity.this, msgMap.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Sleeps 5000 ms, then sends tick 3 if autoplay is on. The loop checks isDestroyed after each
	 * pass, so the thread ends after the activity is destroyed.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					Thread.sleep(5000);
					if (isAutoPlay) {
						// 传递线程message
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!isDestroyed());
		}
	}
	private OnDisplayImageListener displayImgListener = new OnDisplayImageListener() {
		@Override
		public void onFinished(String url, ImageView iv, Bitmap bm) {
			// The listener ignores iv and always draws into headImageView, rounded by
			// MyUtils.toRoundBitmap.
			headImageView.setImageDrawable(new BitmapDrawable(MyUtils.toRoundBitmap(MainActivity.this, bm)));
		}

		@Override
		public void onFailed(String url, ImageView iv, String errorMsg) {
			// The bm field holds the bundled fallback picture, which is rounded the same way as a
			// loaded one.
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.headpicture);
			headImageView.setImageDrawable(new BitmapDrawable(MyUtils.toRoundBitmap(MainActivity.this, bm)));
		}
	};
	private Bitmap bm;
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all five header and shortcut views and dispatches on the view
			// id.
			switch (v.getId()) {
			case R.id.rl_main_head:
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.rl_main_msg://消息中心
				startActivity(new Intent(MainActivity.this, MessageActivity.class));
				break;
			case R.id.rl_main_share://随心赚钱
				startActivity(new Intent(MainActivity.this, ShareGiftActivity.class));
				break;
			case R.id.rl_main_match://对牌
				Intent intent = new Intent(MainActivity.this, MatchActivity.class);
				// Started with request 121. onActivityResult has no branch for it.
				startActivityForResult(intent, 121);
				break;
			case R.id.rl_main_phone://手机号查找
				QueryByTelDialog();
				break;

			default:
				break;
			}
		}
	};
	private void OrderPay() {
		// Cannot be closed by touching outside. Its only button dismisses it and opens PayActivity
		// with the unpaid orderId under request 113.
		dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(MyUtils.keylistener);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_onebtn);
        
        TextView title = (TextView) window.findViewById(R.id.onebtn_dialog_text);
        title.setText("您有订单超时还未支付,支付完成后才可以继续下单,是否前往支付？");
        Button tv_confirm = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
        tv_confirm.setText("立即前往");
        
        tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivityForResult(new Intent(MainActivity.this, PayActivity.class).
						putExtra("orderid", payMap.get("orderId")), 113);
			}
		});
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
	}

	/**
	 * 获取支付状态
	 */
	private void GetOrderPayStatus() {
		// Pay status comes from sending the login request again with the stored account and
		// password. parseJsonUtils.Login fills payMap, and case 6 then stores balance and points
		// and checks orderStatus.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("account", account);
					object.put("password", preferences.getString("userpwd", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = object.toString();
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(MainActivity.this), TransCode.LOGIN, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message message = new Message();
					if (TextUtils.isEmpty(result)) {
						message.what = 1;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element= info.getOutputDataNode();
						String response = element.getText();
						payMap = parseJsonUtils.Login(response);
						message.what = 6;
					}
					mHandler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
