package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class ItemVariationTextSizeAnimator implements ValueAnimator.AnimatorUpdateListener{
    final ItemVariationTextView view;

    ItemVariationTextSizeAnimator(ItemVariationTextView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
         // The animated Float becomes strokeWidth; the redraw is posted rather than done inline.
         view.strokeWidth =(Float)animation.getAnimatedValue();
         view.postInvalidate();
    }
}
