package com.selbelix.engine.helpers;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

/**
 * A loaded bitmap fills colorImage; a failure leaves the current image untouched.
 */
class ItemVariationColorViewPrimaryImageCallback implements ImageCallback {

    final ItemVariationColorView view;

    ItemVariationColorViewPrimaryImageCallback(ItemVariationColorView view)
    {
        this.view = view;
    }

    @Override
    public void onSuccess(final Bitmap bitmap, Object tag)
    {
        view.colorImage.setImageBitmap(bitmap);
    }

    @Override
    public void onFailure(Throwable errorInfo, Object tag) {

    }
}
