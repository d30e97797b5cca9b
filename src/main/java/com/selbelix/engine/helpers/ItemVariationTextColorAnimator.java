package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class ItemVariationTextColorAnimator implements ValueAnimator.AnimatorUpdateListener{
    final ItemVariationTextView view;

    ItemVariationTextColorAnimator(ItemVariationTextView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Integer colours. The value is kept on the view and applied to
        // the label, and postInvalidate may be called off the UI thread.
        view.currentColor = (Integer)animation.getAnimatedValue();
        view.label.setTextColor(view.currentColor);
        view.postInvalidate();
    }
}
