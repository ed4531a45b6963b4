/*
 * A vertical picker that draws the current item centred between two lines, with neighbours above
 * and below shifted by scrollOffset. Drags change scrollOffset directly; a fling runs a Scroller
 * whose steps computeScroll passes to doScroll, which changes currentItem each time the offset
 * passes a whole item height. When a gesture ends, justify scrolls to the nearest whole item, and
 * the justifying flag stops that scroll from being justified again.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 滚轮选择器：中间画当前项，上下各画两项；上下拖动或甩动改变当前项，松手后停在整项上。
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private StrericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int scrollOffset;// 当前项离中心的偏移，向下为正
	private int lastScrollY;
	private float lastTouchY;
	private boolean justifying;// 正在回到整项位置
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Scroller scroller;
	private final GestureDetector detector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		// Each row is twice the text size tall; measuring, drawing and scrolling all use this
		// unit.
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// The fling starts from 0 and lastScrollY is reset, so computeScroll turns
				// absolute scroller positions into deltas.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		// Requires an adapter to be set; an empty adapter leaves index 0.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollOffset = 0;
		invalidate();
	}

	/** 是否循环：最后一项之后接着第一项 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 松手后回到整项位置时用的插值器 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, (int) paint.measureText(adapter.getItem(i)));
		}
		// Width fits the widest item plus one item height of margin; height fits five rows.
		setMeasuredDimension(resolveSize(width + itemHeight, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFCCCCCC);// 选中框
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		float textShift = -(paint.descent() + paint.ascent()) / 2;
		// Runs from -3 to 3, one row past each side of the five visible, so a row sliding in is
		// already drawn. With cyclic on, index -1 in 10 items wraps to 9.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + scrollOffset + textShift, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		detector.onTouchEvent(event);// 按下停止滚动，甩动开始惯性滚动
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			// Example: lastTouchY 100 and a move to 103.7 scroll by 3 and keep 0.7 for the next
			// move.
			lastTouchY += delta;// 不足一像素的部分留到下次
			doScroll(delta);
			break;
		case MotionEvent.ACTION_UP:
			// After a fling the scroller is still running, and computeScroll justifies when it
			// ends.
			if (scroller.isFinished()) {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
				} else {
					justify();// 甩动结束后停到整项上
				}
			}
			invalidate();
		}
	}

	/** 滚动delta像素，越过整项时改变当前项 */
	private void doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollOffset += delta;
		// Division truncates toward zero. With itemHeight 40, currentItem 5 and offset 30: a delta
		// of 25 gives offset 55, item 4, offset 15; a delta of -85 gives -55, item 6, offset -15.
		// Dragging down brings earlier items to the centre.
		int pos = currentItem - scrollOffset / itemHeight;
		scrollOffset %= itemHeight;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos >= count) {
			// Without cycling the item stops at the first or last and the leftover offset is
			// dropped.
			pos = pos < 0 ? 0 : count - 1;
			scrollOffset = 0;
		}
		currentItem = pos;
		invalidate();
	}

	/** 从当前偏移滚到最近的整项 */
	private void justify() {
		int delta = -scrollOffset;
		// Example with itemHeight 40: offset 10 scrolls back by 10, offset 25 goes on by 15 to the
		// next item, offset -25 moves by -15.
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			delta = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
		}
		if (delta != 0) {
			justifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, 400);
			invalidate();
		}
	}
}
