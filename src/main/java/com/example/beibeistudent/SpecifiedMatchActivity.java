/*
 * Collects a booking for one teacher and submits it. The address and course come back from two
 * child screens through onActivityResult. The time comes from chained date and time dialogs.
 * order() checks the choices, then posts them on a worker thread with the
 * RESERVATION_WITH_CUSTOMIZED_PRICE code. mHandler gets what 1 for an empty answer or what 2 after
 * map is parsed, and closes the screen with RESULT_OK only when map has key "0". The fields grade,
 * subject, price, courseId and the location trio are the state shared between the pickers and
 * order().
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约指定老师：选上课地点（MyAdressActivity）、该老师的课程（ChooseSubjectActivitySpecified）和上课时间，10087 下单；成功返回 RESULT_OK。
 */
public class SpecifiedMatchActivity extends Activity {

	/**
	 * Both request codes expect result code 111 from their child screen; any other result is
	 * ignored.
	 */
	private static final int REQ_COURSE = 111;//选课程的请求码
	private static final int REQ_ADDRESS = 2;//选地址的请求码，结果码 111

	private ImageView backImageView;
	private TextView orderTextView, locationTextView, subjectTextView, moneyTextView, starttimeTextView;
	private ProgressDialog pd;

	/**
	 * Location, latitude and longitude start from the "localusers" preferences and are replaced
	 * when an address is picked.
	 */
	private String teacherId, userid, account, latitude, longitude, location;
	/**
	 * courseId stays null until a course comes back, which order() uses to refuse submitting.
	 */
	private String grade, subject, price, courseId;//所选课程
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_specifiedmatch);

		// Passed in by TeacherDetailActivity when the user taps the booking button.
		teacherId = getIntent().getStringExtra("teacherid");
		SharedPreferences preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);
		latitude = preferences.getString("latitude", null);
		longitude = preferences.getString("longitude", null);
		location = preferences.getString("location", null);

		backImageView = (ImageView) findViewById(R.id.specifiedmatch_back);
		orderTextView = (TextView) findViewById(R.id.specifiedmatch_order);
		locationTextView = (TextView) findViewById(R.id.specified_location_tv);
		subjectTextView = (TextView) findViewById(R.id.specified_subject_tv);
		moneyTextView = (TextView) findViewById(R.id.specified_money_tv);
		starttimeTextView = (TextView) findViewById(R.id.specified_starttime_tv);
		locationTextView.setText(location);

		pd = new ProgressDialog(this);
		pd.setMessage("正在提交…");
		// The dialog can be dismissed by the user; the submission keeps running and the handler
		// still reacts to its answer.
		pd.setCancelable(true);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.specifiedmatch_back:
					finish();
					break;
				case R.id.specifiedmatch_location_ll://选上课地点
					// Opens the address list with extra flag 1; the chosen address returns under
					// keys field1, field2, filed3 and address.
					startActivityForResult(new Intent(SpecifiedMatchActivity.this, MyAdressActivity.class).putExtra("flag", 1), REQ_ADDRESS);
					break;
				case R.id.specifiedmatch_subject_ll://选课程
					// The course picker gets the teacher plus the user's id, account and current
					// location.
					startActivityForResult(new Intent(SpecifiedMatchActivity.this, ChooseSubjectActivitySpecified.class)
							.putExtra("teacherid", teacherId).putExtra("userid", userid)
							.putExtra("latitude", latitude).putExtra("longitude", longitude)
							.putExtra("location", location).putExtra("account", account), REQ_COURSE);
					break;
				case R.id.specifiedmatch_starttime_ll://选上课时间
					chooseDate();
					break;
				case R.id.specifiedmatch_order:
					order();
					break;
				default:
					break;
				}
			}
		};
		backImageView.setOnClickListener(listener);
		findViewById(R.id.specifiedmatch_location_ll).setOnClickListener(listener);
		findViewById(R.id.specifiedmatch_subject_ll).setOnClickListener(listener);
		findViewById(R.id.specifiedmatch_starttime_ll).setOnClickListener(listener);
		orderTextView.setOnClickListener(listener);
	}

	//先选日期，再选时间；默认一小时后的整点
	private void chooseDate() {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 1);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only the date is replaced here; the hour and minute are set by the time dialog
				// that follows.
				c.set(year, month, day);
				new TimePickerDialog(SpecifiedMatchActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						// Seconds are zeroed; milliseconds keep their value from
						// Calendar.getInstance().
						c.set(Calendar.SECOND, 0);
						// A time at or before now is rejected with a toast, and the previously
						// shown time stays in the field.
						if (c.getTimeInMillis() <= System.currentTimeMillis()) {
							Toast.makeText(SpecifiedMatchActivity.this, "上课时间不能小于当前时间", Toast.LENGTH_SHORT).show();
						} else {
							// This text is what order() sends as startTime, so its format is the
							// format the server receives.
							starttimeTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
						}
					}
				}, c.get(Calendar.HOUR_OF_DAY), 0, true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	//提交预约
	private void order() {
		// Reads the time back from the view, so an empty field means no valid time was ever
		// chosen.
		final String startTime = starttimeTextView.getText().toString();
		if (TextUtils.isEmpty(courseId)) {
			Toast.makeText(this, "请选择课程", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(startTime)) {
			Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown here and dismissed only by mHandler.
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				// Every field goes into the body as a string; fields that were never set are sent
				// as they are.
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("teacherid", teacherId);
					jsonObject.put("courseId", courseId);
					jsonObject.put("grade", grade);
					jsonObject.put("subject", subject);
					jsonObject.put("price", price);
					jsonObject.put("startTime", startTime);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					jsonObject.put("account", account);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(SpecifiedMatchActivity.this), TransCode.RESERVATION_WITH_CUSTOMIZED_PRICE, "1", account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					// what 1 means no answer; what 2 means map has been parsed from the answer.
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						// Register parses the answer into a map holding "0" with the success text
						// or "-1" with the error text.
						map = parseJsonUtils.Register(element.getText());
						msg.what = 2;
					}
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			// The "0" text is shown as the success message. RESULT_OK tells the caller that the
			// booking went through.
			if (msg.what == 2 && map.containsKey("0")) {
				Toast.makeText(SpecifiedMatchActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == 2 && map.containsKey("-1")) {
				Toast.makeText(SpecifiedMatchActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SpecifiedMatchActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_COURSE && resultCode == 111 && data != null) {
			grade = data.getStringExtra("grade");
			subject = data.getStringExtra("subject");
			price = data.getStringExtra("price");
			courseId = data.getStringExtra("courseId");
			// Grade and subject are shown joined without a separator.
			subjectTextView.setText(grade + subject);
			moneyTextView.setText(price + "元");
		} else if (requestCode == REQ_ADDRESS && resultCode == 111 && data != null) {
			// The shown address is the filed3 extra followed by the address extra; field1 and
			// field2 become latitude and longitude.
			location = data.getStringExtra("filed3") + data.getStringExtra("address");
			latitude = data.getStringExtra("field1");
			longitude = data.getStringExtra("field2");
			locationTextView.setText(location);
		}
	}
}
