/*
 * A ListView whose header grows in height when pulled down at the top and whose footer gains
 * bottom margin when pulled up at the end. onTouchEvent changes those sizes during a drag and, on
 * release, compares them with pullDistance to start a refresh or load and call the listener;
 * refreshing and loading stay set until stopRefresh or stopLoadMore.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.beibeistudent.R;

/**
 * 带下拉刷新头和加载更多脚的ListView。刷新头是第0行，所以数据的位置比行号小1。
 * 下拉超过头的高度后松手刷新；上拉超过同样的距离后松手、或点击脚，加载更多。
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private LinearLayout headerContent, footerContent;
	private TextView headerHint, headerTime, footerHint;
	private View headerProgress, footerProgress;
	private final int pullDistance;// 触发刷新或加载的拉动距离
	private float lastY = -1;
	private boolean pullLoadEnable, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = header.findViewById(R.id.xlistview_header_progress_roating_iv);
		// Added as not selectable, so the header row does not act as a clickable item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = (LinearLayout) footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progress_rotating_iv);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否显示加载更多的脚 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(GONE);
			// Because refreshing is already false, setHeaderHeight(0) also resets the hint.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(GONE);
			footerHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no gesture is tracked; this sets a start point when a gesture reaches here
		// without a recorded down.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px finger move changes the header height or footer margin by 50 px.
			int deltaY = (int) ((ev.getRawY() - lastY) / 1.8f);// 拉动阻力
			lastY = ev.getRawY();
			int headerHeight = headerContent.getLayoutParams().height;
			int footerPull = ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
			// A partly open header keeps taking the drag until its height reaches 0;
			// setSelection(0) keeps the header row at the top while it grows.
			if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight + deltaY);
				setSelection(0);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// Dragging up gives a negative delta, so subtracting it grows the bottom margin.
				setFooterPull(footerPull - deltaY);
			}
			break;
		// Every action other than down and move, cancel included, is treated as a release.
		default:// 松手
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > pullDistance) {
				refreshing = true;
				headerHint.setText("正在加载...");
				headerProgress.setVisibility(VISIBLE);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			if (pullLoadEnable
					&& ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin > pullDistance) {
				startLoadMore();
			}
			// While refreshing the header stays open at exactly pullDistance, otherwise it
			// collapses; the footer always collapses, since loading shows in its hint and
			// progress.
			setHeaderHeight(refreshing ? pullDistance : 0);
			setFooterPull(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			// The hint compares the requested height, not the clamped one, with pullDistance.
			headerHint.setText(height > pullDistance ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		footerContent.setLayoutParams(lp);
		if (!loading) {
			footerHint.setText(pull > pullDistance ? "松开载入更多" : "查看更多");
		}
	}

	private void startLoadMore() {
		// Keeps the footer click and the pull release from starting a second load while one runs.
		if (loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(VISIBLE);
		footerHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
