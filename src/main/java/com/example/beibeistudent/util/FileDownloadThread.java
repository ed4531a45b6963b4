/*
 * Downloads one URL into a file on external storage on its own thread, and reports start,
 * progress, finish, cancel and error to an optional listener. The constructor fixes the target
 * directory as the storage root plus filePath and suffix, and creates that directory when needed.
 * run then encodes the URL and streams the body into fileName in 1 KB chunks. It stops at the end
 * of the stream or once cancelUpdate is set. The listener must be set before start to receive the
 * early events.
 */
package com.example.beibeistudent.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {

	private static final String LOG_TAG = FileDownloadThread.class
			.getSimpleName();

	private String suffix;// 文件后缀名
	private String downloadUrl;// 文件下载地址
	private String filePath;// 文件保存路径
	/**
	 * Volatile because cancleDownloading is called from another thread while run polls this flag
	 * after each chunk is written.
	 */
	private volatile boolean cancelUpdate;// 是否已取消
	private String mSavePath;// 最终保存地址
	private String fileName;// 文件名

	private FileDownloadingProgressListener mProgressListener;

	// 容许手机浏览器支持的Uri中的一些字符
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	public FileDownloadThread(String suffix, String filePath, String fileName,
			String downloadUrl) {
		this.suffix = suffix;
		this.downloadUrl = downloadUrl;
		this.filePath = filePath;
		this.fileName = fileName;
		buildDownloadPath();
	}

	/**
	 * The listener hears downloadingCancle at once, on the calling thread. The loop stops only
	 * after its current read and write, and no finish event follows.
	 */
	public void cancleDownloading() {
		cancelUpdate = true;
		if (mProgressListener != null) {
			mProgressListener.downloadingCancle();
		}
	}

	public void setProgressListener(
			FileDownloadingProgressListener progressListener) {
		mProgressListener = progressListener;
	}

	private void buildDownloadPath() {
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			// Example: filePath "app/" with suffix "apk" gives the storage root plus "app/apk/".
			// mSavePath stays null when storage is not mounted or the directory cannot be made.
			mSavePath = sdpath + filePath + suffix + "/";
			File file = new File(mSavePath);
			if (!file.exists() && !file.mkdirs()) {
				Log.e(LOG_TAG, "创建目录失败！");
				mSavePath = null;
			}
		}
	}

	@Override
	public void run() {
		try {
			// 验证当前URL 是否包含非法的字符 ，如果包含，则进行过滤处理
			File file = new File(mSavePath, fileName);
			// Uri.encode escapes every character that is not a letter, a digit or one of
			// ALLOWED_URI_CHARS. Spaces and non-ASCII text become %-escapes, while separators and
			// existing % escapes stay as they are.
			URL url = new URL(Uri.encode(downloadUrl, ALLOWED_URI_CHARS));

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			FileOutputStream fos = new FileOutputStream(file);
			if (mProgressListener != null) {
				mProgressListener.downloadingStarted(file.getAbsolutePath(),
						length, downloadUrl);
			}
			int count = 0;
			byte[] buffer = new byte[1024];
			while (true) {
				int read = is.read(buffer);
				// read returns -1 at the end of the stream; clamping it to 0 keeps the count from
				// dropping, so the last progress call reports the full total.
				count += Math.max(read, 0);
				if (mProgressListener != null) {
					// Progress percentage, for example 512 of 2048 bytes gives 25; 0 while the
					// length is unknown.
					mProgressListener.downloadingProgressUpdate(length, count,
							length > 0 ? (int) (((float) count / length) * 100) : 0);
				}
				// Reaching the end of the stream is the only path to downloadingFinished; a cancel
				// breaks out below without it.
				if (read <= 0) {
					if (mProgressListener != null) {
						mProgressListener.downloadingFinished(file
								.getAbsolutePath());
					}
					break;
				}
				// 写入到文件中
				fos.write(buffer, 0, read);

				// 如果下载取消，关闭资源，跳出循环
				if (cancelUpdate) {
					break;
				}
			}
			// 关闭资源
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (mProgressListener != null) {
				mProgressListener.downloadingError(e.getMessage());
			}
		}
	}

	@SuppressWarnings("unused")
	private void dealError(int errCode) {
		if (errCode == -1) {
			if (mProgressListener != null) {
				mProgressListener.downloadingError("文件/目录不存在");
			}
			Log.e(LOG_TAG, "文件/目录不存在");
		}
		if (errCode == -2) {
			if (mProgressListener != null) {
				mProgressListener.downloadingError("文件不能为目录");
			}
			Log.e(LOG_TAG, "文件/目录不存在");
		}
	}
	@SuppressWarnings("unused")
	private int judgeDownloadFileValidate(File file) {
		// 0 means an existing regular file, -2 a missing path, and -1 a path that exists but is
		// not a regular file.
		int isvalidate = 0;
		if (!file.exists()) {
			isvalidate = -2;
		} else if (!file.isFile()) {
			isvalidate = -1;
		}
		return isvalidate;
	}

}
