/*
 * A ListView that lays out module cells as a grid: each list row is a horizontal LinearLayout of
 * Columns cell modules, sized in onMeasure from percentages of the view's width. setUp reads the
 * layout settings, adds header modules from TableTopViews and the footer views, then calls
 * createAdapter, which subclasses override to supply data. bindCell and onCellClick are hooks that
 * subclasses fill in. Row ids carry the page offset plus the row position, and cell ids carry the
 * column, so a click maps back to a flat item index. Messages are forwarded to the header modules.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbelix.engine.asset.AssetImageView;
import com.selbelix.engine.asset.AssetLoader;
import com.selbelix.engine.helpers.AnimationHelper;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;

public  class GridContainerView extends ListView  implements View.OnClickListener, Module {

    /**
     * Header modules built in setUp; null when none are configured, and then forwarded messages
     * reach nothing.
     */
    protected ArrayList<Module> tableTopViews;
    protected int columns;
    protected ArrayAdapter<?> adapter;
    /**
     * Spacing, vertical spacing and margin are percentages of the view width; a vertical spacing
     * of -1 means reuse the horizontal spacing, and widthHeightRatio is cell height over cell
     * width.
     */
    protected float spacingPercent;
    protected float verticalSpacingPercent;
    protected float horizontalMarginPercent;
    protected float widthHeightRatio;

    /**
     * Pixel sizes recomputed on every onMeasure from the percentages above.
     */
    protected int spacing;
    protected int verticalSpacing;
    protected int horizontalMargin;
    protected int cellWidth;
    protected int cellHeight;


    protected int rowWidth;
    protected int rowHeight;


    protected Drawable divider;
    private ModuleData moduleData;
    /**
     * Counts refreshes that asked to advance; it sets idOffset, which is added to every row id.
     */
    protected int page;

    protected int halfVerticalSpacing;
    protected int idOffset;

    /**
     * When true and the adapter has rows, refresh shows the loading footer instead of removing it.
     */
    protected boolean loading;


    protected View loadingView;
    protected View emptyView;

    public GridContainerView(Context context) {
        super(context);
    }

    public GridContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With 7 children this returns the one at index 3.
     */
    private View getChildInTheMiddle() {
        final int firstChildPosition = 0;
        final int middleChildPosition = getChildCount() / 2;
        return getChildAt(middleChildPosition + firstChildPosition);
    }

    /**
     * The separator is 2dp wide and one cell high, colored from the divider drawable cast to
     * ColorDrawable; getView calls it only while divider is non-null.
     */
    private View getVerticalSeparator() {

        View v = new View(getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(2.0F), cellHeight));
        ColorDrawable cd = (ColorDrawable)divider;
        v.setBackgroundColor(cd.getColor());
        return v;
    }

    protected void createAdapter(Context context, LayoutInflater layoutInflater) {}

    protected void bindCell(Module cell, int cellIndex) {}

    void dispatchEvent(String id, Object data) {
        if (tableTopViews != null) {
            for (Module module:tableTopViews) {
                ModuleManager.getInstance().notifyListener(id, data, this, module);
            }
        }
    }

    @Override
    public void sendMessage(String id, Object data, Module sender) {

        dispatchEvent(id, data);
    }

    /**
     * Footer state follows the data: no rows shows the empty footer, loading with rows shows the
     * loading footer, and otherwise both go away. Each footer's visibility records whether it is
     * attached, so it is added or removed only once.
     */
    void refresh(boolean updatePage, boolean updateFooter) {
        if (updatePage) {
            page ++;
            updateIdOffset();
        }

        if (updateFooter) {
            // The adapter count is in rows, not items.
            if (adapter.getCount() == 0) {
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    removeFooterView(loadingView);
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyView != null && emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                    addFooterView(emptyView);
                }
            }
            else if (loading) {

                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    removeFooterView(emptyView);
                    emptyView.setVisibility(View.GONE);
                }

                // set footer
                if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);
                    addFooterView(loadingView);
                }
            }
            else {
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    removeFooterView(loadingView);
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                    removeFooterView(emptyView);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        // update new data
        notifyDataChanged();
    }

    @Override
    public boolean handleEvent(boolean dispatchToParent, String id, Module sender) {
        return true;
    }

    protected View createEmptyView(Context context, LayoutInflater layoutInflater) {
        return null;
    }

    protected void onCellClick(Module cell, int cellIndex) {

    }

    @Override
    public void setUp() {

        Context context = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // load properties

        this.page = 0;
        // Page 0 gives offset 0, so the first rows get ids equal to their positions.
        updateIdOffset();
        Integer columns2 = ValueParser.toInteger(getModuleData().data.get("Columns"));
        // Defaults: one column, no spacing, vertical spacing following the horizontal one, no
        // margin, square cells.
        this.columns = 1;
        if (columns2 != null) {
            this.columns = columns2;
        }
        Number spacingPercent2 = ValueParser.toNumber(getModuleData().data.get("SpacingPercent"));
        this.spacingPercent = 0;
        if (spacingPercent2 != null) {
            spacingPercent = spacingPercent2.floatValue();
        }

        Number verticalSpacingPercent2 = ValueParser.toNumber(getModuleData().data.get("VerticalSpacingPercent"));
        this.verticalSpacingPercent = -1;
        if (verticalSpacingPercent2 != null) {
            verticalSpacingPercent = verticalSpacingPercent2.floatValue();
        }

        Number horizontalMarginPercent2 = ValueParser.toNumber(getModuleData().data.get("HorizontalMarginPercent"));
        this.horizontalMarginPercent = 0;
        if (horizontalMarginPercent2 != null) {
            horizontalMarginPercent = horizontalMarginPercent2.floatValue();
        }

        Number widthHeightRatio2 = ValueParser.toNumber(getModuleData().data.get("WidthHeightRatio"));
        this.widthHeightRatio = 1;
        if (widthHeightRatio2 != null) {
            widthHeightRatio = widthHeightRatio2.floatValue();
        }

        ArrayList<Object> tableTopViews2 = ValueParser.toList(getModuleData().data.get("TableTopViews"));
        if (tableTopViews2 != null && tableTopViews2.size() > 0) {
            tableTopViews = new ArrayList<>();
            for (Object item:tableTopViews2) {
                HashMap<String, Object> subItem = ValueParser.toMap(item);
                if (subItem != null) {
                    Integer moduleId = ValueParser.toInteger(subItem.get("Module"));
                    if (moduleId != null) {
                        Module topView = ModuleManager.getInstance().createView(moduleId, this, true, context);
                        // Only modules that are Views become headers and receive forwarded
                        // messages.
                        if (topView != null && topView instanceof View) {
                            addHeaderView((View)topView);
                            tableTopViews.add(topView);
                        }
                    }
                }
            }
        }

        setBackgroundDrawable(getModuleData().getDrawable("Background", 0xFFFFFFFF));

        // Both footers are attached before the adapter is set and detached right after, left GONE,
        // so refresh can later re-add them by checking their visibility.
        this.emptyView = createEmptyView(context, layoutInflater);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            addFooterView(emptyView);
        }

        // always show loading footer. set visibility later
        this.loadingView = createLoadingView(context, layoutInflater);
        loadingView.setVisibility(View.GONE);
        addFooterView(loadingView);

        loading = false;

        setOnScrollListener(new GridScrollListener(this));

        createAdapter(context, layoutInflater);

        // update footer
        if (emptyView != null) {
            removeFooterView(emptyView);
        }

        if (loadingView != null) {
            removeFooterView(loadingView);
        }

        Boolean hideRowSeparator = ValueParser.toBoolean(getModuleData().data.get("HideRowSeparator"));
        // A missing HideRowSeparator counts as false: rows get a 1px divider from Border, and
        // getView also puts vertical separators between cells; otherwise divider is null and
        // neither appears.
        if (hideRowSeparator == null || !hideRowSeparator) {
            setFooterDividersEnabled(false);
            divider = getModuleData().getDrawable("Border", 0xFFD0D0D0);
            setDivider(divider);
            setDividerHeight(1);
        }
        else {
            setDividerHeight(0);
            divider = null;
        }
    }

    /**
     * Default loading footer from the list_footer layout, with the label colored from the module's
     * Text color.
     */
    protected View createLoadingView(Context context, LayoutInflater layoutInflater) {
        View footer = layoutInflater.inflate(R.layout.list_footer, null);
        TextView label = (TextView)footer.findViewById(R.id.textviewLabel);
        label.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
        label.setText(R.string.loading_more);
        return footer;
    }

    protected void onScrolledToEnd() {
    }

    void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void updateIdOffset() {
        // Example: page 2, row 3 gets id 20003.
        idOffset = page * 10000;
    }


    protected class CellAdapter<T> extends ArrayAdapter<T> {

        public CellAdapter(Context context, int resource, ArrayList<T> objects, LayoutInflater layoutInflater) {
            super(context, resource, objects);

        }

        @Override
        public int getCount() {

            // round up
            int n = super.getCount();

            // Rounds up so a partly filled last row still gets a row: 7 items in 3 columns gives
            // (7 + 2) / 3 = 3 rows.
            return (n + (columns - 1)) / columns;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a recycled LinearLayout is reused; otherwise a new row is built.
            View rowView = convertView != null && convertView instanceof LinearLayout  ? (LinearLayout)convertView : null;
            LinearLayout rowLayout = null;

            if (rowView == null) {
                Context context = getContext();

                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(new AbsListView.LayoutParams(rowWidth, rowHeight));


                // The optional row background image becomes the row's first child, ahead of the
                // cells.
                String resourceUrl = (String)getModuleData().data.get("RowBackgroundUrl");
                if (resourceUrl != null) {
                    AssetImageView cellImageView = new AssetImageView(context);
                    cellImageView.fadeStyle = AnimationHelper.AnimationType.None;
                    cellImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    cellImageView.setImageFromUrl(resourceUrl, AssetLoader.CachePolicy.CacheImportant);
                    rowLayout.addView(cellImageView, new LinearLayout.LayoutParams(rowWidth, rowHeight));
                }

                Integer mid = ValueParser.toInteger(getModuleData().data.get("CellModule"));
                if (mid != null) {

                    for (int c = 0; c < columns; c++) {

                        Module module = ModuleManager.getInstance().createView(mid, GridContainerView.this, false, context);
                        if (module != null && module instanceof View) {
                            View cell = (View)module;
                            cell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));
                            // Ids 5000 plus the column let the binding loop and onClick find a
                            // cell's column; each cell is measured at its exact size right away.
                            cell.setId(5000 + c);
                            cell.setOnClickListener(GridContainerView.this);

                            rowLayout.addView(cell);

                                cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));

                                if (divider != null && c < columns - 1) {
                                    rowLayout.addView(getVerticalSeparator());
                                }
                        }
                    }
                }
                else {
                    // Without CellModule no row can be built and null is returned.
                    return null;
                }

                rowView = rowLayout;
            }
            else {
                rowLayout = ((LinearLayout)rowView);
            }


            for(int c = 0; c < columns; c++) {
                // Every column is bound, even past the last item, so bindCell must handle
                // out-of-range indexes. Example: row 2 with 3 columns binds 6, 7 and 8.
                int index = columns * position + c;

                int number = 5000 + c;
                View cellView = rowLayout.findViewById(number);
                bindCell((Module)cellView, index);
            }

            // set id
            rowLayout.setId(idOffset + position);

            return rowView;
        }
    }

    @Override
    public ModuleData getModuleData() {
        return moduleData;
    }

    @Override
    public void onClick(View view) {

        if (view instanceof Module) {
            Module cell = (Module)view;
            // Example: idOffset 10000, row id 10002, cell id 5001, 3 columns gives row 2, column
            // 1, item 2 * 3 + 1 = 7.
            int column = view.getId() - 5000;
            View li = (View)view.getParent();
            int index = (li.getId() - idOffset);
            int cellIndex = index * columns + column;

            // List positions count headers, so the header count is added to the row index.
            setSelection(index + getHeaderViewsCount()); // make sure the current row is selected

            onCellClick(cell, cellIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int myWidth = MeasureSpec.getSize(widthMeasureSpec);

        // change height measurement depending on TotalWidthHeightRatio value
        if (getModuleData().loaded) {
            // TotalWidthHeightRatio forces an exact height of width times ratio, but only once the
            // module data is loaded.
            Number totalHWRatio =  ValueParser.toNumber(getModuleData().data.get("TotalWidthHeightRatio"));
            if (totalHWRatio != null) {
                int totalHeight = Math.round(myWidth * totalHWRatio.floatValue());
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
            }
        }

        // Example: width 1000, 3 columns, SpacingPercent 2 gives spacing 20.
        spacing = Math.round((myWidth * spacingPercent) / 100); // first gap

        if (verticalSpacingPercent >= 0) {
            verticalSpacing = Math.round((myWidth * verticalSpacingPercent) / 100);
        }
        else {
            verticalSpacing = spacing;
        }

        horizontalMargin = Math.round(((myWidth) * horizontalMarginPercent) / 100);

        // Continuing the example with no margin: (1000 - 4 * 20) / 3 = 306 in integer division,
        // the cell height is 306 at ratio 1, the row height is 326 and the half spacing is 10.
        cellWidth = Math.round((myWidth - (columns + 1) * spacing - 2 * horizontalMargin) / columns);

        this.cellHeight = Math.round( cellWidth * widthHeightRatio);

        rowWidth = myWidth;
        rowHeight = Math.round(cellHeight + verticalSpacing );
        halfVerticalSpacing = Math.round(verticalSpacing / 2f);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }
}
