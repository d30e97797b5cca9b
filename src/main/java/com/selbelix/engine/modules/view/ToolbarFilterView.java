/*
 * Builds the filter panels for toolbar buttons from each button's "Filter" config and turns the
 * user's choices into Filter objects for the module's owner. createContentView builds a
 * RangeSlider or SelectList panel by "Type". The slider gets a PriceRangeChangeListener built on
 * this view, and the picker reports back through the listener methods here. onRangeChanged,
 * onSingleSelected and onMultiSelectionChanged all lead to onFilterChanged, which calls
 * applyFilters. applyFilters rebuilds the full list through getFilters, which pairs each entry in
 * "Buttons" with the content view at the same index and reads it back through readFilter.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.model.Filter;
import com.selbelix.engine.helpers.AnimationHelper;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.RangeSeekBar;
import com.selbelix.engine.helpers.ValuePickerView;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ToolbarFilterView extends BasicToolbarView implements ValuePickerView.ValuePickerListener {

    public ToolbarFilterView(Context context) {
        super(context);
    }

    public ToolbarFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    View createContentView(HashMap<String, Object> item) {
        HashMap<String, Object> filterData = ValueParser.toMap(item.get("Filter"));
        if (filterData != null) {
            String filterType = ValueParser.toStr(filterData.get("Type"));
            if (filterType != null) {
                if (filterType.equals("RangeSlider")) {
                    return createRangeSlider(filterData);
                } else if (filterType.equals("SelectList")) {
                    return createSelectList(filterData);
                }
            }
        }
        return null;
    }

    /**
     * Reads the slider inside the container built by createRangeSlider as an "InRange" filter
     * whose value is "min,max". It returns null when there is no Field, or when the selected end
     * entries or their Value are missing. getFilters drops such null results.
     */
    Filter readRangeFilter(HashMap<String, Object> filterData, View filterView) {
        // id assigned to the slider in createRangeSlider
        RangeSeekBar rangeSeekBar = (RangeSeekBar)filterView.findViewById(12301);
        String fieldName = ValueParser.toStr(filterData.get("Field"));
        if (fieldName == null) {
            return null;
        }
        Filter filter = new Filter();
        filter.values.put("Field", fieldName);
        filter.values.put("Relation", "InRange");
        String rangeValue;
        // This branch mirrors createRangeSlider: a slider built from a Values list spans list
        // indices, so the normalized positions are looked up through getItemMap instead of being
        // formatted as numbers.
        if (ValueParser.toList(filterData.get("Values")) != null) {
            HashMap<String, Object> minItem = rangeSeekBar.getItemMap(rangeSeekBar.getSelectedMinNormalized());
            HashMap<String, Object> maxItem = rangeSeekBar.getItemMap(rangeSeekBar.getSelectedMaxNormalized());
            if (minItem == null || maxItem == null) {
                return null;
            }
            String minVal = ValueParser.toStr(minItem.get("Value"));
            String maxVal = ValueParser.toStr(maxItem.get("Value"));
            if (minVal == null || maxVal == null) {
                return null;
            }
            // Example: selected entries whose Values are "S" and "L" give "S,L".
            rangeValue = String.format(Locale.US, "%s,%s", minVal, maxVal);
        } else {
            // Locale.US keeps a dot as the decimal separator on every device. Example: a selection
            // of 10 to 99.5 gives "10.00,99.50".
            rangeValue = String.format(Locale.US, "%.2f,%.2f", rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
        }
        filter.values.put("Value", rangeValue);
        return filter;
    }

    /**
     * The slider argument is not needed, because applyFilters re-reads every panel.
     */
    void onRangeChanged(RangeSeekBar rangeSeekBar) {
        onFilterChanged();
    }

    @Override
    public void onSingleSelected(ValuePickerView view, HashMap<String, Object> selectedValue) {
        onFilterChanged();
    }

    /**
     * Wraps the slider in a vertical container with 12 dp padding and an optional bold 14 sp
     * label. Clipping is turned off so the slider can draw beyond the container's padding and
     * bounds.
     */
    View createRangeSlider(HashMap<String, Object> filterItem) {
        LinearLayout filterContainer = new LinearLayout(getContext());
        filterContainer.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(12f);
        filterContainer.setClipChildren(false);
        filterContainer.setClipToPadding(false);
        filterContainer.setPadding(padding, padding, padding, padding);
        filterContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        filterContainer.setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        String label = ValueParser.toStr(filterItem.get("Label"));
        if (label != null) {
            TextView labelView = new TextView(getContext());
            labelView.setTypeface(null, Typeface.BOLD);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            labelView.setText(label);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.bottomMargin = padding;
            filterContainer.addView(labelView, labelParams);
        }

        ArrayList<Object> rangeItems = ValueParser.toList(filterItem.get("Values"));
        float rangeStart, rangeEnd;
        // In list mode the slider's ends are list indices, so 5 entries give 0 to 4. Otherwise
        // MinValue and MaxValue are expected to be numbers and are used as the ends directly.
        if (rangeItems != null) {
            rangeStart = 0;
            rangeEnd = rangeItems.size() - 1;
        } else {
            rangeStart = ValueParser.toNumber(filterItem.get("MinValue")).floatValue();
            rangeEnd = ValueParser.toNumber(filterItem.get("MaxValue")).floatValue();
        }

        RangeSeekBar rangeSlider = new RangeSeekBar(rangeStart, rangeEnd, getContext());
        rangeSlider.items = rangeItems;
        rangeSlider.valueFormat = ValueParser.toStr(filterItem.get("ValueLabelFormat"));
        // Custom end labels are read only in numeric mode. prepareLabels runs after items,
        // valueFormat and the labels are all assigned, so it sees their final values.
        if (rangeItems == null) {
            rangeSlider.minLabel = ValueParser.toStr(filterItem.get("MinValueLabel"));
            rangeSlider.maxLabel = ValueParser.toStr(filterItem.get("MaxValueLabel"));
        }
        rangeSlider.prepareLabels();

        // This id must stay the same as the one readRangeFilter passes to findViewById on the
        // returned container.
        rangeSlider.setId(12301);
        rangeSlider.setOnRangeSeekBarChangeListener(new PriceRangeChangeListener(this));

        filterContainer.addView(rangeSlider, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AnimationHelper.ExpandCollapseAnimation.measureHeight(filterContainer);
        return filterContainer;
    }

    /**
     * Unlike the range panel, the select panel is the ValuePickerView itself, so filterView is
     * cast directly.
     */
    Filter readSelectFilter(HashMap<String, Object> filterData, View filterView) {
        ValuePickerView valuePicker = (ValuePickerView)filterView;
        String fieldName = ValueParser.toStr(filterData.get("Field"));
        if (fieldName == null) {
            return null;
        }
        Filter filter = new Filter();
        filter.values.put("Field", fieldName);
        Boolean multiSelectValue = ValueParser.toBoolean(filterData.get("MultiSelect"));
        // A missing or non-true MultiSelect counts as single select. It must be read from the same
        // key as in createSelectList, so reading follows the mode the picker was built in.
        boolean isMultiValue = multiSelectValue != null && multiSelectValue;
        if (isMultiValue) {
            filter.values.put("Relation", "InGroup");
            StringBuilder stringBuilder = new StringBuilder();
            HashMap<String, Object> selectedMap;
            String selectedValue;
            // Selected entries that are not maps or have no Value are skipped. An empty selection
            // still yields a filter whose value is an empty string rather than null.
            for (Object alternative : valuePicker.getMultiSelectedValues().values()) {
                if ((selectedMap = ValueParser.toMap(alternative)) != null) {
                    if ((selectedValue = ValueParser.toStr(selectedMap.get("Value"))) != null) {
                        // The first value goes in without a separator and later ones with a
                        // leading comma, so "red" then "blue" give "red,blue".
                        if (stringBuilder.length() == 0) {
                            stringBuilder.append(selectedValue);
                        } else {
                            stringBuilder.append(String.format(Locale.US, ",%s", selectedValue));
                        }
                    }
                }
            }
            filter.values.put("Value", stringBuilder.toString());
        } else {
            filter.values.put("Relation", "Equal");
            // Single select returns no filter at all when nothing is selected.
            HashMap<String, Object> foundValue = valuePicker.getSelectedValue();
            if (foundValue == null) {
                return null;
            }
            String filterValue = ValueParser.toStr(foundValue.get("Value"));
            if (filterValue == null) {
                return null;
            }
            filter.values.put("Value", filterValue);
        }
        return filter;
    }

    /**
     * Both the owner reference and what it returns must be non-null, otherwise nothing is sent.
     * "FilterArray" is sent before "Refresh", so the refresh request follows the new filters.
     */
    void applyFilters() {
        // notify observer filters have changed
        if (getModuleData().owner == null || getModuleData().owner.get() == null) {
            return;
        }
        ArrayList<Filter> filters = getFilters();
        ModuleManager.getInstance().notifyListener("FilterArray", filters, this, getModuleData().owner.get());
        ModuleManager.getInstance().notifyListener("Action", "Refresh", this, getModuleData().owner.get());
    }

    @Override
    public void onMultiSelectionChanged(ValuePickerView view, HashMap<Integer, Object> selectedValues) {
        onFilterChanged();
    }

    @Override
    public void setUp() {
        super.setUp();
    }

    /**
     * The picker has a fixed height of 155 dp. "ValuesUrl" takes precedence over "Values", and
     * either one is passed to loadAsset as a string.
     */
    View createSelectList(HashMap<String, Object> filterItem) {
        int valueHeight = DensityUtils.dpToPx(155f);
        Boolean multiSelectValue = ValueParser.toBoolean(filterItem.get("MultiSelect"));
        boolean multiSelect = multiSelectValue != null && multiSelectValue;
        String filterItems = ValueParser.toStr(filterItem.get("ValuesUrl"));
        if (filterItems == null) {
            filterItems = ValueParser.toStr(filterItem.get("Values"));
        }
        ValuePickerView valuePicker = new ValuePickerView(getContext());
        valuePicker.loadAsset(filterItems, multiSelect);
        valuePicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueHeight));
        valuePicker.smallText = true;
        // Defaults and resetWhenAllSelected apply only to multi-select pickers, and the latter
        // only when SelectOneWhenAllSelected is true.
        if (multiSelect) {
            valuePicker.applySelectedDefaults();
            Boolean allowSelectAll = ValueParser.toBoolean(filterItem.get("SelectOneWhenAllSelected"));
            if (allowSelectAll != null && allowSelectAll) {
                valuePicker.resetWhenAllSelected = true;
            }
        }
        // Setting the listener routes the picker's selection callbacks to onSingleSelected and
        // onMultiSelectionChanged here.
        valuePicker.listener = this;
        return valuePicker;
    }

    /**
     * Uses the same Type dispatch as createContentView, so each panel is read the same way it was
     * built.
     */
    Filter readFilter(HashMap<String, Object> filterItem, View filterView) {
        String filterType = ValueParser.toStr(filterItem.get("Type"));
        if (filterType != null) {
            if (filterType.equals("RangeSlider")) {
                return readRangeFilter(filterItem, filterView);
            } else if (filterType.equals("SelectList")) {
                return readSelectFilter(filterItem, filterView);
            }
        }
        return null;
    }

    /**
     * Every change resends the complete filter list rather than only the filter that changed.
     */
    void onFilterChanged() {
        applyFilters();
    }

    /**
     * Index i of "Buttons" must match getContentView(i). Buttons without a filter are skipped but
     * still advance the index.
     */
    ArrayList<Filter> getFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        ArrayList<Object> moduleItems = ValueParser.toList(getModuleData().data.get("Buttons"));
        if (moduleItems != null) {
            Filter filter;
            HashMap<String, Object> menuItem, filterItem;
            for (int i = 0; i < moduleItems.size(); i++) {
                menuItem = ValueParser.toMap(moduleItems.get(i));
                if (menuItem != null) {
                    // Example: for Buttons [search, price filter, plain, color filter], only
                    // indices 1 and 3 are read. Missing content views and unreadable filters are
                    // dropped, so the list may be empty but never holds nulls.
                    if ((filterItem = ValueParser.toMap(menuItem.get("Filter"))) != null) {
                        View filterView = getContentView(i);
                        if (filterView != null) {
                            filter = readFilter(filterItem, filterView);
                            if (filter != null) {
                                filters.add(filter);
                            }
                        }
                    }
                }
            }
        }
        return filters;
    }
}
