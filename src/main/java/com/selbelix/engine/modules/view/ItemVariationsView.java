/*
 * Builds one row per product variation, such as size or colour, and tracks the chosen values on a
 * LineItem. An "Item" message for a new product object creates a fresh LineItem, then buildRows
 * reads the product's "Variation" list. Each row shows either a select field or a strip of colour
 * or text swatches, depending on the render-type settings and the values. When a row has values
 * and a LineItem exists, its default value, or its first one, is written into that order item.
 * Defaults are reported once through an "OrderItemUpdate" message to the owner module. Later
 * selections arrive through onSelectionChanged and are reported the same way. setModuleData must
 * run before setUp and sendMessage, because both read the module configuration.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ItemVariationColorView;
import com.selbelix.engine.helpers.ItemVariationRowView;
import com.selbelix.engine.helpers.ItemVariationTextView;
import com.selbelix.engine.helpers.ItemVariationValueView;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.theme.TintedColorDrawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as a module that receives messages and as the selection handler for every row it
 * creates.
 */
public class ItemVariationsView extends LinearLayout implements Module, ItemVariationRowView.SelectionHandler
{
    private ModuleData moduleData;
    /**
     * True only after a product with a variation list was built, so a product without variations
     * is rebuilt when it is sent again.
     */
    private boolean initialized;

    private Product item;
    /**
     * Replaced with a new LineItem for each new product that has variations, so earlier selections
     * are not carried over.
     */
    private LineItem orderItem;

    private int titleTextColor;
    private int separatorColor;

    private int minPadding;
    /**
     * Stays 1.0 unless the configuration has "MinSizePercentage".
     */
    private float minScale = 1.0f;
    private String htmlColorImageTemplate;
    private String htmlColorSelectedOverlay;

    private int normalTextColor;
    private int selectedTextColor;

    private int selectFieldTextColor;

    public ItemVariationsView(Context context)
    {
        super(context);
        initialize();
    }

