/*
 * Watches each touch gesture on a ViewPager and, on release, notifies the added listeners when the
 * drag ran more than a quarter of the width past the first or last page; every event is still
 * passed on to the ViewPager.
 */
package com.example.beibeistudent.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 能报告越界滑动的ViewPager：在第一页继续向右滑报告LEFT，在最后一页继续向左滑报告RIGHT。
 */
public class OverScrollViewPager extends ViewPager {
	private final List<OnPageOverScrollListener> overScrollListeners = new ArrayList<OnPageOverScrollListener>();
	private float downX;
	private int downItem;// 手指按下时的页

	public OverScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnPageOverScrollListener(OnPageOverScrollListener listener) {
		// Listeners are called in the order added; one added twice is called twice.
		overScrollListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downItem = getCurrentItem();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null
				&& getAdapter().getCount() > 0) {
			// Only ACTION_UP is checked, so a cancelled gesture reports nothing. Example: width
			// 800 gives a threshold of 200 px, so a 250 px drag to the right that began on page 0
			// reports LEFT.
			float dx = ev.getX() - downX;
			SCROLL_STATE state = null;
			if (downItem == 0 && dx > getWidth() / 4) {
				state = SCROLL_STATE.LEFT;
			} else if (downItem == getAdapter().getCount() - 1 && dx < -getWidth() / 4) {
				state = SCROLL_STATE.RIGHT;
			}
			if (state != null) {
				for (OnPageOverScrollListener l : overScrollListeners) {
					l.onPageOverScrolled(state);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 越界的方向：LEFT 第一页之前，RIGHT 最后一页之后 */
	public enum SCROLL_STATE {
		LEFT, RIGHT
	}

	public interface OnPageOverScrollListener {
		void onPageOverScrolled(SCROLL_STATE state);
	}
}
