/*
 * Collects the details of a tutoring request (address, subject, start time, duration, teacher sex,
 * optional school and a unit price) and posts it to the server as a reservation. Each picker
 * screen is opened for a result, and onActivityResult copies the chosen values into fields and
 * labels. Pressing the order button starts a chain: GetOrderPayStatus sends a login request on a
 * worker thread, mHandler gets message 6, and either OrderPay asks the user to pay an overdue
 * order or IfDataEmpty validates the form and calls Order. Order posts the reservation on another
 * worker thread and reports back through message 2. Worker threads write map and payMap, and the
 * handler reads them on the main thread after the message arrives.
 */
package com.example.beibeistudent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.StrericWheelAdapter;
import com.example.beibeistudent.view.WheelView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends Activity {
	private ImageView backImageView, addImageView, delImageView;
	private LinearLayout locationLayout, subjectLayout, starttimeLayout,sexLayout,
			schoolLayout;
	private TextView orderTextView, subjectTextView, starttimeTextView,
			sexTextView, schoolTextView, timeTextView;
	/**
	 * Rebound to new views every time the time picker popup is built, so they always point at the
	 * popup currently on screen.
	 */
	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
	/**
	 * Static arrays rebuilt by initContent on each activity creation; the wheels index into them,
	 * so their order must match the setCurrentItem arithmetic in init_chooseTimePopupWindow.
	 */
	public static String[] yearContent = null;
	public static String[] monthContent = null;
	public static String[] dayContent = null;
	public static String[] hourContent = null;
	public static String[] minuteContent = null;
	/**
	 * Parsed reservation reply, written on the worker thread in Order and read by mHandler case 2;
	 * created in init so it is never null before a reply arrives.
	 */
	private Map<String, String> map;
	/**
	 * Parsed status reply from GetOrderPayStatus, read by mHandler case 6; it stays null until the
	 * first reply has been parsed.
	 */
	private Map<String, String> payMap;
	private EditText priceEditText;
	private TextView locationTextView;
	private PopupWindow chooseTimePopupWindow;
	private SharedPreferences preferences;
	/**
	 * latitude and longitude come from saved preferences, while latitude1 and longitude1 come from
	 * the address picker; Order sends both pairs under different keys.
	 */
	private String latitude,latitude1;
	private String longitude,longitude1;
	private String location;
	private String sex;
	private String university;
	private String grade;
	private String subject;
	/**
	 * Filled only by the address branch of onActivityResult; the order is refused only while both
	 * add and position are empty.
	 */
	private String position,add,city,district,provice;
	private String predictStartTime;
	private String duration;
	private String price;
	private String userid;
	private String account;
	/**
	 * Course duration shown in timeTextView and sent as duration; the plus and minus buttons keep
	 * it between 1 and 8, starting at 2.
	 */
	private int time=2;
	private AlertDialog dialog;
	private ProgressDialog pd;
	/**
	 * Each onActivityResult branch needs both the request code and the matching result code; a
	 * screen that closes with any other result code changes nothing.
	 */
	public static final int REQ_CODE_SCHOOL = 1;
	public static final int RES_CODE_SCHOOL = 1;
	public static final int REQ_CODE_SEX = 3;
	public static final int RES_CODE_SEX = 2;
	/**
	 * REQ_CODE_SUBJECT and RES_CODE_ADDRESS share the value 111, but the request code always tells
	 * the branches apart.
	 */
	public static final int REQ_CODE_SUBJECT = 111;
	public static final int RESULT_CODE_CHOOSE_SUBJECT_OK = 111;
	public static final int REQ_CODE_ADDRESS = 2;
	public static final int RES_CODE_ADDRESS = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_match);
		init();
		// Read once here, so later changes to these preferences are not seen until the activity is
		// created again; a missing key leaves the field null.
		preferences = getSharedPreferences("localusers", Context.MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);
	}

	private void init() {
		map = new HashMap<String, String>();
		backImageView = (ImageView) findViewById(R.id.match_back);
		addImageView = (ImageView) findViewById(R.id.tv_addtime);
		delImageView = (ImageView) findViewById(R.id.tv_deltime);
		locationLayout = (LinearLayout) findViewById(R.id.ll_match_location);
		subjectLayout = (LinearLayout) findViewById(R.id.ll_match_subject);
		starttimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
		sexLayout = (LinearLayout) findViewById(R.id.ll_match_sex);
		schoolLayout = (LinearLayout) findViewById(R.id.ll_match_school);
		locationTextView = (TextView) findViewById(R.id.tv_location);
		subjectTextView = (TextView) findViewById(R.id.tv_subject);
		priceEditText = (EditText) findViewById(R.id.et_money);
		starttimeTextView = (TextView) findViewById(R.id.tv_start_time);
		
		timeTextView=(TextView) findViewById(R.id.tv_time);
		sexTextView = (TextView) findViewById(R.id.tv_sex);
		schoolTextView = (TextView) findViewById(R.id.tv_school);
		orderTextView = (TextView) findViewById(R.id.match_order);
		MyOnClickListener onClickListener = new MyOnClickListener();
		backImageView.setOnClickListener(onClickListener);
		addImageView.setOnClickListener(onClickListener);
		delImageView.setOnClickListener(onClickListener);
		locationLayout.setOnClickListener(onClickListener);
		subjectLayout.setOnClickListener(onClickListener);
		starttimeLayout.setOnClickListener(onClickListener);
		sexLayout.setOnClickListener(onClickListener);
		schoolLayout.setOnClickListener(onClickListener);
		orderTextView.setOnClickListener(onClickListener);
		initContent();
	}

	/**
	 * Fills the wheel labels with two-digit text such as "03" so the picked date parses with the
	 * "yyyy-MM-dd HH:mm:ss" pattern used when the pick is confirmed.
	 */
	private void initContent() {

		// Thirty years starting at 2008, so index i holds the year 2008 + i; for example, 2025
		// sits at index 17.
		yearContent = new String[30];

		for (int i = 0; i < 30; i++) {
			yearContent[i] = String.valueOf(i + 2008);
		}
		monthContent = new String[12];
		for (int i = 0; i < 12; i++) {
			monthContent[i] = String.valueOf(i + 1);
			if (monthContent[i].length() < 2) {
				monthContent[i] = "0" + monthContent[i];
			}
		}
		dayContent = new String[31];
		for (int i = 0; i < 31; i++) {
			dayContent[i] = String.valueOf(i + 1);
			if (dayContent[i].length() < 2) {
				dayContent[i] = "0" + dayContent[i];
			}
		}
		hourContent = new String[24];
		for (int i = 0; i < 24; i++) {
			hourContent[i] = String.valueOf(i);
			if (hourContent[i].length() < 2) {
				hourContent[i] = "0" + hourContent[i];
			}
		}
		// Sixty entries alternating "00" and "30", so the cyclic minute wheel steps in half hours;
		// index 0 is "00", the popup's starting item.
		minuteContent = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i % 2 == 0) {
				minuteContent[i] = String.valueOf(0);
			} else {
				minuteContent[i] = String.valueOf(30);
			}
			if (minuteContent[i].length() < 2) {
				minuteContent[i] = "0" + minuteContent[i];
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_SCHOOL && resultCode ==RES_CODE_SCHOOL) {
			schoolTextView.setText(data.getStringExtra("school"));
		} else if (requestCode == REQ_CODE_SEX && resultCode == RES_CODE_SEX) {
			sexTextView.setText(data.getStringExtra("sex"));
		}else if (requestCode == REQ_CODE_ADDRESS&& resultCode == RES_CODE_ADDRESS) {
			// The label shows add followed directly by position; province, city and district are
			// kept only for the reservation request.
			add=data.getStringExtra("filed3");
			position = data.getStringExtra("address");
			locationTextView.setText(add+position);
			latitude1 = data.getStringExtra("field1");
			longitude1 = data.getStringExtra("field2");
			provice = data.getStringExtra("provice");
			city = data.getStringExtra("city");
			district = data.getStringExtra("district");
		} else if (requestCode == REQ_CODE_SUBJECT
				&& resultCode == RESULT_CODE_CHOOSE_SUBJECT_OK) {
			grade =  data.getStringExtra("grade");
			subject =  data.getStringExtra("subject");
			// Price is also read here, but the order button reads the edit text again, so the
			// value sent is the one showing at click time.
			price = priceEditText.getText().toString();
			subjectTextView.setText(grade+"　"+subject);
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.match_back:
				MatchActivity.this.finish();
				break;
			case R.id.match_order:							//订单
				// Any non-empty text is accepted; the pending-payment check runs before any other
				// field is validated.
				price = priceEditText.getText().toString();
				if(price==null||price.equals("")){
					Toast.makeText(MatchActivity.this, "请填入课程单价！", Toast.LENGTH_SHORT).show();
				}else{
					GetOrderPayStatus(price);
				}
				break;
			case R.id.tv_deltime:						//课程时长减
				// Minus stops at 1 and only rewrites the label when the count changes; plus stops
				// at 8 but always rewrites it.
				if(time>1){
					time--;
					timeTextView.setText(""+time);
				}
				break;
			case R.id.tv_addtime:						//课程时长加
				if(time<8){
					time++;
				}
				timeTextView.setText(""+time);
				break;
			case R.id.ll_match_location:				//上课地点
				startActivityForResult(new Intent(MatchActivity.this,MyAdressActivity.class).putExtra("flag",1), REQ_CODE_ADDRESS);
				break;
			case R.id.ll_start_time:						//上课时间
				// Dims the activity to 60% opacity behind the picker; the popup's dismiss listener
				// and its buttons set it back to full opacity.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
				init_chooseTimePopupWindow();
				break;
			case R.id.ll_match_subject:					//选择科目
				startActivityForResult(new Intent(MatchActivity.this,ChooseSubjectActivityCommon.class).putExtra("flag",1),REQ_CODE_SUBJECT);
				break;
			case R.id.ll_match_sex:						//选择性别
				startActivityForResult(new Intent(MatchActivity.this,UpdateSexActivity.class).putExtra("match", "match").putExtra("sex", sexTextView.getText().toString()), REQ_CODE_SEX);
				break;
			case R.id.ll_match_school:					//选择学校
				startActivityForResult(new Intent(MatchActivity.this,ChooseSchool.class), REQ_CODE_SCHOOL);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Checks the fields in a fixed order and shows a toast for the first missing one, so only one
	 * problem is reported per attempt; school is optional.
	 */
	private void IfDataEmpty() {//信息判空
		predictStartTime = starttimeTextView.getText().toString();
		duration=timeTextView.getText().toString();
		sex = sexTextView.getText().toString();
		university = schoolTextView.getText().toString();
		if (TextUtils.isEmpty(add) && TextUtils.isEmpty(position)) {
			Toast.makeText(MatchActivity.this, "请选择上课地址", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(subject)) {
			Toast.makeText(MatchActivity.this, "请选择科目", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(predictStartTime)) {
			Toast.makeText(MatchActivity.this, "请选择上课时间", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sex)) {
			Toast.makeText(MatchActivity.this, "请选择教师性别", Toast.LENGTH_SHORT).show();
		} else {
			// Converts the label to the code the server receives: "男女不限" gives "0", "男" gives "1",
			// and any other non-empty label gives "2".
			if (sex.equals("男女不限")) {
				sex = "0";
			} else if (sex.equals("男")) {
				sex = "1";
			} else {
				sex = "2";
			}
			Order();
		}
	}

	/**
	 * Runs the network call on a new thread, which keeps the main thread free, and uses only
	 * fields IfDataEmpty filled just before. An empty reply or an exception sends message 1, and a
	 * parsed reply sends message 2.
	 */
	private void Order() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					// In org.json, putting a null value removes the key, so preference or picker
					// values that were never set are left out of the request instead of being sent
					// as null.
					jsonObject.put("userid", userid);
					jsonObject.put("sex", sex);
					jsonObject.put("grade", grade);
					jsonObject.put("subject", subject);
					jsonObject.put("add", add);
					jsonObject.put("predictStartTime", predictStartTime);
					jsonObject.put("duration", duration);
					jsonObject.put("price", price);
					// An empty school label is sent as an explicit empty string rather than the
					// university field.
					if(TextUtils.isEmpty(schoolTextView.getText().toString())){
						jsonObject.put("university","");
					}else{
						jsonObject.put("university", university);
					}
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("cy",city);
					jsonObject.put("pro", provice);
					jsonObject.put("dst", district);
					jsonObject.put("position", position);
					jsonObject.put("longitude1", longitude1);
					jsonObject.put("latitude1", latitude1);
					
					String InputData = jsonObject.toString();
					System.out.println(price+"订单结果----" + InputData);
					// The JSON text is wrapped by RequestData together with the device IMEI, the
					// RESERVATION transaction code and the account.
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(MatchActivity.this), TransCode.RESERVATION, "1",
							account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					System.out.println(result);
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						// The server's answer is the text of the output data node inside the reply
						// envelope, which is then parsed into the key map read by case 2.
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map = parseJsonUtils.Register(response);
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs there and may touch
	 * views; message 1 means failure, 2 a reservation reply and 6 a status reply.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// pd was created and shown by GetOrderPayStatus, which runs before any message can
				// be posted.
				pd.dismiss();
				Toast.makeText(MatchActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();

				break;
			case 2:
				pd.dismiss();
				// Key "0" holds the success text, and on failure the text under "-1" is shown
				// instead.
				if (map.containsKey("0")) {
					Toast.makeText(MatchActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					// Result code 121 tells the calling activity that an order was placed; the
					// activity then closes.
					setResult(121, new Intent(MatchActivity.this,
							MainActivity.class));
					MatchActivity.this.finish();
				} else {
					Toast.makeText(MatchActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				pd.dismiss();
				if (payMap.containsKey("0")) {
					// An "orderStatus" of "1" means an unpaid overdue order exists, so the payment
					// prompt replaces the reservation; any other value goes on to validation,
					// which can start Order.
					if ("1".equals(payMap.get("orderStatus"))) {
						OrderPay();
					} else {
						IfDataEmpty();
					}

				} else {
					pd.dismiss();
					Toast.makeText(MatchActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		};
	};


	// 初始化滑动数字选择器
	@SuppressLint("SimpleDateFormat") private void init_chooseTimePopupWindow() {
		View chooseTimePopupWindowView = getLayoutInflater().inflate(
				R.layout.time_picker, null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = wm.getDefaultDisplay().getWidth();
		chooseTimePopupWindow = new PopupWindow(chooseTimePopupWindowView,
				screenwidth, LayoutParams.WRAP_CONTENT);
		TextView chooseEnsure = (TextView) chooseTimePopupWindowView
				.findViewById(R.id.choose_ensure);
		TextView chooseCancel = (TextView) chooseTimePopupWindowView
				.findViewById(R.id.choose_cancel);
		Calendar c = Calendar.getInstance();
		final int curYear = c.get(Calendar.YEAR);
		final int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		final int curDate = c.get(Calendar.DATE);
		final int curhour = c.get(Calendar.HOUR_OF_DAY);
		final int curminute = 0;
		yearWheel = (WheelView) chooseTimePopupWindowView
				.findViewById(R.id.yearwheel);
		monthWheel = (WheelView) chooseTimePopupWindowView
				.findViewById(R.id.monthwheel);
		dayWheel = (WheelView) chooseTimePopupWindowView
				.findViewById(R.id.daywheel);
		hourWheel = (WheelView) chooseTimePopupWindowView
				.findViewById(R.id.hourwheel);
		minuteWheel = (WheelView) chooseTimePopupWindowView
				.findViewById(R.id.minutewheel);
		yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
		// Wheel index equals the value minus the first label: year - 2008, month - 1, day - 1,
		// hour as is.
		yearWheel.setCurrentItem(curYear - 2008);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
		monthWheel.setCurrentItem(curMonth - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
		dayWheel.setCurrentItem(curDate - 1);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		hourWheel.setAdapter(new StrericWheelAdapter(hourContent));
		hourWheel.setCurrentItem(curhour);
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		minuteWheel.setAdapter(new StrericWheelAdapter(minuteContent));
		minuteWheel.setCurrentItem(curminute);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());

		// 确定，取消按钮
		chooseEnsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseTimePopupWindow.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				// Builds text such as "2025-03-07 14:30:13", with the seconds part always 13.
				StringBuffer result = new StringBuffer();
				result.append(yearWheel.getCurrentItemValue()).append("-")
						.append(monthWheel.getCurrentItemValue()).append("-")
						.append(dayWheel.getCurrentItemValue());
				result.append(" ");
				int ss= 13;
				result.append(hourWheel.getCurrentItemValue()).append(":")
						.append(minuteWheel.getCurrentItemValue()).append(":")
				.append(ss);
				boolean compare = false;
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d1 = new Date(System.currentTimeMillis());
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				try {
					// Formatting the current time and parsing it back drops the milliseconds, so
					// both calendars are compared at whole-second precision.
					c1.setTime(df.parse(df.format(d1)));
					c2.setTime(df.parse(result.toString()));
				} catch (ParseException e) {
					System.err.println("格式不正确");
				}
				// A negative result means the picked time is later than now; a time equal to or
				// before now is rejected with a toast and the label keeps its old value.
				int result1 = c1.compareTo(c2);
				if (result1 < 0)
					compare = true;
				// 判断选择的时间和当前系统时间
					if (compare) {
					starttimeTextView.setText(result);
				} else
					Toast.makeText(MatchActivity.this, "截止时间不能小于当前时间", Toast.LENGTH_SHORT)
							.show();
			}
		});
		chooseCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseTimePopupWindow.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

			}
		});
		// However the picker closes (a button, a tap outside, back), the screen is no longer dimmed.
		chooseTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// Shown at the bottom of the window, 20 pixels from the left edge; focusable and
		// outside-touch are set after showing, and update() applies them to the open popup.
		chooseTimePopupWindow.showAtLocation(starttimeTextView, Gravity.BOTTOM,
				20, 0);
		chooseTimePopupWindow.setFocusable(true);
		chooseTimePopupWindow.setOutsideTouchable(true);
		chooseTimePopupWindow.update();
	}

	// 课程单支付回调状态
	private void GetOrderPayStatus(final String price) {
		// Shown before the thread starts and dismissed by whichever handler message ends the
		// chain.
		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);
		pd.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The saved password defaults to an empty string, and JSONObject.quote escapes
				// both values when the body is built by hand.
				String password = preferences.getString("userpwd", "");
				String data = "{\"account\":" + JSONObject.quote(account) + ","
						+ "\"password\":" + JSONObject.quote(password) + "" + "}";
				try {
					String imei = MyUtils.getIMEI(MatchActivity.this);
					// Sent with the LOGIN transaction code; its parsed reply provides the success
					// key "0", "orderStatus" and "orderId" that case 6 and OrderPay read.
					String param = RequestData.getBase64ZipXml(imei, TransCode.LOGIN,
							"1", account, data);
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						// Only IOException is caught, and both an empty reply and that exception
						// lead to message 1.
						payMap = parseJsonUtils.Login(response);
						msg.what = 6;
						mHandler.sendMessage(msg);

					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	// 提示有超时未支付的订单
	private void OrderPay() {
		// Cannot be closed by touching outside, and MyUtils.keylistener handles key presses, so
		// the ensure button is the intended way out.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);

		dialog.show();
		Window window = dialog.getWindow();

		// The content view is set after show(), once the dialog window exists, which replaces the
		// default alert layout.
		window.setContentView(R.layout.dialog_onebtn);

		TextView text = (TextView) window.findViewById(R.id.onebtn_dialog_text);
		text.setText("您有订单超时还未支付,支付完成后才可以继续下单,是否前往支付？");
		Button ensure = (Button) window.findViewById(R.id.onebtn_dialog_ensure);
		ensure.setText("立即前往");
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the payment screen for the overdue order with request code 113, which
				// onActivityResult does not handle, so its result changes nothing here.
				startActivityForResult(
						new Intent(MatchActivity.this, PayActivity.class)
								.putExtra("orderid", payMap.get("orderId")), 113);
			}
		});

		// Applied after the content is set, so the custom layout fills the screen width and stays
		// centered.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

}
