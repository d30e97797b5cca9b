package com.selbelix.engine.helpers;

import android.view.View;

class ItemVariationValueClickListener implements View.OnClickListener
{
    final ItemVariationValueView view;

    ItemVariationValueClickListener(ItemVariationValueView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Without a clickHandler, taps do nothing.
        if(view.clickHandler != null)
            view.clickHandler.onValueSelected(view);
    }
}
