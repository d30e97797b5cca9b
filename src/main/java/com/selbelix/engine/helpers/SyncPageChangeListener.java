/*
 * Tracks whether a SyncViewPager is actively moving. synced is true while the user drags or the
 * page settles, and false once scrolling goes idle.
 */
package com.selbelix.engine.helpers;

import android.support.v4.view.ViewPager;

class SyncPageChangeListener implements ViewPager.OnPageChangeListener {
	final SyncViewPager pager;

	SyncPageChangeListener(SyncViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onPageSelected(int page) {
	}

	@Override
	public void onPageScrolled(int page, float percent, int xOffset) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pager.synced = (state == ViewPager.SCROLL_STATE_DRAGGING) || (state == ViewPager.SCROLL_STATE_SETTLING);
	}
}
