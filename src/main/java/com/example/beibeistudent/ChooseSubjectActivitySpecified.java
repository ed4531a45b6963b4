/*
 * Shows the courses a chosen teacher offers, lets the student tick exactly one, and returns that
 * course to the caller. onCreate reads the request fields from the Intent, init wires the views
 * and progress dialog, and loadingCourse posts the request on a worker thread. The worker stores
 * the parsed rows in data and signals mHandler with code 1 for any failure or 2 for success. On
 * code 2 the handler builds the list adapter and the single-choice click logic, which tracks the
 * ticked row in hasCheckedPos; the confirm button later reads data at that index.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

//这是选择指定老师的科目的
public class ChooseSubjectActivitySpecified extends Activity{

	
	private ImageView backImageView;//记录返回图标文本
	private TextView ensureTextView;//确定图标
	
	private ListView courseListView;//课程列表
	private List<Map<String,String>> data;//保存请求回来的数据的List
	private SimpleAdapter courseAdapter;//给课程设置的ListView的适配器
	/**
	 * -1 means no row is ticked; otherwise it is the adapter position of the one ticked row, used
	 * by the confirm button to index data.
	 */
	private int hasCheckedPos = -1;//记录前一次点击的项
	
	private ProgressDialog pd;//进度条
	
	//记录指定老师需要的信息
	private String userid;//当前用户的userid
	private String latitude;//纬度
	private String longitude;//经度
	private String location;//都道
	private String account;//当前进行设置指定的用户的account
	private String teacherId;//当前被指定的老师的ID
	
	private String grade;//年级
	private String subject;//科目
	private String courseId;//课程ID
	private String price;//老师的价格
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choosesubject_from_list);
		
		// All six extras become fields of the course request JSON; a missing teacherid makes
		// loadingCourse report failure without contacting the server.
		teacherId = getIntent().getStringExtra("teacherid");
		userid = getIntent().getStringExtra("userid");
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		location = getIntent().getStringExtra("location");
		account = getIntent().getStringExtra("account");
		// init must run first because it creates pd, which loadingCourse shows immediately.
		init();
		loadingCourse();
	}
	//请求课程列表，显示在ListView上
	private void loadingCourse(){
		pd.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 1 also dismisses pd and shows the generic server toast, so a missing
				// teacher ID looks the same to the user as a network failure.
				if(teacherId==null){
					//老师ID为NULL  直接弹Toast
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("teacherid", teacherId);
					jsonObject.put("userid", userid);
					jsonObject.put("latitude", latitude);
					jsonObject.put("longitude", longitude);
					jsonObject.put("location", location);
					jsonObject.put("account", account);
					String InputData = jsonObject.toString();
					// The JSON is wrapped by RequestData.getBase64ZipXml together with the device
					// value from MyUtils.getIMEI, TransCode.GET_TEACHER_COURSE and the account,
					// and the result is sent by CustomerHttpClient.sendPost.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMEI(ChooseSubjectActivitySpecified.this), TransCode.GET_TEACHER_COURSE, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					
					Message message = new Message();
					
					if (TextUtils.isEmpty(result)) {
						message.what = 1;
						mHandler.sendMessage(message);
					}
					else {
						// The reply is unpacked by MsgUnit, and the text of its output-data node
						// is the JSON that parseJsonUtils turns into one map per course.
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						
						// data is assigned here on the worker thread and only read by the handler
						// after message 2 arrives.
						data = parseJsonUtils.getSpecifiedTeacherCourse(response);
						
						message.what = 2;
						mHandler.sendMessage(message);
					}
					
					
				} catch (IOException e) {	
					e.printStackTrace();
					// Both exception paths report code 1, so the handler always dismisses pd
					// whatever the outcome.
					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
				
				
			}
		}).start();
		
		
	}

	//初始化控件
	private void init() {
		backImageView = (ImageView) findViewById(R.id.choosesubject_back);
		ensureTextView = (TextView) findViewById(R.id.choosesubject_ensure);
		courseListView = (ListView) findViewById(R.id.course_listview);
		
		pd = new ProgressDialog(ChooseSubjectActivitySpecified.this);
		pd.setCancelable(true);
		pd.setMessage("正在加载...");
		
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		backImageView.setOnClickListener(myOnClickListener);
		ensureTextView.setOnClickListener(myOnClickListener);
	}
	
	//设置点击事件
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choosesubject_back:
				ChooseSubjectActivitySpecified.this.finish();
				break;
			case R.id.choosesubject_ensure:
				if(hasCheckedPos == -1){
					Toast.makeText(ChooseSubjectActivitySpecified.this, "请选择课程", Toast.LENGTH_SHORT).show();
				}
				else{//取出所选课程的 grade subject courseId price
					// Each row map is expected to carry grade, subject, courseId and price keys;
					// only grade and subject are shown in the list.
					Map<String,String> map = data.get(hasCheckedPos);
					grade = map.get("grade");
					subject = map.get("subject");
					courseId = map.get("courseId");
					price = map.get("price");
					
					
					
					//把所选课程信息返回
					ChooseSubjectActivitySpecified.this.setResult(111, new Intent(ChooseSubjectActivitySpecified.this,SpecifiedMatchActivity.class).putExtra("grade", grade)
																																.putExtra("subject", subject)
																																.putExtra("price", price)
																																.putExtra("courseId", courseId));
					ChooseSubjectActivitySpecified.this.finish();
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views; code
	 * 1 means failure and code 2 means data was parsed.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//老师ID为null或服务器无响应
			case 1:
				pd.dismiss();
				Toast.makeText(ChooseSubjectActivitySpecified.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			//	请求到课程列表啦
			case 2:
				pd.dismiss();
				// The parser can return null even when the server answered, which is reported with
				// the same failure toast.
				if(data==null){
					Toast.makeText(ChooseSubjectActivitySpecified.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
					break;
				}
				// The adapter binds only grade and subject into each row; the checkbox state is
				// changed by hand in the click listener below.
				courseAdapter = new SimpleAdapter(ChooseSubjectActivitySpecified.this, data, 
											  R.layout.item_list_course, 
											  new String[]{"grade","subject"}, new int[] {R.id.grade_textview,R.id.subject_textview});
				courseListView.setAdapter(courseAdapter);
				
				
				
				courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.course_checkbox);
						
						// A tap toggles this row's box; the branches below keep at most one row
						// ticked.
						cb.setChecked(!cb.isChecked());
						
						//只能选择一个Item
						
						if (hasCheckedPos == -1) {
							//记录
							hasCheckedPos = position;
						}
						else {
							//点的是同一个
							if (hasCheckedPos == position) {
								// Tapping the already ticked row unticks it and returns to the
								// no-selection state.
								hasCheckedPos = -1;
							}
							//点的是两个不同的
							else if (hasCheckedPos != position) {
								//把现有的选中的给不选中（子视图只有屏幕上的那些行，从第一个可见行数起）
								View hasCheckedItemView = courseListView.getChildAt(hasCheckedPos - courseListView.getFirstVisiblePosition());
								if (hasCheckedItemView != null) {
									CheckBox hasCheckedcb = (CheckBox) hasCheckedItemView.findViewById(R.id.course_checkbox);
									hasCheckedcb.setChecked(false);
								}
								hasCheckedPos = position;
							}
						}
						
					}
				});

				break;
			default:
				break;
			}
		}
		
		
	};
	
}
