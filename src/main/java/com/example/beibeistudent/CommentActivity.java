/*
 * Shows a paged list of comments for the user whose id arrives as the "userid" extra, with
 * pull-to-refresh and load-more through XListView. onRefresh resets paging and clears the list;
 * onLoadMore moves the start row forward. Both start GetAllComment on a worker thread and, after a
 * fixed 2 s delay, call onLoad to stop the XListView indicators. The worker appends each parsed
 * page to list on the UI thread, and list backs the adapter.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.CommentAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements XListView.IXListViewListener{
	private ImageView back;
	private XListView xListView;
	private ProgressDialog pd;
	/**
	 * The adapter's backing list; it collects every page loaded since the last refresh.
	 */
	private List<Map<String, String>> list;
	/**
	 * Holds only the most recently parsed page; onLoadMore checks whether it is empty to decide
	 * there are no more comments.
	 */
	private List<Map<String, String>> listmap;
	private CommentAdapter adapter;
	
	private String latitude;// 纬度
	private String longitude;// 经度
	private String location;// 都道
	/**
	 * Advanced by pageSize on each load-more, so successive requests start at rows 0, 15, 30 and
	 * so on, and reset to 0 by onRefresh.
	 */
	private int pageStartRow = 0;// 起始行
	private int pageSize = 15;// 每页显示的条目数
	private String userid;
	private String uid;
	private String account;
	private SharedPreferences preferences;// 信息记录
	
	/**
	 * Only code 2, meaning an empty reply or an I/O failure, is handled: it dismisses pd and shows
	 * the server toast.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				pd.dismiss();
				Toast.makeText(CommentActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		
		pd = new ProgressDialog(CommentActivity.this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();
		
		// uid is the user whose comments are listed, while userid, account and location come from
		// the locally stored login data.
		uid = getIntent().getStringExtra("userid");
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
		
		init();
		// onRefresh performs the first load, so it needs init to have created list, adapter and
		// xListView already.
		onRefresh();
		xListView.setXListViewListener(this);
	    xListView.setPullLoadEnable(true);
	    
	}
	private void init() {
		list = new ArrayList<Map<String,String>>();
		listmap = new ArrayList<Map<String,String>>();
		back = (ImageView) findViewById(R.id.comment_back);
		xListView = (XListView) findViewById(R.id.comment_listview);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
		
		
		
	}
	//获取评论的接口
	private void GetAllComment(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("pageStartRow", ""+pageStartRow);
					jsonObject.put("pageSize", ""+pageSize);
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
					jsonObject.put("uid", uid);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(CommentActivity.this), TransCode.COMMENT_LIST_TEACHER, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
					else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();// 获取报文体
						final String response = element.getText();// 解析报文体
						if (listmap != null) {
							// The old page is cleared before listmap is replaced by the newly
							// parsed list.
							listmap.clear();
						}
						listmap = parseJsonUtils.getComment(response);
						// Appending and notifying happen on the UI thread because the adapter's
						// list may only change there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								list.addAll(listmap);
								adapter.notifyDataSetChanged();
								pd.dismiss();
							}
						});

						
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
		
	}
	@Override
	public void onRefresh() {
		pageStartRow = 0;
		if (list != null) {
			list.clear();
			// The adapter is notified right after clearing so the view never shows rows that are
			// no longer in list.
			adapter.notifyDataSetChanged();
		}
		GetAllComment();
		// The new adapter wraps the same list object, so the worker's later addAll still reaches
		// it.
		adapter = new CommentAdapter(CommentActivity.this, list);
		xListView.setAdapter(adapter);
		// The 2 s delay does not wait for the request; onLoad runs on the timer whether or not the
		// page has arrived.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
		
	}
	@Override
	public void onLoadMore() {
		pageStartRow += pageSize;
		GetAllComment();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An empty listmap at this point triggers the no-more-comments toast; the footer
				// is stopped either way.
				if (listmap.size() == 0) {

					Toast.makeText(CommentActivity.this, "没有更多的评论",
							Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
		
	}
	/**
	 * Stops both the refresh header and the load-more footer, then stamps the refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
	    xListView.stopLoadMore();
	    xListView.setRefreshTime(getLastUpdateTime());
	}
	private String getLastUpdateTime() {
		// Produces a label such as 2024年01月05日09:30:00 from the current time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return sdf.format(curDate);
	}
}
