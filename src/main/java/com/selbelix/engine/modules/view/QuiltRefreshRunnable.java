/*
 * Advances the quilt to its next layout, then schedules itself again after autoTransitionInterval
 * milliseconds. Once a cell becomes active or the interval is not positive, nothing re-posts it
 * and the cycle stops.
 */
package com.selbelix.engine.modules.view;

class QuiltRefreshRunnable implements Runnable {
    final QuiltView view;

    QuiltRefreshRunnable(QuiltView quiltView) {
        this.view = quiltView;
    }

    @Override
    public void run() {
        if (view.activeCell == null && view.autoTransitionInterval > 0) {
            view.useSqrtAlpha = false;
            view.advanceLayout();
            view.postDelayed(view.autoTransitionRunnable, (long)view.autoTransitionInterval);
        }
    }
}
