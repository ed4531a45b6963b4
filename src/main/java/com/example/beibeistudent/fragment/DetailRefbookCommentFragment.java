/*
 * Shows a reference book's average score, rating count and a paged comment list, with a button
 * that opens the write-comment screen. A worker thread sends either a first-page request or a
 * page-N request to the server. It hands back the parsed list, together with the requested page in
 * arg1, through a main-thread Handler. What 1 replaces the list and the rating header, what 2
 * appends a page, and what 0 reports a failure. pageNum is the shared cursor. The pull listeners
 * change it on the main thread after a 2-second delay, the request thread snapshots it, and the
 * handler steps it back when a page fails. On first display the list loads from onActivityCreated,
 * and onResume loads it again through onRefresh.
 */
package com.example.beibeistudent.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.R;
import com.example.beibeistudent.RefbookDetailActivity;
import com.example.beibeistudent.RefbookMyCommentActivity;
import com.example.beibeistudent.adapter.CommentsAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料详情页的评论  Fragment  碎片
 */
public class DetailRefbookCommentFragment extends Fragment implements
		XListView.IXListViewListener {
	private Context mContext;
	private TextView tvRating;
	private TextView tvRatingNum;
	private RatingBar rbRating;
	/**
	 * The list the adapter shows. Later pages are appended into this same list.
	 */
	private List<Map<String, String>> commentsList;
	private XListView lvComments;
	private CommentsAdapter commentsAdapter;
	private LinearLayout llWriteComment;
	/**
	 * The latest parsed reply. Its first two entries are a status map and a summary map.
	 */
	private List<Map<String, String>> mapList;
	/**
	 * Page most recently requested. Page 1 replaces the list and pages above 1 are appended.
	 */
	private int pageNum = 1;

	private String account;
	private String userid;
	private String phone;
	private String longitude;
	private String location;
	private String bookId;


	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 each time the fragment resumes, after onRefresh's 2-second delay.
		onRefresh();
	}

	public static DetailRefbookCommentFragment newInstance() {
		DetailRefbookCommentFragment fragment = new DetailRefbookCommentFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// Fills the fields before the first request, so the write-comment button has a bookId even
		// before any reply arrives.
		account = ((RefbookDetailActivity) mContext).getAccount();
		userid = ((RefbookDetailActivity) mContext).getUserid();
		phone = account;
		longitude = ((RefbookDetailActivity) mContext).getLongitude();
		location = ((RefbookDetailActivity) mContext).getLocation();
		bookId = ((RefbookDetailActivity) mContext).getBookId();
		getRefbookComment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refbook_comment_opts, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view){
		tvRating = (TextView) view.findViewById(R.id.tv_rating);
		tvRatingNum = (TextView) view.findViewById(R.id.tv_rating_num);
		llWriteComment = (LinearLayout) view.findViewById(R.id.ll_write_comment);
		rbRating = (RatingBar) view.findViewById(R.id.rb_rating);
		lvComments = (XListView) view.findViewById(R.id.lv_comments);
		lvComments.setXListViewListener(this);
		// Lets the pull-up gesture trigger onLoadMore.
		lvComments.setPullLoadEnable(true);
		llWriteComment.setOnClickListener(myOnClickListener);
	}


	/**
	 * Picks the request type from the page snapshot. Page 1 uses GET_REFBOOK_COMMENT with no page
	 * field; later pages add pageNum and use GET_REFBOOK_COMMENT_DISTINCT_BY_PAGE.
	 */
	private void getRefbookComment() {

		new Thread() {
			public void run() {
				// The page this request asks for, fixed for the whole request and sent back with
				// its message in arg1.
				final int page = pageNum;
				JSONObject jsonObject = new JSONObject();
					account = ((RefbookDetailActivity) mContext).getAccount();
					userid = ((RefbookDetailActivity) mContext).getUserid();
					phone = account;
					longitude = ((RefbookDetailActivity) mContext).getLongitude();
					location = ((RefbookDetailActivity) mContext).getLocation();
					bookId = ((RefbookDetailActivity) mContext).getBookId();
				try {
						jsonObject.put("account", account);
						jsonObject.put("userId", userid);
						jsonObject.put("longitude", longitude);
						jsonObject.put("location", location);
						jsonObject.put("bookId", bookId);
						if (page > 1)
							jsonObject.put("pageNum", page);

				String InputData = jsonObject.toString();
					String param = "";
					if (page > 1)
						param = RequestData.getBase64ZipXml(MyUtils.getIMEI(mContext),
								TransCode.GET_REFBOOK_COMMENT_DISTINCT_BY_PAGE, "1", phone, InputData);
					else
						param = RequestData.getBase64ZipXml(MyUtils.getIMEI(mContext),
								TransCode.GET_REFBOOK_COMMENT, "1", phone, InputData);

					String result = CustomerHttpClient.sendPost(param);
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 0;
						message.arg1 = page;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(result);

						Element element = info.getOutputDataNode();
						String response = element.getText();

						//再根据结果码进行处理
						List<Map<String, String>> list;
						// The page-N parser is also given the page number as text, for example
						// "3".
						if (page > 1)
							list = parseJsonUtils.getRefbookCommentByPageNum(response,page+"");
						else
							list = parseJsonUtils.getRefbookComment(response);
						Message msg = new Message();
						// The list goes with the message, so a reply to an overlapping request
						// cannot replace it before the handler reads it.
						msg.obj = list;
						msg.arg1 = page;
						// What 2 tells the handler to append, and what 1 tells it to replace.
						if (page > 1)
							msg.what = 2;
						else
							msg.what = 1;
						mHandler.sendMessage(msg);

					}
				} catch (JSONException e) {
					// A JSON error sends no message, so the list stays as it is and pageNum keeps
					// its advanced value.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Reported like an empty reply, with the page in arg1 so a failed load-more
					// can step back.
					mHandler.sendMessage(mHandler.obtainMessage(0, page, 0));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 0:
					Toast.makeText(mContext, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
					// A failed load-more steps back, so the next one asks for the same page again.
					if (msg.arg1 > 1) {
						pageNum = msg.arg1 - 1;
					}
					break;
				case 1:
					mapList = (List<Map<String, String>>) msg.obj;
					if (mapList != null) {
						Map<String, String> msgMap = mapList.get(0);//第一项为0或-1  即webservice返回0或-1

						if (msgMap.get("0") != null) {// 成功
						/**
						 * 从mapList 中剔除msgMap
						 */
							Map<String, String> basicInfo = mapList.get(1);
							mapList.remove(msgMap);
							mapList.remove(basicInfo);
							// For example, commentNum "12" and scoreAver "4.5" show "4.5", "12人评价"
							// and 4.5 stars.
							int ratingNum = Integer.parseInt(basicInfo.get("commentNum")); //评论人数
							float rating = Float.parseFloat(basicInfo.get("scoreAver")); //平均分数
							setContent(ratingNum,rating);

							// With no comments on page 1 the adapter is not replaced, so any
							// earlier list stays on screen.
							if (mapList.size() > 0) {
								// The adapter gets the request identity so it has the user's ids
								// and location for each row.
								Map<String, String> userInfo = new HashMap<String, String>();
								commentsList = mapList;
								userInfo.put("userId", userid);
								userInfo.put("bookId", bookId);
								userInfo.put("phone", phone);
								userInfo.put("account", account);
								userInfo.put("longitude", longitude);
								userInfo.put("location", location);
								commentsAdapter = new CommentsAdapter(
										mContext, commentsList, userInfo);
								lvComments.setAdapter(commentsAdapter);
							}

						} else {// 返回-1,失败
							String str = msgMap.get("-1");
							if (str == null) {// 返回-2 失败
								str = msgMap.get("-2");
							}
							Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 2:
					mapList = (List<Map<String, String>>) msg.obj;
					if (mapList != null) {
						Map<String, String> msgMap = mapList.get(0);//第一项为0或-1  即webservice返回0或-1

						if (msgMap.get("0") != null) {// 成功
						/**
						 * 从mapList 中剔除msgMap
						 */
							Map<String, String> basicInfo = mapList.get(1);
							mapList.remove(msgMap);
							mapList.remove(basicInfo);

							if (mapList.size() > 0) {
								// Appends into the adapter's own list and then redraws it, keeping
								// the scroll position.
								commentsList.addAll(mapList);
								commentsAdapter.notifyDataSetChanged();
							}

						} else {// 返回-1,失败
							String str = msgMap.get("-1");
							if (str == null) {// 返回-2 失败
								str = msgMap.get("-2");
							}
							Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
							// A failed page steps the cursor back. For example, if page 3 fails,
							// pageNum becomes 2 and the next pull asks for page 3 again.
							pageNum = msg.arg1 - 1;
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 填充评论人总数和评分
	 */
	private void setContent(int ratingNum, float rating) {
		// Shows the average as plain float text, for example 4.5 becomes "4.5".
		tvRating.setText(rating + "");
		tvRatingNum.setText(ratingNum + "人评价");
		rbRating.setRating(rating);
	}

	/**
	 * 写评论
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RefbookMyCommentActivity.class);
			startActivity(intent.putExtra("bookId",bookId).putExtra("phone",phone));
		}
	};


	/**
	 * 是一个回调接口，必须要实现
	 * 这个是对于刷新控件下拉刷新自定义的方法
	 */
	@Override
	public void onRefresh() {
		// Runs after 2 seconds on the handler's thread, so pageNum is reset on the main thread
		// before the worker thread snapshots it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNum = 1;
				getRefbookComment();
				// The indicators stop as soon as the request starts, not when its reply arrives.
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 是一个回调接口，必须要实现
	 * 这个是对于刷新控件上拉加载更多自定义的方法
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the cursor before the request thread snapshots it. The handler undoes
				// this if the page fails.
				pageNum += 1;
				getRefbookComment();
				onLoad();
			}
		}, 2000);
	}


	private void onLoad() {
		// Stops both the header and footer indicators, whichever gesture started the load.
		lvComments.stopRefresh();
		lvComments.stopLoadMore();
		lvComments.setRefreshTime(getLastUpdateTime());
	}

	/**
	 * 得到更新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getLastUpdateTime() {
		// Year, month and day with Chinese markers, then a 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
}
