package com.example.beibeistudent.util;

/**
 * 下载文件监听 ，下载文件过程中的进度监听
 */
public interface FileDownloadingProgressListener {

	/**
	 * 开始下载
	 */
	void downloadingStarted(String filePath, int length, String downloadUrl);

	/**
	 * 下载进度更新
	 */
	void downloadingProgressUpdate(int length, int currentLength, int progress);

	/**
	 * 下载成功
	 *
	 * @param filePath
	 *            文件本地路径
	 */
	void downloadingFinished(String filePath);

	/**
	 * 下载出错
	 */
	void downloadingError(String errorMsg);

	/**
	 * 下载取消
	 */
	void downloadingCancle();
}
