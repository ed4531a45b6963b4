/*
 * STAND-IN for com.github.barteksc.pdfviewer.listener.OnErrorListener of the PDF viewer library
 * (com.github.barteksc:android-pdf-viewer), which is not served here.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told why a document could not be loaded. */
public interface OnErrorListener {
	void onError(Throwable t);
}
