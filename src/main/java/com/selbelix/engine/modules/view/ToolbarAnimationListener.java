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
     * The previously selected view is found by id selectedIndex + 10000. If no such view exists, only
     * the state reset happens.
     */
    @Override
    public void onAnimationEnd(Animation anim) {
        View deselectedView = owner.scrollView.findViewById(owner.selectedIndex + 10000);
        if (deselectedView != null) {
            deselectedView.setBackgroundDrawable(null);
        }
        // selectedIndex is reset before expandIndex, so the new index is applied from a cleared
        // state.
        owner.selectedIndex = -1;
        owner.expandIndex(index);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
