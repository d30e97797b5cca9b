package com.selbelix.engine.helpers;

import android.graphics.Bitmap;

import com.selbelix.engine.asset.ImageCallback;

/**
 * A loaded bitmap fills selectedImage; a failure is ignored and the previous image stays.
 */
class ItemVariationColorViewSecondaryImageCallback implements ImageCallback{

    final ItemVariationColorView view;

    ItemVariationColorViewSecondaryImageCallback(ItemVariationColorView view)
    {
        this.view = view;
    }

    @Override
    public void onSuccess(final Bitmap bitmap, Object tag)
    {
        view.selectedImage.setImageBitmap(bitmap);
    }


    @Override
    public void onFailure(Throwable errorInfo, Object tag) {

    }
}