    public ItemVariationsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public ItemVariationsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private ItemVariationValueView createValueView(HashMap<String, Object> vv, String currentRenderType)
    {
        ItemVariationValueView view = null;
        String valueId = (String) vv.get("Id");
        // A render type from the configuration takes precedence over the value's own "RenderType".
        String renderType = (currentRenderType != null) ? currentRenderType : (String) vv.get("RenderType");

        String renderValue = (String) vv.get("RenderValue");
        // A value needs both a render type and a render value, and the type must be "HtmlColor" or
        // "Text"; otherwise no view is created and the value is left out of the row.
        if (renderType != null && renderValue != null)
        {
            if (renderType.equals("HtmlColor"))
            {
                ItemVariationColorView newView = ItemVariationColorView.create(getContext());
                newView.setColor(TintedColorDrawable.parseColor(renderValue));
                newView.setImageUrls(htmlColorImageTemplate, htmlColorSelectedOverlay);
                // minPadding is in dp and is converted to pixels here; for example, 8 dp on a
                // screen with density 2 gives 16 px.
                newView.setMinimumMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minPadding, getResources().getDisplayMetrics()));
                view = newView;
            }
            else if (renderType.equals("Text"))
            {
                ItemVariationTextView newView = ItemVariationTextView.inflateFromLayout(getContext());
                newView.setVariationText(renderValue);
                newView.setColors(normalTextColor, selectedTextColor);
                newView.setMinimumMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minPadding, getResources().getDisplayMetrics()));
                view = newView;
            }
        }
        if (view != null)
        {
            view.setVariationValueId(valueId);
        }
        return view;
    }

    private void fillValueViews(
            ItemVariationRowView view,
            ArrayList<Object> values,
            int defaultValueIdx,
            String currentRenderType)
    {
        ArrayList<ItemVariationValueView> looks = new ArrayList<ItemVariationValueView>(values.size());
        // Values that produce no view are dropped, so the default index is remapped into the list
        // of views that are shown. With three values, the first unrenderable and the default at
        // index 2, the row gets two views and default index 1. The index stays -1 if the default
        // itself was dropped.
        int shownDefaultIdx = -1;
        for (int k = 0; k < values.size(); k++)
        {
            ItemVariationValueView look = null;
            HashMap<String, Object> vv = ValueParser.toMap(values.get(k));
            if (vv != null)
            {
                look = createValueView(vv, currentRenderType);
            }
            if (look != null)
            {
                if (k == defaultValueIdx)
                {
                    shownDefaultIdx = looks.size();
                }
                looks.add(look);
            }
        }
        view.showValues(looks, shownDefaultIdx);
    }

    private void fillSelectOptions(
            ItemVariationRowView view,
            ArrayList<Object> values,
            ArrayList<Object> valueIds,
            int defaultValueIdx)
    {
        String initialValue = null;
        ArrayList<Object> options = new ArrayList<Object>(values.size());
        for (int i = 0; i < values.size(); i++)
        {
            String valueId = (String)valueIds.get(i);
            Object v = values.get(i);
            // A value that is a plain id string, or a map without "Name", uses its id as the
            // label.
            String name = (v instanceof HashMap) ? (String)((HashMap)v).get("Name") : null;
            if (name == null)
            {
                name = valueId;
            }
            if (i == defaultValueIdx)
            {
                initialValue = valueId;
            }
            // Values without an id get no option, but the default is still recorded by its id.
            if (valueId != null && name != null)
            {
                HashMap<String, Object> option = new HashMap<String, Object>(2);
                option.put("Label", name);
                option.put("Value", valueId);
                options.add(option);
            }
        }
        view.showSelectField(options, initialValue);
    }

    private void buildRows(ArrayList<Object> variations)
    {
        // Earlier rows are cleared first, so each call reflects only the list passed in.
        removeAllViews();

        // A null or empty list hides the whole view.
        if (variations == null || variations.size() == 0)
        {
            setVisibility(GONE);
        }
        else
        {
            setVisibility(VISIBLE);

            // Set once any row writes a default to the order item, so all defaults are reported in
            // one message after the loop.
            boolean selectDefaults = false;
            for (Object o : variations)
            {
                HashMap<String, Object> v = ValueParser.toMap(o);
                if (v != null)
                {
                    String variationId = (String) v.get("Id");
                    // Variations without an "Id" are skipped, since selections are stored under
                    // that id.
                    if (variationId == null)
                    {
                        continue;
                    }

                    String name = (String) v.get("Name");
                    if (name == null)
                    {
                        name = variationId;
                    }

                    String defaultValueId = (String) v.get("DefaultValueId");

                    // Variations may list full value maps under "Value" or bare id strings under
                    // "ValueId". The first list found is used, and a variation with neither is
                    // skipped.
                    ArrayList<Object> values = CollectionUtils.getOrCreateList(v, "Value", false);
                    if (values == null)
                    {
                        values = CollectionUtils.getOrCreateList(v, "ValueId", false);
                    }
                    if (values == null)
                    {
                        continue;
                    }

                    ArrayList<Object> valueIds = new ArrayList<Object>(values.size());
                    int defaultValueIdx = -1;
                    for (int k = 0; k < values.size(); k++)
                    {
                        String valueId = null;
                        Object vv = values.get(k);
                        // Map entries contribute their "Id" and string entries are the id
                        // themselves, so valueIds lines up index by index with values.
                        if (vv instanceof HashMap)
                        {
                            valueId = (String) ((HashMap) vv).get("Id");
                        }
                        else
                        {
                            valueId = (String) vv;
                        }
                        valueIds.add(valueId);

                        // Only the first value matching "DefaultValueId" counts as the default.
                        if (defaultValueIdx == -1 && defaultValueId != null && defaultValueId.equals(valueId))
                        {
                            defaultValueIdx = k;
                        }
                    }
                    // Preselect the default value (or the first one) on the order item
                    if (valueIds.size() > 0)
                    {
                        if (orderItem != null)
                        {
                            // For example, with values "S", "M" and default "L" there is no match,
                            // so "S" at index 0 is selected.
                            if (defaultValueIdx == -1)
                            {
                                defaultValueId = (String) valueIds.get(0);
                                defaultValueIdx = 0;
                            }
                            orderItem.setVariation(variationId, defaultValueId);
                            selectDefaults = true;
                        }
                    }

                    String currentRenderType = (String) getModuleData().data.get("DefaultRenderTypeOverride");
                    // When the per-variation map exists, it replaces the default override even for
                    // variations it does not list. Those variations then get null and fall back to
                    // each value's own "RenderType".
                    HashMap<String, String> specificOverrides = (HashMap<String, String>) getModuleData().data.get("RenderTypeOverride");
                    if (specificOverrides != null)
                    {
                        currentRenderType = specificOverrides.get(variationId);
                    }

                    ItemVariationRowView view = ItemVariationRowView.inflateFromLayout(getContext());
                    view.setTitle(name);
                    view.setVariationId(variationId);
                    view.setTitleTextColor(titleTextColor);
                    view.setSeparatorColor(separatorColor);
                    view.setSelectFieldTextColor(selectFieldTextColor);
                    view.setSelectionHandler(this);
                    view.setMinScaleToFit(minScale);
                    // A select field is used if the override says "Select" or if any single value
                    // asks for it; otherwise the values render as swatches.
                    if ((currentRenderType != null && currentRenderType.equals("Select")) ||
                            hasRenderType(values, "Select"))
                    {
                        fillSelectOptions(view, values, valueIds, defaultValueIdx);
                    }
                    else
                    {
                        fillValueViews(view, values, defaultValueIdx, currentRenderType);
                    }
                    addView(view);
                }
            }

            if (selectDefaults)
            {
                notifyOrderItemUpdate();
            }
        }
    }

    private boolean hasRenderType(ArrayList<Object> values, String renderType)
    {
        for (Object v : values)
        {
            // Only map entries can carry a render type, so a "ValueId" list of plain strings never
            // matches.
            if (v instanceof HashMap)
            {
                HashMap vmap = (HashMap) ValueParser.toMap(v);
                String itemRenderType = (String) vmap.get("RenderType");
                if (itemRenderType != null && itemRenderType.equals(renderType))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void initialize()
    {
        setOrientation(VERTICAL);
        initialized = false;
    }

    private void notifyOrderItemUpdate()
    {
        // The update is sent only while the owner module is still there and an order item exists;
        // otherwise the selection is recorded but not reported.
        if (getModuleData().owner != null &&
                getModuleData().owner.get() != null &&
                orderItem != null)
        {
            OrderUpdate update = new OrderUpdate();
            update.values.put("Type", "Update");
            // The whole value map of the order item is sent, so the receiver gets every selected
            // variation at once.
            update.values.put("Value", orderItem.values);
            ModuleManager.getInstance().notifyListener("OrderItemUpdate", update, this, getModuleData().owner.get());
        }
    }

    @Override
    public void sendMessage(String message, Object data, Module sender)
    {
        if (message.equals("Item"))
        {
            Product value = (Product)data;
            // Rebuilds when a different product object arrives, or when the last build found no
            // variations.
            if (value != item || !initialized)
            {
                item = value;
                ArrayList<Object> variations = CollectionUtils.getOrCreateList(item.values, "Variation", false);
                if (variations == null)
                {
                    // With no variation list the view is hidden and initialized stays false, so
                    // the next "Item" message rebuilds even for the same object.
                    buildRows(null);
                    initialized = false;
                }
                else
                {
                    // The new order item must exist before buildRows, which writes the default
                    // selections into it.
                    orderItem = new LineItem();
                    buildRows(variations);
                    initialized = true;
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(final String variationName, final String valueId)
    {
        // Rows are only created after sendMessage has assigned an order item, so a row's selection
        // always has an item to update.
        orderItem.setVariation(variationName, valueId);

        notifyOrderItemUpdate();
    }

    @Override
    public boolean handleEvent(boolean global, String name, Module sender)
    {
        // Returns true for every event without checking it.
        return true;
    }

    @Override
    public void setUp()
    {
        // Colours are ARGB ints, and each default applies when the configuration key is missing.
        setBackgroundColor(moduleData.getColor2("Background", 0xffffffff));
        titleTextColor = moduleData.getColor2("Title", 0xff4d4d4d);
        separatorColor = moduleData.getColor2("Separator", 0xffe0e0e0);
        normalTextColor = moduleData.getColor2("NormalTextVariationColor", 0xff303030);
        selectedTextColor = moduleData.getColor2("SelectedTextVariationColor", 0xff8080ff);
        selectFieldTextColor = moduleData.getColor2("RenderSelectColor", 0xff000000);
        htmlColorImageTemplate = (String) moduleData.data.get("HTMLColorImageTemplate");
        htmlColorSelectedOverlay = (String) moduleData.data.get("HTMLColorSelectedOverlay");
        if (moduleData.data.containsKey("MinSizePercentage"))
        {
            // The value is a percentage; for example, 80 becomes a minimum scale of 0.8.
            minScale = ValueParser.toNumber(moduleData.data.get("MinSizePercentage")).floatValue() / 100f;
        }
        if (moduleData.data.containsKey("MinPadding"))
        {
            // Kept in dp and converted to pixels per value view in createValueView.
            minPadding = ValueParser.toInteger(moduleData.data.get("MinPadding"));
        }
    }

    @Override
    public ModuleData getModuleData()
    {
        return moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData)
    {
        this.moduleData = moduleData;
    }
}
