/*
 * Does nothing for every FileDownloadingProgressListener callback, so a caller can subclass it and
 * override only the events it needs.
 */
package com.example.beibeistudent.util;

public class SimpleFileDownloadingProgressListener implements FileDownloadingProgressListener {

	@Override
	public void downloadingStarted(String filePath, int length,
			String downloadUrl) {
		
	}

	@Override
	public void downloadingProgressUpdate(int length, int currentLength,
			int progress) {
		
	}

	@Override
	public void downloadingFinished(String filePath) {
		
	}

	@Override
	public void downloadingError(String errorMsg) {
		
	}

	@Override
	public void downloadingCancle() {
	}
	
	

}
