/*
 * Supplies SplashAdView's ad pages. Each page reuses the ImageView that setItems built in
 * itemViews at the same index, and ImageLoader fills it from the ad's imageUrl. Because of this,
 * items and itemViews must have matching lengths.
 */
package com.melnefen.newad.core.adwall;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melnefen.newad.core.image.ImageLoader;
import com.melnefen.newad.core.model.AdInfo;

class ImagePagerAdapter extends PagerAdapter {

	final SplashAdView owner;

	ImagePagerAdapter(SplashAdView owner) {
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.items != null ? owner.items.size() : 0;
	}

	@Override
	public Object instantiateItem(View viewpager, int position) {
		AdInfo ad = (AdInfo) owner.items.get(position);
		// The view is shared rather than newly made. destroyItem only detaches it, and a later
		// instantiateItem adds the same view again.
		ImageView imageView = (ImageView) owner.itemViews.get(position);
		ImageLoader.getInstance(owner.getContext()).load(null,
				ad.imageUrl, imageView, 3,
				null);
		((ViewPager) viewpager).addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(View viewpager, int position, Object object) {
		((ViewPager) viewpager).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View parent, Object object) {
		return parent.equals(object);
	}

}
