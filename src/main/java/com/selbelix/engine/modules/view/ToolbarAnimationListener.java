package com.selbelix.engine.modules.view;

import android.view.View;
import android.view.animation.Animation;

class ToolbarAnimationListener implements Animation.AnimationListener {
    final BasicToolbarView owner;
    final int index;

    ToolbarAnimationListener(BasicToolbarView view, int toolbarIndex) {
        owner = view;
        index = toolbarIndex;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The previously selected view is found by id selectedId + 10000. If no such view exists, only
     * the state reset happens.
     */
    @Override
    public void onAnimationEnd(Animation anim) {
        View deselectedView = owner.container.findViewById(owner.selectedId + 10000);
        if (deselectedView != null) {
            deselectedView.setBackgroundDrawable(null);
        }
        // selectedId is reset before applySelection, so the new index is applied from a cleared
        // state.
        owner.selectedId = -1;
        owner.applySelection(index);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
