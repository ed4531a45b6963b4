/*
 * Row of three tabs for a detail page that marks one tab as selected with orange bold text and an
 * orange indicator line. A tap first reports position 1, 2 or 3 to the OnTabClickListener. It then
 * restyles the tabs through setSelectionItem, which clears the old tab's style before applying the
 * new one. currentIndex remembers the styled tab; it starts at 0, which matches no tab.
 */
package com.example.beibeistudent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.beibeistudent.R;

/**
 * <p>描述：		参考书详情页面顶部tabs</p>
 */

public class RefbookDetailTabs extends LinearLayout {

	private View tab1Indicator, tab2Indicator, tab3Indicator;
	private TextView tab1Detail, tab2Category, tab3Comment;
	/**
	 * 0 means no tab is styled yet; removeSelectionItem ignores any value outside 1 to 3.
	 */
	private int currentIndex = 0;
	
	private OnTabClickListener mOnTabClickListener;
	
	public interface OnTabClickListener {
		/**
		 * 
		 * @param position <br />1----tab上“教材详情”<br>2----tab上“教材目录”<br>3----tab上“教材评论”
		 */
		void onTabSelected(int position);
	}
	
	private OnClickListener myOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_tab_detail:
				// The listener runs before the restyle and must be set through
				// setOnTabClickListener before any tab is tapped.
				mOnTabClickListener.onTabSelected(1);
				setSelectionItem(1);
				break;
			case R.id.tv_tab_category:
				mOnTabClickListener.onTabSelected(2);
				setSelectionItem(2);
				break;
			case R.id.tv_tab_comment:
				mOnTabClickListener.onTabSelected(3);
				setSelectionItem(3);
				break;
			default:
				break;
			}
		}
	};
	
	public RefbookDetailTabs(Context context) {
		super(context);
		initView(context);
	}

	public RefbookDetailTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public RefbookDetailTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.activity_refbook_detail_tabs, null);
		tab1Detail = (TextView) view.findViewById(R.id.tv_tab_detail);
		tab2Category = (TextView) view.findViewById(R.id.tv_tab_category);
		tab3Comment = (TextView) view.findViewById(R.id.tv_tab_comment);
		tab1Indicator = view.findViewById(R.id.tab_indictor_detail);
		tab2Indicator = view.findViewById(R.id.tab_indictor_category);
		tab3Indicator = view.findViewById(R.id.tab_indictor_comment);
		
		tab1Detail.setOnClickListener(myOnClickListener);
		tab2Category.setOnClickListener(myOnClickListener);
		tab3Comment.setOnClickListener(myOnClickListener);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}
	
	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		mOnTabClickListener = onTabClickListener;
	}

	/**
	 * Clears the previous tab, then styles the new one. Example: going from 1 to 3, tab 1 returns
	 * to black text and a white line, and tab 3 turns orange. A position outside 1 to 3 clears the
	 * old tab, is stored, and leaves no tab selected.
	 */
	public void setSelectionItem(int position) {
		removeSelectionItem(currentIndex);
		currentIndex = position;
		switch (position) {
		case 1:
			setItemSelectedStyle(tab1Detail, tab1Indicator);
			break;
		case 2:
			setItemSelectedStyle(tab2Category, tab2Indicator);
			break;
		case 3:
			setItemSelectedStyle(tab3Comment, tab3Indicator);
			break;
		default:
			break;
		}
	}
	
	private void removeSelectionItem(int position) {
		currentIndex = position;
		switch (position) {
		case 1:
			removeItemSelectedStyle(tab1Detail, tab1Indicator);
			break;
		case 2:
			removeItemSelectedStyle(tab2Category, tab2Indicator);
			break;
		case 3:
			removeItemSelectedStyle(tab3Comment, tab3Indicator);
			break;
		default:
			break;
		}
	}
	
	private void setItemSelectedStyle(TextView tv, View view) {
		tv.setTextColor(Color.parseColor("#F39800"));
		// Fake bold is set on the TextView's own Paint, so it stays on until
		// removeItemSelectedStyle turns it off.
		tv.getPaint().setFakeBoldText(true);
		view.setBackgroundColor(Color.parseColor("#F39800"));
	}
	
	private void removeItemSelectedStyle(TextView tv, View view) {
		tv.setTextColor(Color.parseColor("#000000"));
		tv.getPaint().setFakeBoldText(false);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
	}

}
