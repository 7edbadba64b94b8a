/*
 * Pages AdWallView's slot types. Each page is a ListLoadingView whose list uses an AdWallAdapter
 * for that slot's aid. Pages are cached in owner.pages by position, so returning to a page
 * reattaches its existing list instead of building a new one.
 */
package com.melnefen.newad.core.adwall;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnefen.newad.core.model.AdSlot;

class SlotPagerAdapter extends PagerAdapter {

	final AdWallView owner;

	SlotPagerAdapter(AdWallView owner) {
		this.owner = owner;

	}

	@Override
	public int getCount() {
		return owner.types != null ? owner.types.size() : 0;
	}

	/**
	 * 初始化页
	 */
	@Override
	public Object instantiateItem(View parent, int position) {
		// 根据aid加载本页数据
		int aid = owner.types.get(position).aid;
		ListLoadingView lv = owner.pages.get(position);
		// Rewritten on every instantiation, so if two types share an aid, the last position
		// instantiated wins.
		owner.pageIndexByAid.put(aid, position);
		if (lv == null) {
			lv = new ListLoadingView(owner.getContext());
			AdWallAdapter adapter = new AdWallAdapter(owner, aid, lv);
			lv.listView.setAdapter(adapter);

			owner.pages.put(position, lv);
		}
		((ViewPager) parent).addView(lv, 0);
		return lv;
	}

	@Override
	public void destroyItem(View parent, int position, Object object) {
		((ViewPager) parent).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View parent, Object object) {
		return parent.equals(object);
	}

}
