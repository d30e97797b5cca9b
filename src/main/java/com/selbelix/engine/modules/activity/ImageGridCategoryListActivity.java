/*
 * Lays out the categories of BasicCategoryListActivity as a grid by packing `columns` cells into
 * each list row. setUp reads "Columns" (default 2) and "WidthHeightRatio" (default 1), and
 * setupAdapter installs the grid adapter over categories. Each cell's view id carries its category
 * index as idOffset + index. onClick decodes that id to scroll to the row and open the category,
 * taking the place of onItemClick. Thumbnails show a placeholder until loaded, and
 * category.enabled marks a category whose load has already been requested.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbelix.engine.cart.model.CartImage;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.FixedRatioImageView;
import com.selbelix.engine.helpers.ValueParser;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;

@Deprecated
public class ImageGridCategoryListActivity extends BasicCategoryListActivity implements View.OnClickListener {

    /**
     * Must be at least 1, because getCount divides by it.
     */
    protected int columns;   // cells per list row
    protected float widthHeightRatio;   // aspect ratio applied to each thumbnail
    
    protected class CategoryGridAdapter extends ArrayAdapter<CartImage> {

        private LayoutInflater inflater;

        public CategoryGridAdapter(Context context, int textViewResourceId, ArrayList<CartImage> objects, LayoutInflater inflater) {
            super(context, textViewResourceId, objects);
            this.inflater = inflater;
        }
        
        @Override
        public int getCount() {
            // Rounds up to whole rows: 5 categories in 3 columns give (5 + 2) / 3 = 2 rows.
            return (super.getCount() + columns - 1) / columns;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            boolean firstTime = false;
            
            if (view == null) {
                LinearLayout linearLayout = new LinearLayout(this.getContext());
                view = (View)linearLayout;
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setWeightSum(columns);
                linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                
                for (int i = 0; i < columns; i++) {
                    View itemView = inflater.inflate(R.layout.imagegridcategorylistactivity_list_item, linearLayout, false);
                    
                    itemView.setOnClickListener(ImageGridCategoryListActivity.this);
                    
                    linearLayout.addView(itemView);
                }
                
                firstTime = true;
            }
            
            // always update background color
            view.setBackgroundDrawable(position % 2 == 0 ? getModuleData().getDrawable("RowBackground1", 0xfff0f0f0) : getModuleData().getDrawable("RowBackground2", 0xffe5e5e5));
            
            for (int i = 0; i < columns; i++) {
                View itemView = ((ViewGroup)view).getChildAt(i);
                ImageView imageView = (ImageView)itemView.findViewById(R.id.imageviewThumbnail);
                
                // The aspect ratio is set only when a row is built; reused rows already carry it.
                if (firstTime) {
                    FixedRatioImageView c = (FixedRatioImageView)imageView;
                    c.aspectRatio = widthHeightRatio;
                }
                
                // Maps row and column to a category: with 3 columns, row 1 column 2 is index 5. In
                // a last row that is not full, cells past the end are hidden.
                int index = columns * position + i;
                if (index >= super.getCount()) {
                    itemView.setVisibility(View.GONE);
                    continue;
                }
                
                itemView.setVisibility(View.VISIBLE);
                
                CartImage category = getItem(index);
                // The id encodes the index that onClick reads back by subtracting idOffset.
                itemView.setId(idOffset + index);
                
                if (category.image == null) {
                    // "PlaceholderImage" is tried as a thumbnail first, with the bundled
                    // placeholder drawable as the fallback.
                    String placeholderImage = (String)getModuleData().data.get("PlaceholderImage");
                    Bitmap placeholderBitmap = null;
                    if (placeholderImage != null) placeholderBitmap = ConfigurationManager.getInstance().loadThumbnail(placeholderImage);
                    
                    if (placeholderBitmap != null) imageView.setImageBitmap(placeholderBitmap);
                    else imageView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.placeholder));
                    
                    // schedule background thumbnail load
                    if (!category.enabled) {
                        // The flag is set before the load so later getView calls for the same
                        // category do not request it again.
                        category.enabled = true;
                        loadThumbnail((String)category.values.get("ThumbnailUrl"), index, imageView);
                    }
                }
                else {
                    imageView.setImageBitmap(category.image);
                }
            }

            return view;
        }
    }
    
    @Override
    protected void setupAdapter(Context context, LayoutInflater inflater) {
        adapter = new CategoryGridAdapter(context, 0, categories, inflater);
        
        listView.setAdapter(adapter);
    }
    
    @Override
    public void setUp() {
        super.setUp();
        
        // custom fields
        Integer np = ValueParser.toInteger(getModuleData().data.get("Columns"));
        columns = 2;
        if (np != null) columns = np;
        
        Number ratio = ValueParser.toNumber(getModuleData().data.get("WidthHeightRatio"));
        widthHeightRatio = ratio != null ? ratio.floatValue() : 1.0f;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // disabled in favour of onClick
    }

    @Override
    public void onClick(View view) {
        // Turns the id back into the category index and scrolls to its row: index 5 with 2 columns
        // selects row 2. With one column, the index is the row.
        int data = view.getId() - idOffset;
        listView.setSelection(columns > 1 ? data / columns : data);
        
        openCategory(data);
    }
}
