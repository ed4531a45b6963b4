/*
 * Shows the reference books of one category and opens a book's detail screen on tap. init reads
 * the category and user data from intent extras, then getRefbookList shows a progress dialog and,
 * on a background thread, posts a GET_REFBOOK_LIST request and parses the reply into mapList.
 * mHandler, on the UI thread, closes the dialog and either lists the books or toasts an error.
 * Items are looked up in mapList by position, so the list and the adapter must hold the same rows.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.RefbooksAapter;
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

public class RefbookActivity extends Activity {
	
	/**
	 * Filled from intent extras in init, before onCreate starts the request; phone is copied from
	 * account on the worker thread.
	 */
	private String userid,longitude,location,account,catagory,phone;
	private ListView lvRefbook;
	private ImageView ivBack;
	private List<Map<String,String>> mapList;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refbook);
		init();
		getRefbookList();
	}

	private void getRefbookList() {
		// The dialog is created before the thread starts, so the handler always has a dialog to
		// dismiss.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载...");
		pd.show();
		new Thread(){
			public void run() {
				JSONObject jsonObject=new JSONObject();
				try {
					// phone is the account handed to the request wrapper, next to the account
					// inside the JSON.
					phone=account;
					jsonObject.put("account", account);
					jsonObject.put("userid", userid);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					jsonObject.put("account", account);
					// The extra "catagory" goes to the server under the key "category".
					jsonObject.put("category", catagory);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String InputData=jsonObject.toString();
				//获取base64String
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(RefbookActivity.this), TransCode.GET_REFBOOK_LIST,"1", phone, InputData);
					String result=CustomerHttpClient.sendPost(param);
					// Both branches send a message, and so does an IOException, so the dialog is
					// always dismissed.
					if (!TextUtils.isEmpty(result)) {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						mapList=parseJsonUtils.getRefbookListByCatagory(response);
						Message msg=new Message();
						msg.what=1;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
				
			}

		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				Toast.makeText(RefbookActivity.this, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.dismiss();
				// With a null mapList the dialog closes and nothing is listed or toasted.
				if (mapList!=null) {
					// The first map is a header: if it has key "0" the rest are books, otherwise
					// it holds an error text under "-1" or else "-2".
					Map<String, String> msgMap=mapList.get(0);
					 String shark = msgMap.get("0");
					 if (shark != null) {
						 // Removing the header before binding keeps adapter positions equal to
						 // mapList indexes, which the click listener relies on.
						 mapList.remove(msgMap);
						 lvRefbook.setAdapter(new RefbooksAapter(RefbookActivity.this, mapList));
						 lvRefbook.setOnItemClickListener(listener);
					 } else {
						 String errMsg = msgMap.get("-1");
						 if (errMsg == null) {
							 errMsg = msgMap.get("-2");
						 }
						 Toast.makeText(RefbookActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					 }
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Opens the detail screen for the tapped book, passing the user, location and category extras
	 * this screen received.
	 */
	private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mapList after the header was removed, e.g. the first visible row is
			// mapList index 0.
			String bookId=mapList.get(position).get("bookId");
			Intent intent=new Intent(RefbookActivity.this, RefbookDetailActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("userid", userid);
			intent.putExtra("location", location);
			intent.putExtra("longitude", longitude);
			intent.putExtra("account", account);
			intent.putExtra("catagory", catagory);
			startActivity(intent);
		}
	};
	private void init() {
		ivBack=(ImageView) findViewById(R.id.iv_refbook_leftarrow);
		lvRefbook=(ListView) findViewById(R.id.lv_refbook);
		catagory=getIntent().getStringExtra("catagory");
		userid=getIntent().getStringExtra("userid");
		longitude=getIntent().getStringExtra("longitude");
		location=getIntent().getStringExtra("location");
		account=getIntent().getStringExtra("account");
		ivBack.setOnClickListener(myOnClickListener);
	}
	private View.OnClickListener myOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
