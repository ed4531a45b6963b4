/*
 * Pages the images of a reference-book chapter. Each page inflates item_vp_refbook_chapter, asks
 * the given ImageLoader to load that ImageInfo's photo into the page's image view, and adds the
 * page to the container. The inflated view is the page key: it is matched by identity in
 * isViewFromObject and removed in destroyItem.
 */
package com.example.beibeistudent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.beibeistudent.R;
import com.example.beibeistudent.entity.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 参考书章节阅读的 ViewPager 适配器：每页显示一张页面图片（ImageInfo 的 photo）。
 */
public class RefbookChapterPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ImageInfo> mImageInfoList;
	private ImageLoader mImageLoader;

	public RefbookChapterPagerAdapter(Context context, List<ImageInfo> imageInfoList, ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageInfoList = imageInfoList;
		this.mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mImageInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view is inflated for every page and never reused, so a page that is destroyed
		// and later rebuilt requests its photo from the ImageLoader again.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_vp_refbook_chapter, container, false);
		ImageView ivPage = (ImageView) view.findViewById(R.id.refbook_image);
		mImageLoader.displayImage(mImageInfoList.get(position).getPhoto(), ivPage);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 前面插入页面后各页位置都变了，让 ViewPager 重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
