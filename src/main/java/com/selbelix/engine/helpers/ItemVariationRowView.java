/*
 * Shows the values of one item variation under a title, either as a horizontal row of value views
 * inside a scroll container or as a select field, and reports each pick to a SelectionHandler
 * along with the variation id. The child views are bound only in onFinishInflate, so the row must
 * come from its layout before any setter that touches them is called. showValues refills the row
 * and clears layoutDone. The next onMeasure pass then checks whether the row fits, shrinks the
 * values down to minScaleToFit, and if that is not enough widens the margins so a half value shows
 * at the edge.
 */
package com.selbelix.engine.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelix.engine.theme.ResourceCache;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.List;

public class ItemVariationRowView extends LinearLayout implements SelectField.OnSelectionChangedListener, ItemVariationValueListener
{
    /**
     * Gets the variation id and the chosen value id, whether the pick came from the row or from
     * the select field.
     */
    public static interface SelectionHandler
    {
        public void onSelectionChanged(String variationId, String selectedValueId);
    }

    private View bottomSeparator; // color can be customized
    private LinearLayout contentLayout;
    private RelativeLayout scrollContainer;
    private SelectField selectField;
    private ImageView edgeIndicator;
    private TextView titleLabel;

    private String variationId;
    private String title;
    /**
     * Holds the same views as contentLayout, in the same order. onMeasure takes sizes from the
     * first entry and treats the last entry as the one without a right margin.
     */
    private List<ItemVariationValueView> valueViews;
    /**
     * Lower limit on the width factor onMeasure may apply before it widens margins instead. At the
     * default of 1, values are never shrunk.
     */
    private float minScaleToFit;
    private SelectionHandler selectionHandler;
    /**
     * Makes the fit calculation run once per showValues. A second run would measure widths that
     * were already reduced and shrink them again, and the margin changes would trigger yet another
     * measure.
     */
    private boolean layoutDone = false;

    public ItemVariationRowView(Context context)
    {
        super(context);
        initValues();
    }

