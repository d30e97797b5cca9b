package com.selbelix.engine.helpers;

import android.view.View;

class MallHideOverlayRunnable implements Runnable{
    final MallOptionsMenu menu;

    MallHideOverlayRunnable(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Drops the drag overlay and restores the selected icon to full opacity.
        menu.draggingIcon.setVisibility(View.GONE);
        menu.selectedIcon.setAlpha(1.0f);
    }
}
