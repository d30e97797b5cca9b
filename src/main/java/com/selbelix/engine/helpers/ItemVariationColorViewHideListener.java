package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.view.View;

class ItemVariationColorViewHideListener implements Animator.AnimatorListener {

    final ItemVariationColorView view;

    ItemVariationColorViewHideListener(ItemVariationColorView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Android calls this after a cancel too, so the selected image ends hidden either way.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        view.selectedImage.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