    public ItemVariationRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initValues();
    }

    public ItemVariationRowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initValues();
    }

    /**
     * Only a row built this way has its child views bound by onFinishInflate.
     */
    public static ItemVariationRowView inflateFromLayout(Context context)
    {
        return (ItemVariationRowView) LayoutInflater.from(context).inflate(R.layout.item_variation, null);
    }

    private void initValues()
    {
        valueViews = new ArrayList<ItemVariationValueView>();
        minScaleToFit = 1;
    }

    private void setMode(boolean selectMode)
    {
        // Uses GONE rather than INVISIBLE, so the hidden mode takes no space in the layout.
        selectField.setVisibility((selectMode) ? View.VISIBLE : View.GONE);
        scrollContainer.setVisibility((!selectMode) ? View.VISIBLE : View.GONE);
    }

    @Override // when user clicks one of the value views
    public void onValueSelected(ItemVariationValueView selectedView)
    {
        // Marks only the clicked view as selected. setValueSelected redraws a view only when its
        // state actually changes, so views that keep their state are not animated again.
        for (ItemVariationValueView view : valueViews)
        {
            if (view == selectedView)
                view.setValueSelected(true);
            else
                view.setValueSelected(false);
        }

        // showValues also calls this, so a handler that is already set is told about the initial
        // selection as well.
        if (selectionHandler != null)
            selectionHandler.onSelectionChanged(variationId, selectedView.getVariationValueId());
    }

    @Override // when user picks a select field value
    public void onSelectionChanged(SelectField sender)
    { if (selectionHandler != null) selectionHandler.onSelectionChanged(variationId, sender.getValue()); };

    // shows the values as a row of views and selects the one at selectedIndex
    public void showValues(ArrayList<ItemVariationValueView> values, int selectedIndex)
    {
        // hide the select field, if it was shown
        setMode(false);
        // The views and the list are emptied before refilling, so repeated calls replace the row.
        // Clearing layoutDone lets the next measure pass redo the fit calculation.
        contentLayout.removeAllViews();
        valueViews.clear();
        layoutDone = false;

        for(ItemVariationValueView value : values)
        {
            value.setClickHandler(this);
            valueViews.add(value);
            contentLayout.addView(value);

            if (value != values.get(values.size() - 1)) // all items except the last one need a rightMargin
            {
                // addView has just given the child LinearLayout params, so this cast holds.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) value.getLayoutParams();
                    params.rightMargin = value.getMinimumMargin();
                value.setLayoutParams(params);
                value.requestLayout();
            }
        }

        // If the index is at or past the end of the list, nothing is selected and the handler is
        // not called.
        if (valueViews.size() > selectedIndex)
            onValueSelected(valueViews.get(selectedIndex));
    }

    public void showSelectField(ArrayList<Object> values, String selectedValue) // shows the values in the select field instead of the row
    {
        setMode(true);
        // The select field is titled with whatever was last passed to setTitle.
        selectField.setOptions(title, values, selectedValue);
    }

    public String getVariationId()
    { return variationId; }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each ID must exist in the inflated layout; the setters and the measuring code rely on
        // these fields.
        titleLabel = (TextView) findViewById(R.id.lblVariationTitle);
        selectField = (SelectField) findViewById(R.id.variationSelectField);
        scrollContainer = (RelativeLayout) findViewById(R.id.variationScrollContainer);
        contentLayout = (LinearLayout) findViewById(R.id.variationContent);
        edgeIndicator = (ImageView) findViewById(R.id.variationScrollEdgeIndicator);
        bottomSeparator = findViewById(R.id.variationBottomSeparator);

        // Routes picks in the select field to onSelectionChanged above.
        selectField.selectListener = this;
        selectField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        selectField.setTypeface(ResourceCache.getInstance().getTypeface("SystemMedium"));
        titleLabel.setTypeface(ResourceCache.getInstance().getTypeface("SystemLight"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The row is checked only once there are values and only once per showValues, after
        // super.onMeasure has given the children their measured sizes.
        if (valueViews.size() > 0 && !layoutDone)
        {
            layoutDone = true;

            edgeIndicator.setVisibility(View.GONE); // will maybe show again if scrolling is needed

            // Every value is assumed to be as large as the first one, including for its margin.
            int itemWidth = valueViews.get(0).getMeasuredWidth();
            int itemHeight = valueViews.get(0).getMeasuredHeight();
            int margin = valueViews.get(0).getMinimumMargin();
            int containerWidth = scrollContainer.getMeasuredWidth();

            int itemsCount = valueViews.size();

            if (itemsCount * itemWidth + (itemsCount - 1) * margin > containerWidth) // only change the layout if the values don't fit
            {
                // first, try scaling down the labels width-wise to minScaleToFit, just to see if it changes the equation enough
                float widthReduction = Math.max((float) (containerWidth - (itemsCount - 1) * margin) / (itemsCount * itemWidth), minScaleToFit);
                // With 5 values 100 wide, margin 10 and a container 400 wide, the raw factor is
                // (400-40)/500 = 0.72. At minScaleToFit 1 that is raised to 1, so minItemWidth
                // stays 100.
                int minItemWidth = (int) (itemWidth * widthReduction); // apply width reduction
                for (ItemVariationValueView value : valueViews)
                    value.setSizeReduction(widthReduction);

                if (itemsCount * minItemWidth + (itemsCount - 1) * margin > containerWidth) // ... still doesn't fit, find minimal widening of margins
                {
                    // Continuing the example: the total is still 540 > 400, so entirePages =
                    // round(400/110) = 4 and restItems = 0.4545. newMargin = 400/3.4545 - 100 - 10
                    // ≈ 5.8, giving right margins of 6 + 10 = 16. That shows three full values and
                    // half of the fourth.
                    int entirePages = (int) Math.round(((float)containerWidth / (minItemWidth + margin)));
                    float restItems = 0.5f * minItemWidth / (minItemWidth + margin);

                    float newMargin = ((float) containerWidth / (entirePages - 1 + restItems) - (float)minItemWidth) -
                            margin;

                    for (ItemVariationValueView value : valueViews)
                    {
                        // The last value keeps no right margin, as in showValues.
                        if (value == valueViews.get(valueViews.size() - 1)) continue;

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) value.getLayoutParams();
                            // The extra spacing is added on top of the value's own minimum margin.
                            params.rightMargin = Math.round(newMargin) + value.getMinimumMargin();
                        value.setLayoutParams(params);
                    }

                    edgeIndicator.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) edgeIndicator.getLayoutParams();
                    // The edge indicator is sized to the height of the scaled values.
                    layoutParams.height = (int) (itemHeight * widthReduction);
                    edgeIndicator.setLayoutParams(layoutParams);

                }
            }
        }
    }

    public void setMinScaleToFit(float minScaleToFit)
    {
        this.minScaleToFit = minScaleToFit;
    }

    public void setSelectFieldTextColor(int selectFieldTextColor)
    {
        selectField.setTextColor(selectFieldTextColor);
    }

    public void setSelectionHandler(SelectionHandler selectionHandler)
    {
        this.selectionHandler = selectionHandler;
    }

    public void setSeparatorColor(int color)
    {
        bottomSeparator.setBackgroundColor(color);
    }

    public void setTitle(String title)
    {
        this.title = title;
        titleLabel.setText(this.title);
    }

    public void setTitleTextColor(int titleTextColor)
    {
        titleLabel.setTextColor(titleTextColor);
    }

    public void setVariationId(String variationId)
    {
        this.variationId = variationId;
    }
}
