package com.selbelix.engine.helpers;

class MallInitialPageRunnable implements Runnable {

    final MallOptionsMenu menu;

    MallInitialPageRunnable(MallOptionsMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void run() {
        // Refreshes the first page, index 0.
        menu.refreshItem(0);
    }
}
