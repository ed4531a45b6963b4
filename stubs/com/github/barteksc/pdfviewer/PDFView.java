/*
 * STAND-IN for com.github.barteksc.pdfviewer.PDFView of the PDF viewer library
 * (com.github.barteksc:android-pdf-viewer), which is not served here. It renders no PDF content:
 * it reads the file, counts its pages and draws a plain page with "page N / M".
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows one page of a PDF file as a blank sheet with its number. */
public class PDFView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScrollBar scrollBar;
	private int page, pageCount;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/** Counts page objects ("/Type /Page", not "/Pages"); failing that, the page tree's largest /Count. */
	static int countPages(byte[] bytes) throws IOException {
		// Scans the raw bytes with regular expressions rather than parsing the file as the library
		// does. Page objects inside compressed streams are missed, so the page tree's largest
		// /Count is used instead; e.g. a file that hides its pages that way but says /Count 12
		// gives 12.
		String text = new String(bytes, "ISO-8859-1");
		if (!text.startsWith("%PDF")) {
			throw new IOException("not a PDF file");
		}
		int pages = 0;
		Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
		while (m.find()) {
			pages++;
		}
		if (pages == 0) {
			m = Pattern.compile("/Count\\s+(\\d+)").matcher(text);
			while (m.find()) {
				pages = Math.max(pages, Integer.parseInt(m.group(1)));
			}
		}
		if (pages == 0) {
			throw new IOException("no pages found");
		}
		return pages;
	}

	private static byte[] read(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws only a grey background and one white sheet with its label. The library draws the
		// rendered pages and lets the user scroll and zoom, which this view never does.
		canvas.drawColor(Color.LTGRAY);
		if (pageCount == 0) {
			return;
		}
		int margin = getWidth() / 20;
		paint.setColor(Color.WHITE);
		canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(getWidth() / 18f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("page " + page + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
	}

	/** What to load and whom to tell; load() reads the file on a worker thread. */
	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;
		private OnErrorListener onErrorListener;

		private Configurator(File file) {
			this.file = file;
		}

		/** the first page shown, from 1 */
		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChangeListener = listener;
			return this;
		}

		/** no minimap in the stand-in */
		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator onError(OnErrorListener listener) {
			onErrorListener = listener;
			return this;
		}

		public void load() {
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread() {
				@Override
				public void run() {
					try {
						final int count = countPages(read(file));
						handler.post(new Runnable() {
							@Override
							public void run() {
								pageCount = count;
								// Sets the page once per load, clamped into 1..count; e.g.
								// defaultPage 9 on a 4-page file shows page 4. With no scrolling,
								// onPageChanged fires only here, unlike the library, which calls
								// it on every page change.
								page = Math.max(1, Math.min(defaultPage, count));
								if (scrollBar != null) {
									scrollBar.pageChanged(page, pageCount);
								}
								invalidate();
								if (onPageChangeListener != null) {
									onPageChangeListener.onPageChanged(page, pageCount);
								}
							}
						});
					} catch (final IOException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (onErrorListener != null) {
									onErrorListener.onError(e);
								}
							}
						});
					}
				}
			}.start();
		}
	}
}
