/*
 * Fills static content blocks with data from the current product. createView turns the item block
 * types "ItemPrice", "ItemReferencePrice", "ItemThumbnail", "ItemAvailability" and "ItemTextField"
 * into views by writing product values into each block's "Title" or "ContentUrl" before building
 * it. Every other type goes to the parent class. sendMessage records the product, the order item
 * and the locale. Its "Item" and "ItemUpdate" messages push values into the blocks through
 * updateBlocks. An action carrying "ItemModule" opens that module and forwards the locale and the
 * product to it, in that order.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.HashMap;

public class ItemStaticBlocksView extends StaticBlocksView
{
    /**
     * Last product received in an "Item" message; the item block types render nothing while it is
     * null.
     */
    protected Product item;
    protected LineItem orderItem;
    /**
     * Kept only so handleAction can pass it on to the module it opens.
     */
    protected Checkout locale;

    public ItemStaticBlocksView(Context context)
    {
        super(context);
    }

    public ItemStaticBlocksView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ItemStaticBlocksView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning null means no view for this block. That happens for a missing type, a missing
     * product, or a missing source value.
     */
    @Override
    View createView(HashMap<String, Object> blockData, int textSize)
    {
        View view = null;
        String type = (String) blockData.get("Type");
        if (type == null)
        {
            view = null;
        }
        else if (type.equals("ItemPrice"))
        {
            if (item == null)
            {
                view = null;
            }
            else
            {
                // A missing or unparseable price becomes 0, so this block is still shown as a
                // formatted zero price.
                float price = ValueParser.parseFloatOr((String) item.values.get("Price"), 0f);
                blockData.put("Title", CartManager.getInstance().formatPrice(price));
                view = createTextView(blockData, textSize);
            }
        }
        else if (type.equals("ItemReferencePrice"))
        {
            if (item == null)
            {
                view = null;
            }
            else
            {
                String rawPrice = (String) item.values.get("ReferencePrice");
                // Unlike "ItemPrice", an absent reference price hides the block instead of showing
                // zero.
                if (rawPrice == null)
                {
                    view = null;
                }
                else
                {
                    float price = ValueParser.parseFloatOr(rawPrice, 0f);
                    blockData.put("Title", CartManager.getInstance().formatPrice(price));
                    view = createTextView(blockData, textSize);
                }
            }
        }
        else if (type.equals("ItemThumbnail"))
        {
            if (item == null)
            {
                view = null;
            }
            else
            {
                String thumb = (String) item.values.get("ThumbnailUrl");
                if (thumb == null)
                {
                    view = null;
                }
                else
                {
                    // The thumbnail URL goes in as the block's content URL, so the shared
                    // image-view builder loads it like any image block.
                    blockData.put("ContentUrl", thumb);
                    view = createImageView(blockData, textSize);
                }
            }
        }
        else if (type.equals("ItemAvailability"))
        {
            if (item == null)
            {
                view = null;
            }
            else
            {
                String avail = (String) item.values.get("Available");
                blockData.put("Title", availabilityText(avail));
                view = createTextView(blockData, textSize);
            }
        }
        else if (type.equals("ItemTextField"))
        {
            if (item == null)
            {
                view = null;
            }
            else
            {
                // The block config names which product value to show, for example "Field" =
                // "Brand" shows item.values["Brand"] as the title.
                String fieldName = (String) blockData.get("Field");
                if (fieldName == null)
                {
                    view = null;
                }
                else
                {
                    String fieldValue = (String) item.values.get(fieldName);
                    if (fieldValue == null)
                    {
                        view = null;
                    }
                    else
                    {
                        blockData.put("Title", fieldValue);
                        view = createTextView(blockData, textSize);
                    }
                }
            }
        }
        else
        {
            view = super.createView(blockData, textSize);
        }
        return view;
    }

    String availabilityText(String availableStr)
    {
        // A missing or unparseable flag counts as available, so products without an "Available"
        // value show the available text.
        boolean available = ValueParser.parseBooleanOr(availableStr, true);
        if (available)
        {
            return (String) getModuleData().data.get("ItemAvailableText");
        }
        else
        {
            return (String) getModuleData().data.get("ItemUnavailableText");
        }
    }

    @Override
    public void sendMessage(String message, Object data, Module sender)
    {
        // This override does not call super.sendMessage, so the parent class never sees these
        // messages.
        if (message.equals("Item"))
        {
            Product value = (Product)data;
            // An identity check: the same Product object sent again does not refresh the blocks.
            if (item != value)
            {
                item = value;
                updateBlocks(item.values, false);
            }
        }
        else if (message.equals("OrderItem"))
        {
            LineItem value = (LineItem)data;
            orderItem = value;
        }
        else if (message.equals("Locale"))
        {
            locale = (Checkout)data;
        }
        else if (message.equals("ItemUpdate"))
        {
            OrderUpdate update = (OrderUpdate) data;
            String updateType = (String) update.values.get("Type");
            HashMap<String, Object> updateData = ValueParser.toMap(update.values.get("Value"));
            if (updateType != null && updateData != null)
            {
                if (updateType.equals("Update"))
                {
                    // Only updates of type "Update" that have a value map reach the blocks, and
                    // they are passed with the flag set to true, unlike the full product values.
                    updateBlocks(updateData, true);
                }
            }
        }
    }

    @Override
    void handleAction(HashMap<String, Object> action, int position)
    {
        // Actions that name an "ItemModule" id open that module for the current product; all other
        // actions fall back to the parent.
        Integer targetId = ValueParser.toInteger(action.get("ItemModule"));
        if (targetId != null)
        {
            Module nextModule = ModuleManager.getInstance().resolveModule(targetId, this);
            // The product's "Title" value is passed along when the module is opened.
            ModuleManager.getInstance().openModule(nextModule, this, true, (String) item.values.get("Title"));
            // The locale is sent before the product, so the opened module already has it when the
            // "Item" message arrives.
            if (locale != null) {
                ModuleManager.getInstance().notifyListener("Locale", locale, this, nextModule);
            }
            ModuleManager.getInstance().notifyListener("Item", item, this, nextModule);
        }
        else
        {
            super.handleAction(action, position);
        }
    }

    @Override
    public void setUp()
    {
        super.setUp();
    }

    @Override
    void addBlocks()
    {
        super.addBlocks();

        // The parent rebuilds the blocks, so the current product values are applied again here.
        // Otherwise a product received before the rebuild would not show.
        if (item != null)
        {
            updateBlocks(item.values, false);
        }
    }
}
