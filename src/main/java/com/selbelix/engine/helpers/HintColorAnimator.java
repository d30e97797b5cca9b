package com.selbelix.engine.helpers;

import android.animation.ValueAnimator;

class HintColorAnimator implements ValueAnimator.AnimatorUpdateListener{

    final HintEditText editText;
    final int startColor, endColor;

    HintColorAnimator(HintEditText editText, int startColor, int endColor)
    {
        this.editText = editText;
        this.startColor = startColor;
        this.endColor = endColor;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must supply Float values or this cast fails. The fraction blends from
        // startColor toward endColor.
        float floatValue = (Float) animation.getAnimatedValue();
        int currentColor = HintEditText.blendColors(startColor, endColor, floatValue);
        editText.hintLabel.setTextColor(currentColor);

    }
}
