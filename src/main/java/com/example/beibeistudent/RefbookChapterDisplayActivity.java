/*
 * Shows a picture book one page at a time in a swipeable pager and plays each page's audio as that
 * page is selected. On start it reads the book, page and user values from the launching intent. A
 * background thread then asks the server for up to three pages beginning at the requested page.
 * Later, swiping past either edge asks for one more page before or after the current one. Worker
 * threads never touch views: they post results to mHandler, which runs on the main thread, adds
 * ImageInfo entries to imageInfoList (the list handed to the pager adapter) and moves the
 * selection.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.RefbookChapterPagerAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.entity.ImageInfo;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.OverScrollViewPager;
import com.example.beibeistudent.view.Playbox;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读书详细内容
 */
public class RefbookChapterDisplayActivity extends Activity {

	private Playbox mPlaybox;// 自定义的播放音频控件
	private ImageView ivBack;// 返回按钮
	private OverScrollViewPager viewpager;// 自定义ViewPager
	private PagerAdapter mPagerAdapter;// 自定义viewPager适配器

	private String bookId;// 绘本ID
	private String pageNum;
	private String account;
	private String userId;
	/**
	 * Index into imageInfoList, not a book page number; it is set only by onPageSelected and read
	 * by the overscroll listener and the loader thread to find the page beside which to load.
	 */
	private int currentPos = 0;// 当前页在列表中的位置
	private int bookPageCount = -1;//书总页码

