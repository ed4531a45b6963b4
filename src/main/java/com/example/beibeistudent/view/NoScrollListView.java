/*
 * A ListView that always measures with a very large AT_MOST height, so it takes the full height of
 * all its rows.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：放在ScrollView等可滚动的父布局里时显示全部的行。
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The shift by two is needed because a MeasureSpec keeps its mode in the top two bits, so a
	 * size must fit in the remaining 30.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 给一个足够大的高度上限，ListView就把所有行都量进去
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
