/*
 * Puts an asynchronously loaded image into a list row's image view and hides that row's progress
 * bar.
 */
package com.selbelix.engine.controllers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selbelix.engine.asset.ImageCallback;

class ImageLoadCallback implements ImageCallback {

	final WixLoginController.AppListAdapter holder;
	final ImageView imageView;
	final ProgressBar progressBar;

	ImageLoadCallback(WixLoginController.AppListAdapter owner, ImageView imageview, ProgressBar progressbar) {
		holder = owner;
		imageView = imageview;
		progressBar = progressbar;
	}

	@Override
	public void onSuccess(Bitmap image, Object tag) {
		// The identity check on the tag drops results for a view that has since been given another
		// tag, for example after the list reused it for a different item. A null image gets the
		// same half-transparent white background as a failure.
		if (imageView.getTag() == tag) {
			if (image != null) {
				imageView.setImageBitmap(image);
				imageView.setBackgroundColor(0x00000000);
			} else {
				imageView.setBackgroundColor(0x80FFFFFF);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFailure(Throwable throwable, Object tag) {
		if (imageView.getTag() == tag) {
			progressBar.setVisibility(View.GONE);
			imageView.setBackgroundColor(0x80FFFFFF);
		}
	}
}
