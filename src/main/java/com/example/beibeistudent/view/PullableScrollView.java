/*
 * Content for PullToRefreshLayout that allows a pull-down only when scrolled to the top and a
 * pull-up only when scrolled to the bottom.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * PullToRefreshLayout 的内容：滚到顶部时可以下拉，滚到底部时可以上拉。
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// Example: a child 1500 px tall in a 600 px view allows pull-up at scrollY 900 or more;
		// with no child it is always allowed.
		return getChildCount() == 0
				|| getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
