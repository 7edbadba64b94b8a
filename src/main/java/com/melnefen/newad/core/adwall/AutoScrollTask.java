package com.melnefen.newad.core.adwall;

class AutoScrollTask implements Runnable {
	
	final SplashAdView owner;

	AutoScrollTask(SplashAdView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Wraps to the first page after the last one.
		int curr = owner.viewPager.getCurrentItem() + 1;
		if (curr >= owner.viewPager.getAdapter().getCount()) {
			curr = 0;
		}
		owner.viewPager.setCurrentItem(curr, true);// 定时器执行滚动
		// Reschedules itself every autoPlayDelay ms until stopAutoScroll removes it.
		owner.handler.postDelayed(owner.autoScrollTask, owner.autoPlayDelay);
	}
}
