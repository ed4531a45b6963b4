/*
 * Binds course rows, each a map of strings, to item_list_mycourseing rows. Inflated rows are
 * reused through a ViewHolder kept in the row's tag. getView fills four text views from the map:
 * grade and subject joined, teacher and start time behind fixed labels, and location as given.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 近期课程列表适配器：年级科目、老师、开课时间、地址（getAllOrder 的行）。
 */
public class CourseingAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	public CourseingAdapter(Context context, List<Map<String, String>> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.item_list_mycourseing, parent, false);
			holder = new ViewHolder();
			holder.subjectTextView = (TextView) convertView.findViewById(R.id.mycourse_item_subject);
			// The teacher line is bound to the view with id mycourse_item_status, not to a view
			// named for the teacher.
			holder.teacherTextView = (TextView) convertView.findViewById(R.id.mycourse_item_status);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.mycourse_item_time);
			holder.addressTextView = (TextView) convertView.findViewById(R.id.mycourse_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// Grade and subject are joined with no separator, so "高一" and "数学" give "高一数学". A missing
		// key adds the word "null", because string concatenation turns a null into that text; the
		// same holds for the labelled lines below.
		holder.subjectTextView.setText(map.get("grade") + map.get("subject"));
		holder.teacherTextView.setText("授课老师：" + map.get("teacherName"));
		holder.timeTextView.setText("开课时间：" + map.get("predictStartTime"));
		holder.addressTextView.setText(map.get("location"));
		return convertView;
	}

	class ViewHolder {
		TextView subjectTextView;
		TextView teacherTextView;
		TextView timeTextView;
		TextView addressTextView;
	}
}
