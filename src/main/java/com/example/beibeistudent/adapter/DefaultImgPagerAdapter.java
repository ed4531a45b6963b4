/*
 * Pages a fixed list of ready-made ImageViews. instantiateItem adds the view at that position to
 * the container and returns the view itself as the page key, so isViewFromObject compares by
 * identity.
 */
package com.example.beibeistudent.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图的适配器：每页一张已准备好的图片。
 */
public class DefaultImgPagerAdapter extends PagerAdapter {
	private List<ImageView> list;

	public DefaultImgPagerAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list.get(position);
		// A view can have only one parent, so this same ImageView must be removed in destroyItem
		// before its position is instantiated again.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
