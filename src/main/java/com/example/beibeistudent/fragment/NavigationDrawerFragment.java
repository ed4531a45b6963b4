/*
 * Drives the app's left navigation drawer: it shows the saved account, turns each menu row into a
 * jump to another screen, and refreshes a new-order badge and the round avatar each time the
 * fragment resumes. onResume reloads the saved server address, location and user fields, then
 * starts getMyBill on a worker thread, which posts message 2 with the parsed flag or message 1 on
 * failure. Message 2 sets the badge and starts getMyHead, whose worker posts message 0 for the
 * avatar. The workers hand their results to mHandler only through the bm and flag fields.
 */
package com.example.beibeistudent.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.AboutUsActivity;
import com.example.beibeistudent.BillActivity;
import com.example.beibeistudent.MainActivity;
import com.example.beibeistudent.R;
import com.example.beibeistudent.RecentlyCourseActivity;
import com.example.beibeistudent.UserSetActivity;
import com.example.beibeistudent.WalletActivity;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CONFIG;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment {

	private View view;
	private SharedPreferences preferences;
	private String account,longitude,latitude,location,headpicture;
	private String url,userid;
	private TextView accountTextView;
	private ImageView headImageView;
	/**
	 * Avatar bitmap, written by the getMyHead worker; when it comes back null, handleMessage
	 * replaces it with the bundled default picture.
	 */
	private Bitmap bm;
	/**
	 * Sent to the server as the strings "0" and "20"; nothing in this class changes them, so every
	 * request carries the same paging values.
	 */
	private int pageStartRow = 0;
	private int pageSize = 20;
	/**
	 * Written by the getMyBill worker from the server reply and read when message 2 arrives; true
	 * shows the new-order badge, false hides it.
	 */
	private boolean flag;
	private ImageView newImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_navigation_drawer, container,
				false);
		// onResume reads this preferences object again, so it relies on this assignment, which the
		// fragment lifecycle runs first.
		preferences = getActivity().getSharedPreferences(CONFIG.LOCAL_USERS, Context.MODE_PRIVATE);
		account = preferences.getString(CONFIG.ACCOUNT, "");
		accountTextView = (TextView) view.findViewById(R.id.usertel);
		headImageView = (ImageView) view.findViewById(R.id.userhead);
		newImageView = (ImageView) view.findViewById(R.id.ll_leftmenu_img_new);
		accountTextView.setText(account);

		LinearLayout ll_login = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_headlayout);
		ll_login.setOnClickListener(onClickListener);

		LinearLayout ll_wallet = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_wallet);
		ll_wallet.setOnClickListener(onClickListener);

		LinearLayout ll_historybill = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_historybill);
		ll_historybill.setOnClickListener(onClickListener);

		LinearLayout ll_timetable = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_timetable);
		ll_timetable.setOnClickListener(onClickListener);

		LinearLayout ll_main = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_main);
		ll_main.setOnClickListener(onClickListener);

		LinearLayout ll_aboutus = (LinearLayout) view
				.findViewById(R.id.ll_leftmenu_aboutus);
		ll_aboutus.setOnClickListener(onClickListener);

		return view;
	}

	/**
	 * All six rows share this listener: each case opens one screen and then closes the drawer; an
	 * id with no case does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_leftmenu_headlayout:
				Intent intent = new Intent(getActivity(),
						UserSetActivity.class);
				startActivity(intent);
				closeDrawer();
				break;
			case R.id.ll_leftmenu_main:
				Intent intent1 = new Intent(getActivity(), MainActivity.class);
				startActivity(intent1);
				closeDrawer();
				break;
			case R.id.ll_leftmenu_wallet:
				Intent intent2 = new Intent(getActivity(),
						WalletActivity.class);
				startActivity(intent2);
				closeDrawer();
				break;
			case R.id.ll_leftmenu_historybill:
				Intent intent3 = new Intent(getActivity(), BillActivity.class);
				startActivity(intent3);
				closeDrawer();
				break;
			case R.id.ll_leftmenu_timetable:
				Intent intent4 = new Intent(getActivity(),
						RecentlyCourseActivity.class);
				startActivity(intent4);
				closeDrawer();
				break;
			case R.id.ll_leftmenu_aboutus:
				Intent intent5 = new Intent(getActivity(),
						AboutUsActivity.class);
				startActivity(intent5);
				closeDrawer();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The drawer is reached through the hosting MainActivity's field, so it is null-checked in case
	 * that activity has not set it yet.
	 */
	public void openDrawer() {
		if (((MainActivity) getActivity()).mDrawerLayout != null) {
			((MainActivity) getActivity()).mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Like openDrawer, this needs the host to be MainActivity, because the cast throws for any
	 * other activity.
	 */
	public void closeDrawer() {
		if (((MainActivity) getActivity()).mDrawerLayout != null) {
			((MainActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}
	
	/**
	 * The download runs off the main thread. Its result travels back only through bm, and message
	 * 0 tells the handler to read it. The URL is the saved server address with the saved picture
	 * path appended.
	 */
	private void getMyHead(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				bm = MyUtils.getInternetPicture(url + headpicture);
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * fragment. Codes: 0 draws the avatar, 1 shows a server-busy toast, 2 sets the badge and then
	 * fetches the avatar.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the user has left finds no screen to draw on.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case 0:
				if (bm != null) {
					headImageView
							.setBackgroundDrawable(new BitmapDrawable(MyUtils
									.toRoundBitmap(getActivity(), bm)));
				} else {
					// No picture came back, so the bundled default is stored in bm and given the
					// same round crop.
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.headpicture);
					headImageView
							.setBackgroundDrawable(new BitmapDrawable(MyUtils
									.toRoundBitmap(getActivity(), bm)));
				}
				break;
			case 1:
				Toast.makeText(getActivity(), "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (flag) {
					newImageView.setVisibility(View.VISIBLE);
				} else {
					newImageView.setVisibility(View.GONE);
				}
				// The avatar fetch is chained after a successful order reply. After code 1 it is
				// not attempted, and the image keeps what it showed before.
				getMyHead();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Every saved value is read again here rather than once at creation, so each request uses the
	 * values current at this resume.
	 */
	public void onResume(){
		super.onResume();
		url = preferences.getString(CONFIG.URL, "");
		account = preferences.getString(CONFIG.ACCOUNT, "");
		longitude = preferences.getString(CONFIG.LONGITUDE, "");
		latitude = preferences.getString(CONFIG.LATITUDE, "");
		location = preferences.getString(CONFIG.LOCATION, "");
		userid = preferences.getString(CONFIG.USERID, "");
		headpicture = preferences.getString(CONFIG.HEAD_PICTURE, "");
		getMyBill();
	}
	
	/**
	 * Builds a JSON body from the location fields, paging values, type "1" and the user id.
	 * RequestData.getBase64ZipXml wraps it with the device IMEI, the UNFINISH_ORDER_LIST code and
	 * the account, and the result is posted. An empty reply or an IOException ends in message 1;
	 * otherwise the text of the reply's output node is parsed into flag.
	 */
	private void getMyBill(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("pageStartRow", pageStartRow + "");
					jsonObject.put("pageSize", pageSize + "");
					jsonObject.put("location", location);
					jsonObject.put("type", "1");
					jsonObject.put("userid", userid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData = jsonObject.toString();
				try {
					String params = RequestData
							.getBase64ZipXml(MyUtils
									.getIMEI(getActivity()),
									TransCode.UNFINISH_ORDER_LIST, "1", account,
									InputData);
					String json = CustomerHttpClient.sendPost(params);
					Message msg = new Message();
					if (TextUtils.isEmpty(json)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(json);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// flag is written before sendMessage, so the handler sees the new value
						// when code 2 arrives.
						flag = parseJsonUtils.getNewOrder(response);
						msg.what = 2 ;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

}
