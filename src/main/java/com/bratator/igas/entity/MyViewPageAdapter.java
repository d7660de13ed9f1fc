/*
 * Backs a ViewPager with a fixed list of ready-made views. Each page is the list's own view, added
 * to the container when shown and removed when destroyed, so views are reused rather than rebuilt.
 */
package com.bratator.igas.entity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The station's price pages, one view each, in list order. */
public class MyViewPageAdapter extends PagerAdapter {
	private final List<View> views;

	public MyViewPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view itself is the page key that instantiateItem returns.
		return view == object;
	}
}
