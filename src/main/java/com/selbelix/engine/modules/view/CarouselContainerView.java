/*
 * Shows a carousel whose cells are modules built from this view's module data. setUp reads the
 * carousel type, orientation, sensitivity and visible count, then attaches this view as the
 * carousel's delegate and data source. onMeasure works out the view height and calls
 * computeLayout, which sizes the cells and reloads; the carousel then asks numberOfItems and
 * viewForItem for cells, and viewForItem calls configureCell on each. Subclasses fill in
 * getBaseItemCount, configureCell and onItemFocused. Module data must be set before setUp or a
 * measure with a positive height, since both read it.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.selbelix.engine.helpers.Callback;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.helpers.iCarousel;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;

public class CarouselContainerView extends iCarousel implements  iCarousel.DataSource , iCarousel.Delegate , Module {


    /**
     * Cell size in pixels. computeLayout derives it from the measured size, and viewForItem and
     * itemWidth read it. It stays 0 until the first measure with a positive height.
     */
    protected int cellWidth;
    protected int cellHeight;
    protected int spacing;
    /**
     * Set by setUp to VisibleCells, or 7 when that is absent, and given to the carousel through
     * numberOfVisibleItems.
     */
    protected int visibleCells;

    /**
     * setUp clears it. reloadData sets it once the initial auto-scroll has been tried on a
     * carousel that has items.
     */
    protected boolean autoScrollDone;

    private ModuleData moduleData;

    public CarouselContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CarouselContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarouselContainerView(Context context) {
        super(context);
    }

    @Override
    public int numberOfItems(iCarousel carousel) {
        return getBaseItemCount();
    }

    @Override
    public View viewForItem(iCarousel carousel, int index, View view) {

        Module cell = null;
        if(view == null) {
            Integer cellModule = ValueParser.toInteger(getModuleData().data.get("CellModule"));
            if(cellModule == null) return null;

            cell = ModuleManager.getInstance().createView(cellModule, this, false ,getContext());
            if(!(cell instanceof View)) return null;

            view = (View) cell;
            // Half the spacing goes on each side along the scroll axis, so neighbouring cells are
            // a full spacing apart, matching itemWidth.
            if(vertical) {
                view.setLayoutParams(new LayoutParams(cellWidth, cellHeight,0, spacing / 2,0, spacing / 2));
            }
            else {
                view.setLayoutParams(new LayoutParams(cellWidth, cellHeight, spacing / 2,0, spacing / 2,0));
            }
            // measured before it is configured, as the grid does with its cells
            view.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        else {
            // Views handed back here are ones this method created, so each is a Module.
            cell = (Module) view;
        }

        configureCell(cell, index);

        return view;
    }

    @Override
    public void onViewRecycled(iCarousel carousel, View view) {
        if(view instanceof Callback)
            ((Callback) view).onComplete();
    }

    /**
     * Hook for subclasses to fill a cell with the data at index. The base does nothing, so cells
     * keep whatever the cell module shows by default.
     */
    protected void configureCell(Module cell, int index) { }

    @Override
    public void sendMessage(String name, Object data, Module fromController) {

    }

    @Override
    public boolean shouldSelectItem(iCarousel carousel, int index) {
        return true;
    }

    @Override
    public boolean handleEvent(boolean shouldPerformDefaultAction, String name, Module fromController) {
        return true;
    }

    @Override
    public int numberOfVisibleItems(iCarousel carousel) {
        return visibleCells;
    }

    @Override
    public void onItemSelected(iCarousel carousel, int index) {
        onItemFocused(index);
    }

    @Override
    public void setUp() {
        autoScrollDone = false;

        // Defaults to CoverFlow. The bare name here still means the inherited field, because the
        // local String is only declared on the next line. A CarouselType string that matches none
        // of the checks keeps the default.
        type = iCarousel.CarouselType.CoverFlow;
        String type = (String) getModuleData().data.get("CarouselType");
        if(type != null) {
            if (type.equals("CoverFlow"))
                this.type = iCarousel.CarouselType.CoverFlow;

            if (type.equals("Wheel"))
                this.type = iCarousel.CarouselType.Wheel;

            if (type.equals("Cylinder"))
                this.type = iCarousel.CarouselType.Cylinder;

            if (type.equals("Linear"))
                this.type = iCarousel.CarouselType.Linear;

            if (type.equals("Rotary"))
                this.type = iCarousel.CarouselType.Rotary;

            if (type.equals("TimeMachine"))
                this.type = iCarousel.CarouselType.TimeMachine;
        }

        // Orientation resets to horizontal on every setUp, so only an explicit true in Vertical
        // makes the carousel vertical.
        this.vertical = false;
        Boolean vertical = ValueParser.toBoolean(getModuleData().data.get("Vertical"));
        if (vertical != null && vertical) {
            this.vertical = true;
        }

        Number sensitivity = ValueParser.toNumber(getModuleData().data.get("Sensitivity"));
        if (sensitivity != null) {
            // One value drives both drag and scroll sensitivity. When Sensitivity is absent, the
            // carousel's own values stay.
            dragSensitivity = sensitivity.floatValue();
            scrollSensitivity = sensitivity.floatValue();
        }

        visibleCells = 7;
        Integer count = ValueParser.toInteger(getModuleData().data.get("VisibleCells"));
        if(count != null)
            visibleCells = count;

        setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        // Attached last, after type, orientation and visible count are set, so the carousel reads
        // finished settings.
        setDelegate(this);
        setDataSource(this);
    }

    @Override
    public float itemWidth(iCarousel carousel) {

        if(vertical) {
            return cellHeight + spacing;
        }

        return cellWidth + spacing;
    }

    protected int lastWidth = 0;
    protected int lastHeight = 0;

    /**
     * Cell width is WidthPercent (default 70) of the width, and height follows WidthHeightRatio
     * (default 1). Spacing is SpacingPercent (default 0) of the length along the scroll axis. For
     * example, 1000x600 horizontal with defaults gives 700x700 cells. It ends with a reload so the
     * carousel picks up the new sizes.
     */
    void computeLayout(int width, int height) {

        Number widthPercent = ValueParser.toNumber(getModuleData().data.get("WidthPercent"));
        float widthPercentVal = 70;
        if(widthPercent != null)
            widthPercentVal = widthPercent.floatValue();

        Number heightPercent = ValueParser.toNumber(getModuleData().data.get("HeightPercent"));
        float heightPercentVal = 0;
        if(heightPercent != null)
            heightPercentVal = heightPercent.floatValue();

        Number spacingPercent = ValueParser.toNumber(getModuleData().data.get("SpacingPercent"));
        float spacingPercentVal = 0;
        if(spacingPercent != null)
            spacingPercentVal  = spacingPercent.floatValue();

        Number widthHeightRatio = ValueParser.toNumber(getModuleData().data.get("WidthHeightRatio"));
        float widthHeightRatioVal = 1;
        if(widthHeightRatio != null)
            widthHeightRatioVal = widthHeightRatio.floatValue();

        if(vertical) {
            spacing = Math.round((height * spacingPercentVal) / 100);
        }
        else {
            spacing = Math.round((width * spacingPercentVal) / 100);
        }

        cellWidth = Math.round((width * widthPercentVal) / 100);
        cellHeight = Math.round(cellWidth * widthHeightRatioVal);

        // HeightPercent 0 turns the cap off. Otherwise the cell shrinks to fit and keeps its
        // ratio: with 1000x600 and HeightPercent 80, maxHeight is 480, which is below 700, so the
        // cell becomes 480x480.
        if(heightPercentVal > 0) {
            int maxHeight = Math.round((float) (height * heightPercentVal) / 100);
            int maxWidth = Math.round((float) maxHeight / widthHeightRatioVal);

            if(maxHeight < cellHeight) {
                cellHeight = maxHeight;
                cellWidth = maxWidth;
            }
        }

        super.reloadData();
    }

    @Override
    public float itemSpacing(iCarousel carousel) {
        return -1;
    }

    @Override
    public int numberOfPlaceholders(iCarousel carousel) {
        return 1;
    }

    protected int getBaseItemCount() {
        return 0;
    }

    protected void onItemFocused(int index) {

    }


    @Override
    public ModuleData getModuleData() {
        return moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width =  MeasureSpec.getSize(widthMeasureSpec);
        int height =  MeasureSpec.getSize(heightMeasureSpec);
        int newHeight = height;

        if(height > 0) {
            // height follows the configured total width/height ratio
            if(getModuleData().loaded) {
                Number totalWidthHeightRatio = ValueParser.toNumber(getModuleData().data.get("TotalWidthHeightRatio"));
                if (totalWidthHeightRatio != null) {
                    // For example, a ratio of 0.5 with width 1000 forces an exact height of 500.
                    newHeight = Math.round(totalWidthHeightRatio.floatValue() * width);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
                }
            }

            if(lastWidth != width || lastHeight != newHeight) {
                lastWidth = width;
                lastHeight = newHeight;
                computeLayout(width, newHeight);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void reloadData(){
        super.reloadData();

        // Auto-scroll runs at most once per setUp. A reload with no items does not use it up.
        if(getModuleData() == null || numberOfItems == 0)
            return;

        if(!autoScrollDone) {
            Integer autoScroll = ValueParser.toInteger(getModuleData().data.get("InitialAutoScrollCells"));
            if(autoScroll != null && autoScroll > 0)
                scrollByNumberOfItems(autoScroll, autoScroll * 2.0F);

            autoScrollDone = true;
        }
    }
}
