/*
 * Binds book rows (maps of strings) to item_list_refbook rows. The cover image and three text
 * views are cached in a ViewHolder on the row's tag, so recycled rows skip the lookups. Text comes
 * straight from the map, and the cover is handed to the shared ImageLoader, which loads it
 * asynchronously into the row's image view.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 参考书列表的适配器：每行一本书（getRefbookListByCatagory 的书目行），显示缩略图、书名、阅读人数和标签。
 */
public class RefbooksAapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mData;

	public RefbooksAapter(Context context, List<Map<String, String>> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// mContext is used only for inflating; the cover is loaded through the global
			// ImageLoader instance, not one passed in.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_refbook, parent, false);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_refbook_cover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.refbook_name);
			holder.tvReadNum = (TextView) convertView.findViewById(R.id.refbook_studying_status);
			holder.tvMark = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> book = mData.get(position);
		holder.tvTitle.setText(book.get("title"));
		// The read count is shown as given, followed by the fixed suffix. A missing readNum shows
		// as "null人在读".
		holder.tvReadNum.setText(book.get("readNum") + "人在读");
		holder.tvMark.setText(book.get("mark"));
		// 缩略图地址是完整的网络地址
		ImageLoader.getInstance().displayImage(book.get("thumbnail"), holder.ivCover);
		return convertView;
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle, tvReadNum, tvMark;
	}
}
