/*
 * Lists search-result PoiItem objects, showing each place's title and snippet in an
 * item_list_poiresult row. It reuses rows passed back as convertView and finds the two text views
 * anew on every call.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.example.beibeistudent.R;

import java.util.List;

/**
 * 地点搜索结果列表：每行显示地点名称和地址。
 */
public class PoiAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PoiItem> list;

	public PoiAddressAdapter(Context context, List<PoiItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any results exist.
		// getItem and getView are only asked for positions below this count, so they are not
		// reached while the list is null.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.item_list_poiresult, parent, false);
		}
		PoiItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.poiresult_keyword)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.poiresult_address)).setText(item.getSnippet());
		return convertView;
	}
}
