/*
 * Shows one teacher's details and starts booking that teacher. onCreate reads the teacher id and
 * flag from the Intent and the base image url, userid and account from "localusers". init wires
 * the views, and getTeacherDetail posts a TEACHER_DETAIL request on a worker thread. mHandler then
 * shows the map or an error. When SpecifiedMatchActivity returns RESULT_OK, this screen passes on
 * a result code chosen by flag and finishes.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师详情：10048 取老师信息并显示；可查看评论、预约该老师（预约成功后把结果交回首页）。
 */
public class TeacherDetailActivity extends Activity {

	private static final int REQ_BOOK = 1;//预约老师的请求码

	private ImageView backImageView, headImageView;
	private TextView orderTextView, nameTextView, sexTextView, starTextView, commentTextView,
			schoolTextView, majorTextView, goodatTextView, introTextView;
	private RatingBar ratingBar;
	private ProgressDialog pd;

	private String teacherId;//老师ID
	private int flag;//3：按电话查到的老师，0：推荐列表
	/**
	 * url is the server prefix put in front of the head picture path.
	 */
	private String url, userid, account;
	/**
	 * Filled by the worker thread and read by mHandler and showTeacher after the message arrives.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacher_detailinfo);

		teacherId = getIntent().getStringExtra("teacherid");
		// A caller that passes no flag counts as 0, which gives result code 123 after a booking.
		flag = getIntent().getIntExtra("flag", 0);
		SharedPreferences preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		url = preferences.getString("url", "");
		userid = preferences.getString("userid", null);
		account = preferences.getString("account", null);

		init();
		getTeacherDetail();
	}

	//初始化控件
	private void init() {
		backImageView = (ImageView) findViewById(R.id.teacher_detailinfo_back);
		orderTextView = (TextView) findViewById(R.id.teacher_detailinfo_order);
		headImageView = (ImageView) findViewById(R.id.teacher_detailinfo_head);
		nameTextView = (TextView) findViewById(R.id.teacher_detailinfo_name);
		sexTextView = (TextView) findViewById(R.id.teacher_detailinfo_sex);
		starTextView = (TextView) findViewById(R.id.teacher_detailinfo_star);
		ratingBar = (RatingBar) findViewById(R.id.app_ratingbar);
		commentTextView = (TextView) findViewById(R.id.teacher_detailinfo_comment);
		schoolTextView = (TextView) findViewById(R.id.teacher_detailinfo_schoolname);
		majorTextView = (TextView) findViewById(R.id.teacher_detailinfo_majortext);
		goodatTextView = (TextView) findViewById(R.id.teacher_detailinfo_goodattext);
		introTextView = (TextView) findViewById(R.id.teacher_detailinfo_introduction);

		pd = new ProgressDialog(this);
		pd.setMessage("正在获取信息…");
		pd.setCancelable(true);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.teacher_detailinfo_back:
					finish();
					break;
				case R.id.teacher_detailinfo_comment://查看评论
					// The comment screen receives the teacher's id under the key "userid".
					startActivity(new Intent(TeacherDetailActivity.this, CommentActivity.class).putExtra("userid", teacherId));
					break;
				case R.id.teacher_detailinfo_order://预约该老师
					startActivityForResult(new Intent(TeacherDetailActivity.this, SpecifiedMatchActivity.class).putExtra("teacherid", teacherId), REQ_BOOK);
					break;
				default:
					break;
				}
			}
		};
		backImageView.setOnClickListener(listener);
		commentTextView.setOnClickListener(listener);
		orderTextView.setOnClickListener(listener);
	}

	//请求老师详细信息
	private void getTeacherDetail() {
		// Dismissed in mHandler. If sendPost throws, the exception is only printed and no message
		// is sent.
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
					jsonObject.put("teacherid", teacherId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(TeacherDetailActivity.this), TransCode.TEACHER_DETAIL, "1", account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 1;
					} else {
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						// getTeacherDetail parses the answer into one flat map of teacher fields
						// plus the status key.
						map = parseJsonUtils.getTeacherDetail(element.getText());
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
			switch (msg.what) {
			case 1:
				Toast.makeText(TeacherDetailActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// "0" means success. Otherwise the first value the map yields is shown as the
				// server's message, and an empty map gets the generic text.
				if (map.containsKey("0")) {
					showTeacher();
				} else if (!map.isEmpty()) {
					Toast.makeText(TeacherDetailActivity.this, map.values().iterator().next(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TeacherDetailActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	//显示老师信息
	private void showTeacher() {
		nameTextView.setText(map.get("teacherName"));
		String sex = map.get("sex");
		// 1 and 2 become 男 and 女; any other value is shown unchanged.
		if ("1".equals(sex)) {
			sex = "男";
		} else if ("2".equals(sex)) {
			sex = "女";
		}
		// Example: sex "1" and age "20" display as "男  20岁".
		sexTextView.setText(sex + "  " + map.get("age") + "岁");
		starTextView.setText(map.get("star"));
		// A star value that is not numeric leaves the rating bar empty instead of ending the
		// screen.
		try {
			ratingBar.setRating(Float.parseFloat(map.get("star")));
		} catch (NumberFormatException e) {
			ratingBar.setRating(0);
		}
		schoolTextView.setText(map.get("university"));
		majorTextView.setText(map.get("major"));
		goodatTextView.setText(map.get("subject"));
		introTextView.setText(map.get("introduction"));
		ImageLoader.getInstance().displayImage(url + map.get("headPicture"), headImageView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//预约成功：按来源给首页返回结果码，首页据此弹出提示
		if (requestCode == REQ_BOOK && resultCode == RESULT_OK) {
			setResult(flag == 3 ? 122 : 123);
			finish();
		}
	}
}
