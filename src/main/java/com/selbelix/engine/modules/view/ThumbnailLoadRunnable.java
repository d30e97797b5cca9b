/*
 * Deferred request for the order item adapter's owner to load a product's thumbnail into the given
 * image at the given row position. The "ThumbnailUrl" value is read when the runnable runs, not
 * when it is created, and must be a String or null for the cast to succeed.
 */
package com.selbelix.engine.modules.view;

import android.widget.ImageView;

import com.selbelix.engine.cart.model.Product;

class ThumbnailLoadRunnable implements Runnable {
    final OrderItemView.OrderItemAdapter holder;
    final Product item;
    final int position;
    final ImageView image;

    ThumbnailLoadRunnable(OrderItemView.OrderItemAdapter holder, Product item, int position, ImageView image) {
        this.holder = holder;
        this.item = item;
        this.position = position;
        this.image = image;
    }

    @Override
    public void run() {
        this.holder.owner.loadThumbnail((String)item.values.get("ThumbnailUrl"), position, image);
    }
}
