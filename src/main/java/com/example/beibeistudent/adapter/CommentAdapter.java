/*
 * Binds comment rows, each a map of strings, to rows built from item_list_comment. getView
 * inflates a row only when no convertView is passed in. It stores the rating bar and two text
 * views in a ViewHolder on the row's tag, so a recycled row only needs its data rebound. The list
 * is kept by reference and not copied.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 老师评论列表的适配器（parseJsonUtils.getComment 的行）：评分、内容、时间。
 */
public class CommentAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_comment, parent, false);
			holder = new ViewHolder();
			holder.score = (RatingBar) convertView.findViewById(R.id.app_ratingbar);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// A missing or non-numeric score makes Float.parseFloat throw: null gives
		// NullPointerException and text such as "abc" gives NumberFormatException. In either case
		// the bar falls back to 0.
		try {
			holder.score.setRating(Float.parseFloat(map.get("score")));
		} catch (Exception e) {//无评分
			holder.score.setRating(0);
		}
		holder.content.setText(map.get("content"));
		holder.time.setText(map.get("createTime"));
		return convertView;
	}

	class ViewHolder {
		RatingBar score;
		TextView content, time;
	}
}
