/*
 * Runs one step of a cell's animation, going in reverse or forward depending on reverseAnimation.
 * It re-posts updateRunnable every 5 ms until the cell's progress equals the quilt's
 * transitionProgress.
 */
package com.selbelix.engine.modules.view;

class QuiltItemPressRunnable implements Runnable {
    final QuiltView.CellView holder;

    QuiltItemPressRunnable(QuiltView.CellView holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (this.holder.reverseAnimation) {
            this.holder.tickTransition();
        } else {
            this.holder.tickAnimation();
        }
        // updateScheduled stays true while another step is pending and becomes false once the
        // progress values match, which ends the chain.
        this.holder.updateScheduled = this.holder.progress != this.holder.quiltView.transitionProgress;
        if (this.holder.updateScheduled) {
            this.holder.postDelayed(this.holder.updateRunnable, 5L);
        }
    }
}
