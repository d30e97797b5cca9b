/*
 * Runs the optional action when an animation ends; a null action makes the end a no-op. Because an
 * Animator also reports an end after a cancel, the action runs on cancelled runs too.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;

class MethodViewAnimationEndListener implements Animator.AnimatorListener {
  final MethodView methodView;
  final Runnable action;

  MethodViewAnimationEndListener(MethodView methodView, Runnable action) {
    this.methodView = methodView;
    this.action = action;
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {
    if (action != null) {
      action.run();
    }
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }
}
