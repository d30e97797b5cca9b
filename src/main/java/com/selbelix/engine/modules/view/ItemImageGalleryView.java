/*
 * Turns the horizontal image gallery into a product gallery: an "Item" message loads that
 * product's "ImageUrl" list, and an "ItemUpdate" of type "Update" that carries an "ImageUrl" list
 * reloads the gallery from it. The item field and the hasImages flag record what was last loaded,
 * so a repeated "Item" message for the same product object does nothing once its list was found.
 * setUp() clears the flag, so the next "Item" message reloads even the same object.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemImageGalleryView extends HorizontalImageGalleryView
{
    protected Product item;
    protected boolean hasImages;

    public ItemImageGalleryView(Context context)
    {
        super(context);
    }

    public ItemImageGalleryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ItemImageGalleryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void sendMessage(String message, Object data, Module sender)
    {
        // The base class sees every message first, so the product handling below only adds to it.
        super.sendMessage(message, data, sender);

        if (message.equals("Item"))
        {
            Product item = (Product) data;
            // Identity check, not equals: the same Product object is skipped unless the last load
            // found no image list, which setUp() also forces.
            if (item != this.item || !hasImages)
            {
                this.item = item;
                // The list may come back null; loadImages still receives it, and the flag below
                // then stays false.
                ArrayList<Object> imageUrls = CollectionUtils.getOrCreateList(item.values, "ImageUrl", false);
                loadImages(imageUrls, null);
                // Leaving this false when no list was found lets a later "Item" message for the
                // same product try again.
                hasImages = imageUrls != null;
            }
        }
        else if (message.equals("ItemUpdate"))
        {
            OrderUpdate update = (OrderUpdate) data;
            String updateType = (String) update.values.get("Type");
            // Both the update type and its value map must be present, or the update is ignored.
            HashMap<String, Object> updateData = ValueParser.toMap(update.values.get("Value"));
            if (updateType != null && updateData != null)
            {
                if (updateType.equals("Update"))
                {
                    ArrayList<Object> imageUrls = CollectionUtils.getOrCreateList(updateData, "ImageUrl", false);
                    // An update whose value has no image list leaves the current images in place
                    // instead of clearing them.
                    if (imageUrls != null)
                    {
                        loadImages(imageUrls, null);
                    }
                }
            }
        }
    }

    @Override
    public void setUp()
    {
        super.setUp();
        hasImages = false;
    }
}
