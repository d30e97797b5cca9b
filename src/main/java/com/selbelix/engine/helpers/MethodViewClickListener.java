/*
 * A click tells the method view's delegate that this view was selected. If there is no delegate,
 * the click does nothing.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class MethodViewClickListener implements View.OnClickListener {
  final MethodView methodView;

  MethodViewClickListener(MethodView methodView) {
    this.methodView = methodView;
  }

  @Override public void onClick(View v) {
    if (methodView.delegate != null) methodView.delegate.onSelected(methodView);
  }
}
