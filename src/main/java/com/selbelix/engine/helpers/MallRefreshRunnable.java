package com.selbelix.engine.helpers;

class MallRefreshRunnable implements Runnable{

    final MallOptionsMenu menu;

    MallRefreshRunnable(MallOptionsMenu menu)
    {
        this.menu = menu;
    }
    @Override
    public void run() {
        // Lets refreshMenu run later from a Runnable queue.
        menu.refreshMenu();
    }
}
