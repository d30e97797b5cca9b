/*
 * Base class for one selectable variation value, holding its id, its selected state, the minimum
 * gap after it and the size factor the row applies. Each constructor installs an
 * ItemVariationValueClickListener, and the row registers itself through setClickHandler.
 * Subclasses draw the selected state in updateAppearance.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class ItemVariationValueView extends RelativeLayout
{
    /**
     * Set by the row in showValues.
     */
    ItemVariationValueListener clickHandler;
    protected int minimumMargin;
    private String variationValueId;
    protected boolean selected;
    /**
     * 1 means full size; the row lowers it when the values don't fit.
     */
    protected float sizeReduction = 1f;

    public ItemVariationValueView(Context context)
    {
        super(context);
        initClickListener();
    }

    public ItemVariationValueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initClickListener();
    }

    public ItemVariationValueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initClickListener();
    }

    private void initClickListener()
    { setOnClickListener(new ItemVariationValueClickListener(this)); }

    protected abstract void updateAppearance();

    public void setValueSelected(boolean selected)
    {
        // updateAppearance runs only when the state actually changes, so setting the same state
        // twice starts no animation.
        if (this.selected != selected)
        {
            this.selected = selected;
            updateAppearance();
            postInvalidate();
        }
    }

    public int getMinimumMargin()
    { return minimumMargin; }

    public String getVariationValueId()
    { return variationValueId; }

    public void setClickHandler(ItemVariationValueListener clickHandler)
    { this.clickHandler = clickHandler; }

    public void setMinimumMargin(int minimumMargin)
    { this.minimumMargin = minimumMargin; }

    public void setSizeReduction(float sizeReduction)
    { this.sizeReduction = sizeReduction; }

    public void setVariationValueId(String id)
    { this.variationValueId = id; }
}
