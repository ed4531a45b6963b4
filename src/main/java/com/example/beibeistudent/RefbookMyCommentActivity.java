/*
 * Collects a star rating and optional review text for a book and submits them to the server.
 * onCreate reads the book id from the launching intent and the user id, account and location
 * values from the "localusers" preferences, then init binds the views. The rating listener keeps
 * score current, and the commit button opens a progress dialog and calls Comment. Comment builds a
 * JSON body on a new thread, wraps and posts it, parses the reply into map, then posts message 1
 * or 2 to mHandler, which dismisses the dialog on the main thread and shows the result.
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
import android.widget.Button;
import android.widget.EditText;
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class RefbookMyCommentActivity extends Activity{
	
	private ImageView back;
	private Button commitBtn;
	private RatingBar ratingBar;
	private TextView gradeText;
	private EditText commentEdit;
	/**
	 * Value sent when the user never moves the rating bar; otherwise it is replaced with
	 * String.valueOf(rating), so a rating of 3.5f becomes "3.5".
	 */
	private String score="5.0";
	private ProgressDialog pd;
	private SharedPreferences preferences;
	private String userid;
	private String account;
	private String latitude;
	private String longitude;
	private String location;
	private String bookId;
	private String content;
	private String orderid;
	/**
	 * Parsed server reply: key "0" marks success and "-1" marks failure, each mapped to the text
	 * to show. The worker thread replaces the whole map before it sends message 1.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycomment);
		bookId=getIntent().getStringExtra("bookId");
		preferences=getSharedPreferences("localusers", Context.MODE_PRIVATE);
		// Any of these can be null when the key is absent; org.json's put with a null value
		// removes the key, so such a field is simply left out of the request.
		userid=preferences.getString("userid", null);
		account=preferences.getString("account",null);
		latitude=preferences.getString("latitude", null);
		longitude=preferences.getString("longitude", null);
		location=preferences.getString("location", null);
		init();
		
	}

	
	

	private void init() {
		   map=new HashMap<String, String>();
		   back=(ImageView)findViewById(R.id.mycomment_back);
		   ratingBar=(RatingBar)findViewById(R.id.MyLargeRatingBar);
		   gradeText=(TextView) findViewById(R.id.mycomment_grade);
		   commentEdit=(EditText)findViewById(R.id.mycomment_content);
		   commitBtn=(Button) findViewById(R.id.mycomment_comimt);
		   
		
		  back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		  ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {  
              
              @Override  
              public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {  
                  gradeText.setText("评分:"+rating);  
                  score=String.valueOf(rating);
              }  
          });  
		  commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread before the worker starts, so the thread sends
				// the text as it was when the button was pressed.
				content=commentEdit.getText().toString();
				pd=new ProgressDialog(RefbookMyCommentActivity.this);
				pd.setMessage("正在提交信息…");
				pd.setCancelable(true);
				pd.show();
				Comment();
			}
		});
		
		
	}

	//服务器相关
	   //用于更新ui界面进度
	   Handler mHandler=new Handler()
	   {
		   // Runs on the main thread because mHandler was created there: what 1 means a reply was
		   // parsed into map, and what 2 means the reply was empty or the post threw IOException.
		   public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				// On success the toast is shown and the screen closes; on failure the user stays
				// on the screen and can edit the comment and submit again.
				if (map.containsKey("0")) {
					Toast.makeText(RefbookMyCommentActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
                    finish();					
				} else {
					// "-1"
					Toast.makeText(RefbookMyCommentActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				pd.dismiss();
				Toast.makeText(RefbookMyCommentActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
				default:
					break;
			}
		};
	};
		private void Comment() {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject jsonObject=new JSONObject();
					try {
						jsonObject.put("userId", userid);
						jsonObject.put("latitude", latitude);
						jsonObject.put("location", location);
						jsonObject.put("longitude", longitude);
						jsonObject.put("score",score);
						jsonObject.put("bookId", bookId);
						// Null or empty text is sent as an empty string, so the content key is
						// always present.
						if (TextUtils.isEmpty(content)) {
							jsonObject.put("content", "");
						} else {
						jsonObject.put("content", content);	
						}
						//JSONObject字符串
						String InputData=jsonObject.toString();
						String SendData;
						try {
							// The JSON text becomes the input payload of the request envelope,
							// together with the device IMEI, the COMMENT_U2R transaction code and
							// the account.
							SendData = RequestData.getBase64ZipXml(MyUtils.getIMEI(RefbookMyCommentActivity.this),TransCode.COMMENT_U2R,"1",account,InputData);
							String receiveData=CustomerHttpClient.sendPost(SendData);
							Message msg=new Message();
							if (TextUtils.isEmpty(receiveData)) {
								msg.what=2;
								mHandler.sendMessage(msg);
							} else {
								MsgUnit info=new MsgUnit(receiveData);
								// The server's JSON reply is the text of the output data node of
								// the decoded envelope.
								Element element=info.getOutputDataNode();
								String jsonString=element.getText();
								map=parseJsonUtils.Register(jsonString);
								msg.what=1;
								mHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			}).start();
		}
	
}