	/**
	 * Last single-page reply taken from a message; key "0" marks success, otherwise "-1" or "-2"
	 * carries the error text.
	 */
	private Map<String, String> map;// 存放图片的url，图片页数，音频的url信息
	/**
	 * Reply to the initial load, written by the worker thread before message 3 is sent: element 0
	 * is the status map, the rest are one map per page.
	 */
	private List<Map<String, String>> mapList;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views and imageInfoList; what 0 is an empty server reply, 1 appends a later page, 2 prepends
	 * an earlier page, 3 fills the initial pages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(RefbookChapterDisplayActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 下载下一个页码数据
				map = (Map<String, String>) msg.obj;
				// The page number comes from arg1, set by the loader, not from the reply map.
				if(map.get("0") != null){
					int bookPageNum = msg.arg1;
					bookPageCount = Integer.parseInt(map.get("pageSize"));
					String photo = map.get("photo");
					String audio = map.get("audio");
					imageInfoList.add(new ImageInfo(photo, bookPageNum, audio));
					mPagerAdapter.notifyDataSetChanged();
					viewpager.setCurrentItem(imageInfoList.size()-1);
				}else{
					String errorMsg;
					if(map.get("-1") == null){
						errorMsg = map.get("-2");
					}else{
						errorMsg = map.get("-1");
					}
					Toast.makeText(RefbookChapterDisplayActivity.this,errorMsg , Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 下载上一个页码数据
				map = (Map<String, String>) msg.obj;
				if(map.get("0") != null){
					int bookPageNum = msg.arg1;
					bookPageCount = Integer.parseInt(map.get("pageSize"));
					String photo = map.get("photo");
					String audio = map.get("audio");
					// Inserting at 0 shifts every existing page one index to the right, so the
					// page the reader was on moves from 0 to 1.
					imageInfoList.add(0, new ImageInfo(photo, bookPageNum, audio));
					mPagerAdapter.notifyDataSetChanged();
					viewpager.setCurrentItem(0);
					// Called directly so currentPos and the audio follow the new first page even
					// when the pager's selected index was already 0 before the insert.
					pageChangeListener.onPageSelected(0);
				}else{
					String errorMsg;
					if(map.get("-1") == null){
						errorMsg = map.get("-2");
					}else{
						errorMsg = map.get("-1");
					}
					Toast.makeText(RefbookChapterDisplayActivity.this,errorMsg , Toast.LENGTH_SHORT).show();
				}
				break;
			case 3://初始页加载
				// A missing or empty list shows a generic image-loading error instead of touching
				// the pager.
				if(mapList != null && mapList.size()>0){
					Map<String, String> msgMap = mapList.get(0);
					if(msgMap.get("0") != null){
						// The status map has to be removed before the loop, because only the
						// remaining maps carry photo, bookPageNum and audio.
						mapList.remove(msgMap);
						for (Map<String, String> map : mapList) {
							imageInfoList.add(new ImageInfo(map.get("photo"), Integer.parseInt(map.get("bookPageNum")), map.get("audio")));
						}
						mPagerAdapter.notifyDataSetChanged();
						viewpager.setCurrentItem(0);
						pageChangeListener.onPageSelected(0);
					}else{
						String errorMsg;
						if(msgMap.get("-1") == null){
							errorMsg = msgMap.get("-2");
						}else{
							errorMsg = msgMap.get("-1");
						}
						Toast.makeText(RefbookChapterDisplayActivity.this,errorMsg , Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(RefbookChapterDisplayActivity.this, "图片加载错误", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private List<ImageInfo> imageInfoList;//存放图片信息的集合；
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refbook_chapter_display);
		// The list must exist before initViews, which passes this reference to the adapter;
		// afterwards it is only changed in place, never replaced.
		imageInfoList = new ArrayList<ImageInfo>();
		initDatas();
		// Views are bound before the load starts because the handler uses mPagerAdapter, viewpager
		// and pageChangeListener when the reply arrives.
		initViews();
		loadRefbookChapterDataList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player is paused each time the screen comes back, so audio does not carry on by
		// itself.
		mPlaybox.pause();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (!mPlaybox.pause()) {
			mPlaybox.pause();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlaybox.finish();
	}

	// 初始化数据
	private void initDatas() {
		bookId = getIntent().getStringExtra("bookId");
		pageNum = getIntent().getStringExtra("pageNum");
		userId = getIntent().getStringExtra("userId");
		account = getIntent().getStringExtra("account");
	}

	/**
	 * 加载所需的绘本信息
	 * @param loadingPageNum 要加载的页码
	 */
	private void loadRefbookChapterData(final int loadingPageNum) {
		// Sending the post blocks, so it runs on a new thread and results return only through
		// mHandler; a JSONException or IOException is printed and no message is sent, leaving the
		// screen unchanged.
		new Thread() {
			public void run() {
				super.run();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userId", userId);
					jsonObject.put("phone", account);
					jsonObject.put("account", account);
					jsonObject.put("bookId", bookId);
					jsonObject.put("pageNum", loadingPageNum);
					String InputData = jsonObject.toString();
					// RequestData wraps the JSON body with the device IMEI, the single-page
					// transaction code, "1" and the account before posting.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(RefbookChapterDisplayActivity.this),
							TransCode.GET_REFBOOK_CHAPTER, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// An empty reply becomes message 0, which only shows a toast.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// The reply goes with its message, so an overlapping request cannot replace it.
						msg.obj = parseJsonUtils.RefbookChapterContent(response);
						// Direction comes from comparing with the page on screen, since loadTail
						// asks for current+1 and loadHead for current-1: on book page 5 a right
						// overscroll loads 6 (6 >= 5, what 1, appended) and a left one loads 4
						// (what 2, prepended).
						if(loadingPageNum >= imageInfoList.get(currentPos).getBookPageNum()){//加载下一页
							msg.what = 1;
							msg.arg1 = loadingPageNum;
						}else{
							msg.what = 2;//加载上一页
							msg.arg1 = loadingPageNum;
						}
						mHandler.sendMessage(msg);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 开始时从指定页码起加载初始的几页数据
	 */
	private void loadRefbookChapterDataList() {
		new Thread() {
			public void run() {
				super.run();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userId", userId);
					jsonObject.put("phone", account);
					jsonObject.put("account", account);
					jsonObject.put("bookId", bookId);
					jsonObject.put("bookPageNum", pageNum);
					// Asks for 3 pages starting at pageNum, which arrives from the intent as a
					// string and is sent as given.
					jsonObject.put("pageSize", 3);
					String InputData = jsonObject.toString();
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(RefbookChapterDisplayActivity.this),
							"11011", "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Assigned before sendMessage, so by the time case 3 runs on the main
						// thread the list is in place.
						mapList = parseJsonUtils.RefbookChapterContentList(response);
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// 初始化View并注册相应的监听器
	private void initViews() {
		mPlaybox = (Playbox) findViewById(R.id.playbox);
		ivBack = (ImageView) findViewById(R.id.iv_refbook_leftarrow);
		ivBack.setOnClickListener(backOnClickListener);
		viewpager = (OverScrollViewPager) findViewById(R.id.vp_chapters);
		mPagerAdapter = new RefbookChapterPagerAdapter(this, imageInfoList, ImageLoader.getInstance());
		viewpager.setAdapter(mPagerAdapter);
		viewpager.addOnPageChangeListener(pageChangeListener);
		viewpager.addOnPageOverScrollListener(mOnPageOverScrollListener);
	}

	// 返回点击事件的监听器
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	// page变化的监听器
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {//选择页码时调用
			currentPos = position;
			// Each selection reloads the player with that page's audio through playAudio.
			playAudio(imageInfoList.get(position).getAudio());
		}
	};

	//滑动越界时加载上一页或下一页
	private OverScrollViewPager.OnPageOverScrollListener mOnPageOverScrollListener = new OverScrollViewPager.OnPageOverScrollListener() {

		@Override
		public void onPageOverScrolled(OverScrollViewPager.SCROLL_STATE state) {
			// LEFT asks for the page before the one on screen and RIGHT for the one after, both
			// keyed on the book page number at currentPos.
			if (state == OverScrollViewPager.SCROLL_STATE.LEFT) {
				loadHead(imageInfoList.get(currentPos).getBookPageNum());// 加载上一页面的数据
			} else if (state == OverScrollViewPager.SCROLL_STATE.RIGHT) {
				loadTail(imageInfoList.get(currentPos).getBookPageNum());// 加载下一页面的数据
			}
		}
	};
	// 播放音频
	private void playAudio(String audio) {
		mPlaybox.initNetPlayer(audio);
	}

	// 加载下一页,传入本页页码
	public void loadTail(int currentlastPageNum) {
		// No upper bound is checked here; whether the next page exists is left to the server
		// reply, whose error text the handler shows.
		loadRefbookChapterData(currentlastPageNum+1);
	}

	// 加载上一页,传入本页页码
	public void loadHead(int currentFirstPageNum) {
		// Book pages are counted from 1, so on page 1 only a toast appears, while on page 3 page 2
		// is requested.
		if(currentFirstPageNum<=1){//页码小于等于1，提示已经到头
			Toast.makeText(RefbookChapterDisplayActivity.this, "已经到头了", Toast.LENGTH_SHORT).show();
		}else{//正常时候就去加载
			loadRefbookChapterData(currentFirstPageNum-1);
		}
	}
}
