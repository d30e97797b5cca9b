package com.selbelix.engine.helpers;

import android.support.v4.view.ViewPager;

class MallPageChangeListener implements ViewPager.OnPageChangeListener{

    final MallOptionsMenu menu;

    MallPageChangeListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards the page index and fractional offset to animateScrollOffset.
        menu.animateScrollOffset(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        menu.refreshItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only state 0 clears isBusy; every other state marks the menu busy.
        menu.isBusy = (state != 0);
    }
}
