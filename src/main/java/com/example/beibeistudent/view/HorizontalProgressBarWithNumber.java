/*
 * Draws a horizontal progress bar as two lines, the reached part and the unreached part, with the
 * whole-number percentage between them. The constructor reads colours, bar heights, text size,
 * offset and visibility once from attributes into final fields. onMeasure fits the height to the
 * thicker bar or the text. onDraw finds where the reached line ends and places the text and the
 * remaining line after it.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.example.beibeistudent.R;

/**
 * 水平进度条，在已完成部分的末端画出百分比。
 * 属性见 attrs.xml 的 HorizontalProgressBarWithNumber（progress_text_visibility：0 显示，1 不显示）。
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int reachedColor, unreachedColor, textColor;
	private final int reachedHeight, unreachedHeight, textOffset;
	private final boolean textVisible;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		unreachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, 0xFFD3D6DA);
		reachedColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, 0xFF2196F3);
		reachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, dp(2));
		unreachedHeight = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, dp(2));
		paint.setTextSize(a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		// Without its own attribute the text takes the reached bar's colour.
		textColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, reachedColor);
		textOffset = a.getDimensionPixelSize(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, dp(6));
		textVisible = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, 0) == 0;
		a.recycle();
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 2dp at density 2.75 gives 5.5 + 0.5, truncated to 6.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = textVisible ? (int) (paint.descent() - paint.ascent()) : 0;
		int height = Math.max(Math.max(reachedHeight, unreachedHeight), textHeight)
				+ getPaddingTop() + getPaddingBottom();
		// Width is the spec size as given in every mode; only the height is computed.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18%. Math.max(1,
		// ...) keeps a zero max from dividing by zero.
		String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
		float textWidth = textVisible ? paint.measureText(text) : 0;
		float gap = textVisible ? textOffset : 0;
		// 已完成部分的末端，文字画在这里；保证文字不超出右边
		float reachedEnd = Math.min(width * getProgress() / (float) Math.max(1, getMax()), width - textWidth - gap);
		// The reached end is clamped so the text fits: width 300 at full progress with text 30
		// wide and gap 6 gives min(300, 264) = 264.
		canvas.save();
		// Moving the origin to the vertical centre lets both lines be drawn at y = 0, so each
		// stroke of bar height is centred on the middle.
		canvas.translate(getPaddingLeft(), getHeight() / 2f);
		if (reachedEnd > 0) {
			paint.setColor(reachedColor);
			paint.setStrokeWidth(reachedHeight);
			canvas.drawLine(0, 0, reachedEnd, 0, paint);
		}
		if (textVisible) {
			paint.setColor(textColor);
			// The text starts half a gap after the reached end, leaving the other half before the
			// unreached line; the y value centres the glyphs on the line.
			canvas.drawText(text, reachedEnd + gap / 2, -(paint.descent() + paint.ascent()) / 2, paint);
		}
		float unreachedStart = reachedEnd + textWidth + gap;
		// At full progress the unreached line would start exactly at the width, so it is skipped.
		if (unreachedStart < width) {
			paint.setColor(unreachedColor);
			paint.setStrokeWidth(unreachedHeight);
			canvas.drawLine(unreachedStart, 0, width, 0, paint);
		}
		canvas.restore();
	}
}
