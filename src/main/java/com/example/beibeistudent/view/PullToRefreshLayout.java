/*
 * Wraps one Pullable content view, adds a header above it and a footer below it, and moves all
 * three together by translationY during a drag. dispatchTouchEvent turns finger movement into an
 * offset and a state; release either starts a refresh or load and calls the listener, or animates
 * back to zero. REFRESHING or LOADING ignores drags until refreshFinish or loadmoreFinish shows
 * the result and hideRunnable resets it a second later.
 */
package com.example.beibeistudent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.beibeistudent.R;

/**
 * 下拉刷新、上拉加载的布局。唯一的子View是实现了Pullable的内容（如PullableScrollView），
 * 刷新头放在它上方、加载脚放在它下方，拉动时三者一起移动。
 * 下拉超过头的高度松手调用onRefresh，上拉超过脚的高度松手调用onLoadMore；
 * 完成后调用refreshFinish / loadmoreFinish（0 成功，1 失败）。
 */
public class PullToRefreshLayout extends FrameLayout {
	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2, RELEASE_TO_LOAD = 3, LOADING = 4;
	private int state = INIT;
	private OnRefreshListener mListener;
	private View pullableView, refreshView, loadmoreView;
	private TextView refreshStateTv, loadStateTv;
	private float lastY;
	private float offset;// 内容向下移动的距离，上拉时为负
	private ValueAnimator animator;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first inflated child and implement Pullable, since
		// dispatchTouchEvent casts it. Header and footer are added after it, so setOffset's loop
		// moves them too.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.pull_to_refresh_layout_header, this, false);
		loadmoreView = inflater.inflate(R.layout.pull_to_refresh_layout_footer, this, false);
		refreshStateTv = (TextView) refreshView.findViewById(R.id.state_tv);
		loadStateTv = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		addView(refreshView);
		addView(loadmoreView);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** @param refreshResult 0 成功，1 失败 */
	public void refreshFinish(int refreshResult) {
		// Calls in any other state are ignored, so a late or repeated finish does not move the
		// view.
		if (state == REFRESHING) {
			refreshStateTv.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
			postDelayed(hideRunnable, 1000);
		}
	}

	/** @param refreshResult 0 成功，1 失败 */
	public void loadmoreFinish(int refreshResult) {
		if (state == LOADING) {
			loadStateTv.setText(refreshResult == 0 ? "加载成功" : "加载失败");
			postDelayed(hideRunnable, 1000);
		}
	}

	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			changeState(INIT);
			moveTo(0);
		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = pullableView.getMeasuredHeight();
		pullableView.layout(0, 0, pullableView.getMeasuredWidth(), height);
		// The header sits just above the top edge and the footer just below the content,
		// off-screen until the offset brings them in.
		refreshView.layout(0, -refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), 0);
		loadmoreView.layout(0, height, loadmoreView.getMeasuredWidth(), height + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Only in INIT; while refreshing or loading, the animation to the header or footer
			// position keeps running.
			if (state == INIT && animator != null) {
				animator.cancel();// 回弹时又被按住，从当前位置接着拉
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 100 px finger move changes the offset by 50 px.
			float dy = (ev.getY() - lastY) / 2;// 拉动阻力
			lastY = ev.getY();
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			// Once pulled down the gesture keeps pulling down without asking canPullDown again,
			// and the clamp at 0 stops one drag from crossing into a pull-up; the pull-up branch
			// works the same way.
			if (offset > 0 || offset == 0 && dy > 0 && pullable.canPullDown()) {
				setOffset(Math.max(0, offset + dy));
			} else if (offset < 0 || offset == 0 && dy < 0 && pullable.canPullUp()) {
				setOffset(Math.min(0, offset + dy));
			} else {
				break;
			}
			// Example: with a header 120 px tall, an offset of 130 gives RELEASE_TO_REFRESH;
			// dropping back under 120 before release returns to INIT.
			changeState(offset >= refreshView.getHeight() ? RELEASE_TO_REFRESH
					: offset <= -loadmoreView.getHeight() ? RELEASE_TO_LOAD : INIT);
			ev.setAction(MotionEvent.ACTION_CANCEL);// 拉动时内容不滚动也不响应点击
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release while REFRESHING or LOADING matches no branch, leaving the content parked at
			// the header or footer height.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				moveTo(refreshView.getHeight());
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				moveTo(-loadmoreView.getHeight());
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				moveTo(0);
			}
			break;
		}
		// The event, possibly rewritten to a cancel, still reaches the children, and returning
		// true keeps the whole gesture coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void changeState(int to) {
		state = to;
		refreshStateTv.setText(to == RELEASE_TO_REFRESH ? "释放立即刷新" : to == REFRESHING ? "正在刷新..." : "下拉刷新");
		loadStateTv.setText(to == RELEASE_TO_LOAD ? "释放立即加载" : to == LOADING ? "正在加载..." : "上拉加载更多");
	}

	private void setOffset(float y) {
		offset = y;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(y);
		}
	}

	/** 动画移动到指定位置 */
	private void moveTo(float y) {
		if (animator != null) {
			animator.cancel();
		}
		// Starting from the current offset lets an interrupted drag or animation continue from
		// where it is.
		animator = ValueAnimator.ofFloat(offset, y).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
