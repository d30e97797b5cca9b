package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.view.View;

class AddToCartAnimatorListener implements Animator.AnimatorListener {
    final AddToCartSprite sprite;

    AddToCartAnimatorListener(AddToCartSprite sprite)
    {
        this.sprite = sprite;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // endAction runs at most once and is then cleared. Nulling animator marks the sprite idle.
        // The sprite is hidden and its offsets reset to 0 for the next run.
        if(sprite.endAction != null)
            sprite.endAction.run();
        sprite.endAction = null;
        sprite.animator = null;
        sprite.animateIn();
        sprite.setVisibility(View.GONE);
        sprite.setTranslationX(0.0f);
        sprite.setTranslationY(0.0f);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
