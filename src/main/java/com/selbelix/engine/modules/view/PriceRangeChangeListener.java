/*
 * Forwards price range changes to the filter toolbar. Only the bar is passed on, not the two new
 * values.
 */
package com.selbelix.engine.modules.view;

import com.selbelix.engine.helpers.RangeSeekBar;

class PriceRangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {
    final ToolbarFilterView owner;

    PriceRangeChangeListener(ToolbarFilterView view) {
        owner = view;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, float minValue, float maxValue) {
        owner.onRangeChanged(bar);
    }
}
