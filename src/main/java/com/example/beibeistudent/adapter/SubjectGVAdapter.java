/*
 * Feeds the subject grid. Each cell is inflated from item_grid_subject, reused when passed back,
 * and shows the drawable resource id in the map's "image" entry together with the text of its
 * "name" entry.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.R;

import java.util.List;
import java.util.Map;

/**
 * 首页科目导航的适配器：每格一个科目图标（"image"，资源 id）和名称（"name"）。
 */
public class SubjectGVAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public SubjectGVAdapter(List<Map<String, Object>> list, Context context) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_subject, parent, false);
		}
		// The map holds Objects, so both values are cast: "image" must be an Integer and "name" a
		// String, or a ClassCastException follows. A missing "image" gives null, and unboxing it
		// throws NullPointerException.
		Map<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_subject)).setImageResource((Integer) map.get("image"));
		((TextView) convertView.findViewById(R.id.gridview_item)).setText((String) map.get("name"));
		return convertView;
	}
}
