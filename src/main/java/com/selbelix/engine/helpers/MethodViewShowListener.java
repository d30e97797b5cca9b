/*
 * Makes the method view's web view visible only when the animation ends, so it keeps its earlier
 * visibility while the animation runs. Other events are ignored.
 */
package com.selbelix.engine.helpers;

import android.animation.Animator;
import android.view.View;

class MethodViewShowListener implements Animator.AnimatorListener {
  final MethodView methodView;

  MethodViewShowListener(MethodView methodView) {
    this.methodView = methodView;
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {
    methodView.webView.setVisibility(View.VISIBLE);
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }
}
