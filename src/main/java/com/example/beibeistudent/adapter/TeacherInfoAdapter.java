/*
 * Binds teacher rows (maps of strings) to item_list_main rows with a ViewHolder and loads each
 * head picture asynchronously. The row's image view is tagged with the full picture address before
 * loading starts. When loading completes, the listener searches the NoScrollListView for a view
 * still carrying that tag and sets the rounded bitmap only there. This way a row rebound to
 * another teacher in the meantime is left alone.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.OnDisplayImageListener;
import com.example.beibeistudent.view.NoScrollListView;

import java.util.List;
import java.util.Map;

/**
 * 首页推荐老师列表的适配器（getAllTeacher 的行）：姓名、学校、科目和圆形头像（url + headPicture）。
 */
public class TeacherInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private String url;
	private NoScrollListView listView;
	private LayoutInflater inflater;

	public TeacherInfoAdapter(Context context, List<Map<String, String>> list, String url, NoScrollListView listView) {
		this.context = context;
		this.list = list;
		this.url = url;
		this.listView = listView;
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
			convertView = inflater.inflate(R.layout.item_list_main, parent, false);
			holder = new ViewHolder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.main_listview_item_head);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.main_listview_item_name);
			holder.schoolTextView = (TextView) convertView.findViewById(R.id.main_listview_item_school);
			holder.contentText = (TextView) convertView.findViewById(R.id.main_listview_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.nameTextView.setText(map.get("teacherName"));
		holder.schoolTextView.setText(map.get("school"));
		holder.contentText.setText(map.get("subject"));
		// 头像异步加载，用地址作标记，防止复用的行显示别人的头像
		String picture = url + map.get("headPicture");
		holder.headImage.setTag(picture);
		// Resetting to the default picture first keeps a recycled row from showing the previous
		// teacher's head while the new one loads.
		holder.headImage.setImageResource(R.drawable.headpicture);
		MyUtils.displayImage(picture, holder.headImage, displayImgListener);
		return convertView;
	}

	private OnDisplayImageListener displayImgListener = new OnDisplayImageListener() {
		@Override
		public void onFinished(String uri, ImageView imageView, Bitmap bitmap) {
			// The ImageView passed to this callback is not used. Looking the view up by uri finds
			// the row that currently wants this picture, or nothing if that row has been rebound
			// or scrolled away.
			ImageView head = (ImageView) listView.findViewWithTag(uri);
			if (head != null) {
				head.setImageDrawable(new BitmapDrawable(context.getResources(), MyUtils.toRoundBitmap(context, bitmap)));
			}
		}

		@Override
		public void onFailed(String uri, ImageView imageView, String message) {
			// 保留默认头像
		}
	};

	class ViewHolder {
		ImageView headImage;
		TextView nameTextView;
		TextView schoolTextView;
		TextView contentText;
	}
}
