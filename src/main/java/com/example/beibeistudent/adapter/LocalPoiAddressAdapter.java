/*
 * Lists saved place-history entries (LocalPoitem), showing each one's title and snippet in an
 * item_list_poi row. A row passed back as convertView is reused, but no holder is kept, so the two
 * text views are looked up again on every call.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.entity.LocalPoitem;

import java.util.List;

/**
 * 地点搜索历史列表（本地数据库）：每行显示地点名称和地址。
 */
public class LocalPoiAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LocalPoitem> list;

	public LocalPoiAddressAdapter(Context context, List<LocalPoitem> list) {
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
		// Only a null convertView is inflated; a recycled row keeps its layout and just gets new
		// text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_poi, parent, false);
		}
		LocalPoitem item = list.get(position);
		((TextView) convertView.findViewById(R.id.poi_name)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.poi_address)).setText(item.getSnippet());
		return convertView;
	}
}
