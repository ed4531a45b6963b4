/*
 * Shows the introduction tab of a reference book and lets the user open its PDF and audio in a
 * reader. After the host activity is created, a worker thread posts the book query to the server.
 * mHandler then receives numbered messages and fills the text views, tags and cover. Tapping the
 * read button fetches the file URLs the same way, and download() builds a dialog with one
 * FileDownloadThread per file not already cached on disk. The finish callbacks share
 * hasDownloadedFinished, so the reader activity starts after the last started download finishes,
 * or at once when nothing needs downloading.
 */
package com.example.beibeistudent.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.R;
import com.example.beibeistudent.RefbookDetailActivity;
import com.example.beibeistudent.RefbookpdfReadingActivity;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.DisplayUtils;
import com.example.beibeistudent.util.FileDownloadThread;
import com.example.beibeistudent.util.FileDownloadingProgressListener;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.SimpleFileDownloadingProgressListener;
import com.example.beibeistudent.util.StorageOperatingHelper;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.DownloadFileAlertDialog;
import com.example.beibeistudent.view.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a RefbookDetailActivity, since onActivityCreated and the request thread cast
 * the context to it for the book id, user details, location and cover view.
 */
public class DetailRefbookIntroFragment extends Fragment {
	
	private static final String LOG_TAG = DetailRefbookIntroFragment.class
			.getSimpleName();
	private String account;
	private String userid;
	private String phone;
	private String longitude;
	private String latitude;
	private String location;
	private String bookId;
	/**
	 * Parsed download response; message 3 checks its "0" entry before reading the "pdf" and
	 * "audio" URLs.
	 */
	private Map<String, String> map;
	private FlowLayout courseTagsContainer;
	private TextView tvCourseGrade;
	private ImageView ivBookCover;
	private TextView tvCourseIntro;
	private TextView tvCourseLength;
	private TextView tvAuthorIntro;
	private TextView tvRead;

