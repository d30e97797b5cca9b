/*
 * Starts the data source unless a load is already running. isLoading is set first, so repeated
 * posts start it only once.
 */
package com.selbelix.engine.modules.view;

class ParallaxLoadRunnable implements Runnable {
    final CategoryParallaxView owner;

    ParallaxLoadRunnable(CategoryParallaxView view) {
        owner = view;
    }

    @Override
    public void run() {
        if (!owner.isLoading) {
            owner.isLoading = true;
            owner.dataSource.start();
        }
    }
}
