package com.selbelix.engine.helpers;

import android.view.View;

import com.selbelix.engine.config2.MallManager;
import com.selbelix.engine.general.AppDelegate;

class MallReloadRunnable implements Runnable{

    final MallOptionsMenu menu;
    MallReloadRunnable(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void run() {
        menu.draggingIcon.setScaleX(1.0f);
        menu.draggingIcon.setScaleY(1.0f);
        menu.draggingIcon.setVisibility(View.GONE);
        // The index is taken before deleting, because items is replaced right after.
        int removedPosition = menu.items.indexOf(menu.selectedItem);
        MallManager.getInstance().deleteApp(menu.selectedItem.getAppId());
        menu.items = MallManager.getInstance().getDownloadedApps();
        // New adapters are built because the items list was replaced.
        menu.contentAdapter = menu.new ContentPagerAdapter();
        menu.iconAdapter = menu.new IconPagerAdapter();
        menu.contentPager.setAdapter(menu.contentAdapter);
        menu.iconPager.setAdapter(menu.iconAdapter);
        // Setting the limit to the item count keeps every page alive.
        menu.iconPager.setOffscreenPageLimit(menu.items.size());
        menu.contentPager.setOffscreenPageLimit(menu.items.size());
        int newPos = removedPosition;
        // When the last entry was removed, select the new last one. Removing index 4 of 5 selects
        // index 3.
        if(newPos >= menu.items.size())
            newPos = menu.items.size()-1;
        // An empty list restarts the app instead of showing an empty menu.
        if(menu.items.size() == 0)
            ((AppDelegate)AppDelegate.getInstance()).configure(true, false, false);
        else {
            menu.showNormalToolbar();
            menu.contentPager.setCurrentItem(newPos, false);
            menu.iconPager.setCurrentItem(newPos, false);
            menu.refreshItem(newPos);
        }
        // Cleared on both branches, after the pagers are settled.
        menu.isRemoving = false;
    }
}
