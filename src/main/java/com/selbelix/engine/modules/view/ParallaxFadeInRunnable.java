/*
 * Posted after a new bitmap is set, it makes the row's background image fully opaque again.
 */
package com.selbelix.engine.modules.view;

class ParallaxFadeInRunnable implements Runnable {
    final ParallaxImageCallback parent;

    ParallaxFadeInRunnable(ParallaxImageCallback callback) {
        parent = callback;
    }

    @Override
    public void run() {
        parent.holder.backgroundImage.setAlpha(1f);
    }
}
