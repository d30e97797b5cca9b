/*
 * Clears the sprite's target when its animator ends, so the sprite holds no target once the run
 * finishes. Start, cancel and repeat events are ignored.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;

class AddToCartSpriteAnimatorListener implements Animator.AnimatorListener {
  final AddToCartSprite sprite;

  AddToCartSpriteAnimatorListener(AddToCartSprite sprite) {
    this.sprite = sprite;
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {
    sprite.target = null;
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {
  }
}
