/*
 * Shows a reference book's chapter list inside the hosting book-detail activity and opens the
 * chosen chapter. Once the activity exists, a worker thread reads the account, user id, location
 * and book id from the host, sends a catalogue request and parses the reply into mapList. It then
 * posts what 0 to show a server-trouble toast, or what 1 to bind the list on the main thread. The
 * first parsed entry is a status marker that is removed before binding. After that, row positions
 * line up with mapList indexes, and the click listener depends on that.
 */
package com.example.beibeistudent.fragment;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.beibeistudent.R;
import com.example.beibeistudent.RefbookChapterDisplayActivity;
import com.example.beibeistudent.RefbookDetailActivity;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料详情页的目录  Fragment  碎片
 */
public class DetailRefbookCatagoryFragment extends Fragment {
	/**
	 * Holds the hosting activity, which is cast to RefbookDetailActivity for every request value,
	 * so this fragment only works inside that activity.
	 */
	private Context mContext;
	private ListView lvCatagory;
	/**
	 * Written by the worker thread and read by the handler and the click listener. After a
	 * successful reply it holds one map per chapter.
	 */
	private List<Map<String, String>> mapList;

	private String account;
	private String userid;
	private String phone;
	private String longitude;
	private String location;
	private String bookId;
	private String latitude;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// The worker thread reads mContext, so it must be set before the request starts. The list
		// is loaded once per activity creation; onResume does not reload it.
		getRefbookCatagory();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public static DetailRefbookCatagoryFragment newInstance() {
		DetailRefbookCatagoryFragment fragment = new DetailRefbookCatagoryFragment();
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refbook_catagory_opts, container, false);
		lvCatagory = (ListView) view.findViewById(R.id.lv_catagory);
		return view;
	}

	/**
	 * Created on the thread that builds the fragment, so each message from the worker thread is
	 * handled there and can touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 0:
					Toast.makeText(mContext, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
					break;
				case 1:

					if (mapList != null) {
						// The status marker is expected to be a map keyed "0" on success, or "-1"
						// or "-2" carrying an error text.
						Map<String, String> msgMap = mapList.get(0);//第一项为0或-1  即webservice返回0或-1

						if (msgMap.get("0") != null) {// 成功
                        /**
                         * 从mapList 中剔除msgMap
                         */
							mapList.remove(msgMap);

							// The status map was removed just above, so row n shows mapList entry
							// n, for example row 0 is the first chapter. The keys must match the
							// parser's map keys exactly, or the rows stay empty.
							lvCatagory.setAdapter(new SimpleAdapter(
									mContext,
									mapList,
									R.layout.item_list_catagory,
									new String[]{"title", "pageNum"},//该参数不能够错拼
									new int[]{R.id.catagory_item_title, R.id.catagory_pageNum}));
							lvCatagory.setOnItemClickListener(myCatagoryItemListener);

						} else {// 返回-1,失败
							// Shows the text stored under "-1", or under "-2" if there is none.
							// The list is left unbound.
							String str = msgMap.get("-1");
							if (str == null) {// 返回-2 失败
								str = msgMap.get("-2");
							}
							Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
						}
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * 打开对应章节的资料
	 */
	private AdapterView.OnItemClickListener myCatagoryItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Looks up the chapter's page number by row position and sends it along with the book
			// and user ids that the request thread stored in the fields.
			String pageNum = mapList.get(position).get("pageNum");
			startActivity(new Intent(mContext,RefbookChapterDisplayActivity.class)
					.putExtra("bookId",bookId).putExtra("pageNum",pageNum)
					.putExtra("userId",userid).putExtra("account",account));
		}
	};

	private void getRefbookCatagory() {

		// Runs the blocking HTTP call off the main thread. The fields it fills here are later read
		// by the click listener.
		new Thread() {
			public void run() {
				JSONObject jsonObject = new JSONObject();
					account = ((RefbookDetailActivity)mContext).getAccount();
					userid = ((RefbookDetailActivity)mContext).getUserid();
					// The account doubles as the phone value passed to the request envelope.
					phone = account;
					longitude = ((RefbookDetailActivity)mContext).getLongitude();
					latitude = ((RefbookDetailActivity)mContext).getLatitude();
					location = ((RefbookDetailActivity)mContext).getLocation();
					bookId = ((RefbookDetailActivity)mContext).getBookId();
					try {
						jsonObject.put("account", account);
						jsonObject.put("userid", userid);
						jsonObject.put("longitude", longitude);
						jsonObject.put("location", location);
						jsonObject.put("bookId", bookId);
					}catch (JSONException e1) {
						e1.printStackTrace();
					}

				// If a put failed, the JSON built so far is still sent.
				String InputData = jsonObject.toString();
				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(mContext), TransCode.GET_REFBOOK_CATAGORY, "1", phone,
							InputData);
					String result = CustomerHttpClient.sendPost(param);
					// An empty or null reply is treated as a server failure (toast, list
					// untouched).
					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					} else {
						MsgUnit info = new MsgUnit(result);

						Element element = info.getOutputDataNode();
						String response = element.getText();

						//再根据结果码进行处理
						mapList = parseJsonUtils.getRefbookCatagory(response);
							// The handler reads mapList only after this message arrives.
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);

					}
				} catch (IOException e) {
					// An IO failure is reported like an empty reply: a toast, the list untouched.
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
