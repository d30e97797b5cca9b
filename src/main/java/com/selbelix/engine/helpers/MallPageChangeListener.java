package com.selbelix.engine.helpers;

import android.support.v4.view.ViewPager;

class MallPageChangeListener implements ViewPager.e{

    final MallOptionsMenu menu;

    MallPageChangeListener(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards the page index and fractional offset to animateScrollOffset.
        MallOptionsMenu.animateScrollOffset(menu, position, positionOffset);
    }

    @Override
    public void a(int position) {
        MallOptionsMenu.refreshItem(menu, position);
    }

    @Override
    public void b(int state) {
        // Only state 0 clears isBusy; every other state marks the menu busy.
        menu.isBusy = (state != 0);
    }
}