	/**
	 * Cover bitmap written by loadImage's thread before it sends message 2; null makes the handler
	 * show a toast instead.
	 */
	private Bitmap bm;
	private Context mContext;
	/**
	 * Parsed intro response: message 1 checks the "0" entry of index 0, and index 1 holds the book
	 * fields read by loadRefbookIntro.
	 */
	private List<Map<String, String>> mapList;
	/**
	 * Bound to the looper of the thread that creates the fragment. Worker threads hand results
	 * over through fields plus a message code: 0 server failure, 1 intro parsed, 2 cover fetched,
	 * 3 download URLs parsed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "亲，服务器好像不给力，请稍等", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// The first map only acts as a status marker through its "0" entry; the content is
				// in the second map.
				if (mapList != null && mapList.get(0).get("0") != null) {
					Map<String, String> contentMap = mapList.get(1);// 获取教材内容
					loadRefbookIntro(contentMap);
				}
				break;
			case 2:
				if (bm != null) {
					ivBookCover.setImageBitmap(bm);
				} else {
					Toast.makeText(mContext, "教材封面加载失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:
				if (map != null && map.get("0") != null) {
					// Stored in fields because download() and the dialog callbacks read them
					// later.
					pdfUrl = map.get("pdf");
					audioUrl = map.get("audio");
					download();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentContentView = inflater.inflate(
				R.layout.fragment_refbook_introduction_opts, container, false);
		
		initViews(fragmentContentView);// 初始化视图
		return fragmentContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The request starts here rather than in onCreateView because it needs the activity. The
		// cover view belongs to the activity's layout, not this fragment's.
		mContext = getActivity();// 获取Activity
		bookId = ((RefbookDetailActivity) mContext).getBookId();
		ivBookCover = ((RefbookDetailActivity) mContext).getIvBookCover();
		getRefbookIntro();// 获取网络数据
	}

	public static DetailRefbookIntroFragment newInstance() {
		DetailRefbookIntroFragment detailRefbookIntroFragment = new DetailRefbookIntroFragment();

		return detailRefbookIntroFragment;
	}

	private void loadImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				bm = MyUtils.getInternetPicture(url);// 获取图像

				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Builds a JSON body from the activity's user, location and book values, wraps it with
	 * RequestData.getBase64ZipXml and posts it off the calling thread. An empty reply or an
	 * IOException sends message 0; otherwise the outputData text is parsed into mapList and
	 * message 1 is sent.
	 */
	private void getRefbookIntro() {
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();

				// loadRefbookdownloadData reads these fields later, so it depends on this thread
				// having run.
				account = ((RefbookDetailActivity) mContext).getAccount();
				userid = ((RefbookDetailActivity) mContext).getUserid();
				// The account value doubles as the phone argument of the request envelope.
				phone = account;
				longitude = ((RefbookDetailActivity) mContext).getLongitude();
				latitude = ((RefbookDetailActivity) mContext).getLatitude();
				location = ((RefbookDetailActivity) mContext).getLocation();
				bookId = ((RefbookDetailActivity) mContext).getBookId();

				try {
					jsonObject.put("account", account);
					jsonObject.put("userid", userid);
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("location", location);
					jsonObject.put("bookId", bookId);

				} catch (JSONException e1) {
					// The error is only printed, and the request is still sent with the keys put
					// so far.
					e1.printStackTrace();
				}

				String InputData = jsonObject.toString();// 输入数据

				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(mContext), TransCode.GET_REFBOOK_DETAIL_INTRO, "1", phone,
							InputData);// 参数
					String result = CustomerHttpClient.sendPost(param);//发送请求

					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					} else {

						MsgUnit info = new MsgUnit(result);// 将返回的数据以msgUnit对象形式返回
						Element element = info.getOutputDataNode();// 从object中获取outputData的节点
						String response = element.getText();// outputData中的数据

						mapList = parseJsonUtils.getRefbookInDetail(response);// 解析返回数据

						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}

			}

		}.start();

	}

	private void initViews(View view) {
		tvCourseGrade = (TextView) view.findViewById(R.id.tv_refbook_detail_grade);
		tvRead=(TextView) view.findViewById(R.id.btn_read_refbook);
		
		tvCourseIntro = (TextView) view.findViewById(R.id.tv_course_intro);
		tvCourseLength = (TextView) view.findViewById(R.id.tv_course_length);
		tvAuthorIntro = (TextView) view.findViewById(R.id.tv_author_intro);
		courseTagsContainer = (FlowLayout) view.findViewById(R.id.fl_tags);
		
		tvRead.setOnClickListener(instantReadOnClickListener);
	}

	/**
	 * Fills the intro views from the parsed map and starts the cover fetch. It then adds one tag
	 * view per comma-separated mark value; for example, mark "a,b" gives two TextViews.
	 */
	private void loadRefbookIntro(Map<String, String> contentMap) {
		tvCourseGrade.setText(contentMap.get("category"));
		tvCourseIntro.setText(contentMap.get("description"));
		tvCourseLength.setText("课程学时: " + contentMap.get("classHours") + " 学时");
		tvAuthorIntro.setText(contentMap.get("authDesc"));

		loadImage(contentMap.get("coverPhoto"));
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (contentMap.get("mark")!=null) {
			String[] tags = contentMap.get("mark").split(",");

			for (String t : tags) {

				// Inflated without a parent, so the MarginLayoutParams below decide its size and
				// its 6dp right margin, converted to pixels.
				TextView textView = (TextView) inflater.inflate(
						R.layout.flowlayout_textview, null);
				textView.setText(t);
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = DisplayUtils.dip2px(mContext, 6f);
				courseTagsContainer.addView(textView, lp);
			}
		}

	}
	
	/**
	 * Same request path as getRefbookIntro, but sends only account, userid and bookId with the
	 * download-URL transaction code. Success stores the parsed map and sends message 3.
	 */
	private void loadRefbookdownloadData() {
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("account", account);
					jsonObject.put("userid", userid);
					jsonObject.put("bookId", bookId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String InputData = jsonObject.toString();// 输入数据

				try {
					String param = RequestData.getBase64ZipXml(
							MyUtils.getIMEI(mContext), TransCode.GET_REFBOOK_DOWNLOAD_URLS, "1", account,
							InputData);// 参数
					String result = CustomerHttpClient.sendPost(param);

					if (TextUtils.isEmpty(result)) {
						Message message = new Message();
						message.what = 0;
						mHandler.sendMessage(message);
					} else {

						MsgUnit info = new MsgUnit(result);// 将返回的数据以msgUnit对象形式返回
						Element element = info.getOutputDataNode();// 从object中获取outputData的节点
						String response = element.getText();// outputData中的数据

						map = parseJsonUtils.RefbookPDFandAudio(response);// 解析返回数据

						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}

			}

		}.start();

	}
	
	private View.OnClickListener instantReadOnClickListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			loadRefbookdownloadData();
		}};
	
	/**
	 * 当前操作选项的弹出框
	 */
	private DownloadFileAlertDialog downloadDialog;
	
	/**
	 * Shows the dialog in every case. With neither URL it only shows a message. Otherwise each
	 * file is either reported as cached, with its local path kept for the reader, or gets a
	 * download thread in threadList. Nothing starts until onConfirm.
	 */
	private void download() {

		downloadDialog = new DownloadFileAlertDialog(mContext);
		if (TextUtils.isEmpty(pdfUrl) && TextUtils.isEmpty(audioUrl)) {
			
			downloadDialog.setMsg("没有可获得的教材");
			downloadDialog.show();
			downloadDialog.setContentView();
			downloadDialog.setButtonsOnClickListener(optionsButtonsListener);
			
		} else {// 创建线程下载pdf和音频文件，并将文件名设置到downloadDialog
			
			threadList = new ArrayList<FileDownloadThread>();
			// 判断文件是否已经缓存
			String pdfUri = isCached(pdfUrl, StorageOperatingHelper.TYPE.PDF);
			// isCached returns null for a null URL, so a missing or empty PDF URL goes to the else
			// branch and adds no thread.
			if (pdfUrl != null && !TextUtils.isEmpty(pdfUri)) {
				pdfPath = pdfUri;

				downloadDialog.setPdfInfo("教材的pdf文件已缓存在本地");
			} else {
				if (!TextUtils.isEmpty(pdfUrl)) {
					String packageName = mContext.getPackageName();
					// Same name that isCached looked for, so the dialog shows the file the thread
					// will write.
					String fileName = getFileNameFromUrl(pdfUrl);
					downloadDialog.setPdfInfo(fileName);
					FileDownloadThread pdfThread = new FileDownloadThread(
							"pdf", packageName + "/download/", fileName,
							pdfUrl);
					pdfThread.setProgressListener(pdfDownloadingProgressListener);
					threadList.add(pdfThread);

				}

			}
			String audioUri = isCached(audioUrl, StorageOperatingHelper.TYPE.AUDIO);
			if (audioUrl != null && !TextUtils.isEmpty(audioUri)) {
				audioPath = audioUri;
				downloadDialog.setAudioInfo("教材的音频文件已缓存在本地");
			} else {
				if (!TextUtils.isEmpty(audioUrl)) {
					String packageName = mContext.getPackageName();
					String fileName = getFileNameFromUrl(audioUrl);
					downloadDialog.setAudioInfo(fileName);
					FileDownloadThread audioThread = new FileDownloadThread(
							"audio", packageName + "/download/", fileName,
							audioUrl);
					audioThread.setProgressListener(audioDownloadingProgressListener);
					threadList.add(audioThread);
					Log.e(LOG_TAG, "audioThread被添加");
				}
			}

			downloadDialog.show();
			downloadDialog.setContentView();
			downloadDialog.setButtonsOnClickListener(optionsButtonsListener);
		}

	}

	/**
	 * 下载选项按钮的监听器
	 */
	DownloadFileAlertDialog.OptionsButtonOnClickListener optionsButtonsListener = new DownloadFileAlertDialog.OptionsButtonOnClickListener() {
		// A null threadList means download() never built one, so confirm just closes the dialog.
		// An empty list means every file was cached, and the reader opens at once. Otherwise the
		// confirm button is hidden before starting the threads, because a Thread cannot be started
		// twice.
		@Override
		public void onConfirm(Dialog dialog, View onClickView) {
			
			if(threadList==null){
				dialog.dismiss();
			}else {
				// With at most one thread there is only one finish callback, so the flag is preset
				// here. With two, it is cleared so the first finishing download does not open the
				// reader alone, whatever an earlier tap left in it.
				hasDownloadedFinished = threadList.size() <= 1;
				if(threadList.size()<=0){
					dealingDownloadingFinishCompletely();
				}else {
					onClickView.setVisibility(View.GONE);
					
					for (FileDownloadThread fileDownloadThread : threadList) {
						fileDownloadThread.start();
						
					}
				}
				
			} 

		}
		@Override
		public void onCancle(Dialog dialog, View onClickView) {
			// cancleDownloading is called on every thread in the list before the dialog closes.
			if(threadList!=null&&threadList.size()>0){//执行取消后台下载
				for (FileDownloadThread fileDownloadThread : threadList) {
					fileDownloadThread.cancleDownloading();
				}
			}
			dialog.dismiss();
			
		}
	};
	private String pdfUrl;
	private String audioUrl;
	/**
	 * Read and set only inside the synchronized dealingDownloadingFinishCompletely, apart from the
	 * preset in onConfirm.
	 */
	private boolean hasDownloadedFinished = false;
	/**
	 * Filled by download(), started by onConfirm and cancelled by onCancle.
	 */
	private List<FileDownloadThread> threadList;
	/**
	 * Set either from the cache check or by the PDF finish callback, and passed to the reader as
	 * an extra; with no PDF URL it is never set by this class.
	 */
	private String pdfPath;
	private String audioPath;

	/**
	 * 判断文件是否已缓存到磁盘 如果是，则返回文件的绝对路径名称，否则返回null
	 * 
	 * @param fileUrl 文件下载地址
	 * @param type 文件类型
	 * @return 缓存文件的绝对路径，未缓存时为null
	 */
	private String isCached(String fileUrl, StorageOperatingHelper.TYPE type) {
		String cachedFilePath = null;
		if (fileUrl == null) {
			return cachedFilePath;
		}
		// Example: for a URL ending in "/b.pdf", this checks for "b.pdf" in the PDF cache and
		// returns that directory plus "/b.pdf".
		String cachedFileName = getFileNameFromUrl(fileUrl);
		boolean isCachedFile = StorageOperatingHelper.checkDiskHasCached(
				cachedFileName, type);

		if (isCachedFile) {
			cachedFilePath = StorageOperatingHelper
					.getAudioOrPdfCachedAbsoluteDir(type)
					+ "/" + cachedFileName;
		}
		return cachedFilePath;

	}

	/**
	 * pdf文件(或audio文件)下载进度监听器，监测下载进度，在获取pdf文件(或audio文件)的路径后走下一步调用
	 */
	FileDownloadingProgressListener pdfDownloadingProgressListener = new SimpleFileDownloadingProgressListener() {
		@Override
		public void downloadingProgressUpdate(int length, int position,
				int percent) {
			// percent is forwarded unchanged to the dialog's PDF progress.
			downloadDialog.setPDFProgress(percent);

		}

		@Override
		public void downloadingFinished(String filePath) {
			// The path is stored before the shared check so the reader intent can include it.
			pdfPath = filePath;
			dealingDownloadingFinishCompletely();

		}

	};
	/**
	 * pdf文件(或audio文件)下载进度监听器，监测下载进度，在获取pdf文件(或audio文件)的路径后走下一步调用
	 */
	FileDownloadingProgressListener audioDownloadingProgressListener = new SimpleFileDownloadingProgressListener() {
		@Override
		public void downloadingProgressUpdate(int length, int position,
				int percent) {
			downloadDialog.setAudioProgress(percent);

		}

		@Override
		public void downloadingFinished(String filePath) {
			// Same order as the PDF callback: store the path, then let the shared check decide
			// whether to open the reader.
			audioPath = filePath;
			dealingDownloadingFinishCompletely();
		}

	};

	/**
	 * 当pdf和audio下载完成后应做的事情
	 */
	private synchronized void dealingDownloadingFinishCompletely() {

		// synchronized keeps two finishing threads from both seeing false. Example with two
		// downloads: the first call sees false and only sets the flag; the second sees true,
		// closes the dialog and starts the reader with both paths. The flag stays true afterwards.
		if (hasDownloadedFinished) {

			if (downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
			// 启动Refbookpdf阅读器
			startActivity(new Intent(mContext, RefbookpdfReadingActivity.class)
					.putExtra("audioPath", audioPath).putExtra("pdfPath",
							pdfPath));

		}
		hasDownloadedFinished = true;

	}

	/**
	 * 获取文件名称，文件名称即为下载地址的最后一个/后的字符串
	 * 
	 * @param fileUrl 文件下载地址
	 * @return 文件名称
	 */
	private String getFileNameFromUrl(String fileUrl) {

		String fileName = null;

		String[] segments = fileUrl.split("/");
		fileName = segments[segments.length - 1];

		return fileName;
	}
}
