/*
 * When a quilt cell's swap animation ends, it clears the quilt's animating flag, lays the cell out
 * for its new layout cell and removes the animation.
 */
package com.selbelix.engine.modules.view;

import android.view.animation.Animation;

class SwapViewAnimationListener implements Animation.AnimationListener {
    final QuiltView.CellView owner;
    final QuiltView.LayoutCell item;

    SwapViewAnimationListener(QuiltView.CellView cellView, QuiltView.LayoutCell layoutCell) {
        owner = cellView;
        item = layoutCell;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.quiltView.animating = false;
        owner.layoutCell(item);
        // The animation is cleared only after layoutCell, so the new layout is in place before the
        // animation's transform is dropped.
        owner.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
