/*
 * STAND-IN for com.github.barteksc.pdfviewer.listener.OnPageChangeListener of the PDF viewer
 * library (com.github.barteksc:android-pdf-viewer), which is not served here.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told the page shown (from 1) and the document's page count. */
public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
