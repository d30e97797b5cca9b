/*
 * Swaps a method view's text title for a loaded title image. The image is used only if the bitmap
 * is non-null and was loaded for the model the view still holds. Failures leave the text title.
 */
package com.selbelix.engine.helpers;

import android.graphics.Bitmap;
import android.view.View;
import com.selbelix.engine.asset.ImageCallback;

class MethodImageCallback implements ImageCallback {
  final MethodView methodView;

  MethodImageCallback(MethodView methodView) {
    this.methodView = methodView;
  }

  @Override public void onSuccess(Bitmap bitmap, Object data) {
    if (bitmap != null && data == methodView.methodModel) {
      methodView.titleLabel.setVisibility(View.GONE);
      methodView.methodTitleImage.setVisibility(View.VISIBLE);
      methodView.methodTitleImage.setImageBitmap(bitmap);
    }
  }

  @Override public void onFailure(Throwable throwable, Object data) {

  }
}
