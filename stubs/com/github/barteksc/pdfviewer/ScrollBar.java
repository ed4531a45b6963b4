/*
 * STAND-IN for com.github.barteksc.pdfviewer.ScrollBar of the PDF viewer library
 * (com.github.barteksc:android-pdf-viewer), which is not served here.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A vertical bar whose handle shows where the page shown lies in the document. */
public class ScrollBar extends View {
	private final Paint paint = new Paint();
	private int page, pageCount;

	public ScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	void pageChanged(int page, int pageCount) {
		this.page = page;
		this.pageCount = pageCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pageCount > 0) {
			float h = (float) getHeight() / pageCount;
			canvas.drawRect(0, h * (page - 1), getWidth(), h * page, paint);
		}
	}
}
