/*
 * Lays out the products of BasicItemListActivity as a grid by packing `columns` cells into each
 * list row, each cell showing a thumbnail with an optional title, price and struck-through
 * reference price. setUp reads the column count, the aspect ratio and the three show flags. Each
 * new row styles or hides its text views once from those flags, and every getView call then binds
 * the product at columns * position + i. A cell's view id carries its product index as idOffset +
 * index, and onClick decodes it to scroll and call openItem, taking the place of onItemClick.
 * Thumbnails show a placeholder until loaded, and product.enabled marks a load already requested.
 */
package com.selbelix.engine.modules.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.ConfigurationManager;
import com.selbelix.engine.helpers.FixedRatioImageView;
import com.selbelix.engine.helpers.ValueParser;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;

// =======================================================================================
// ImageGridItemListActivity
// =======================================================================================
@Deprecated
public class ImageGridItemListActivity extends BasicItemListActivity implements View.OnClickListener {

    /**
     * Must be at least 1, because getCount divides by it.
     */
    protected int columns;   // cells per list row
    protected float widthHeightRatio;   // aspect ratio applied to each thumbnail
    
    /**
     * These start false and are only ever set to true in setUp, never back to false.
     */
    protected boolean showTitle = false;
    protected boolean showPrice = false;
    protected boolean showReferencePrice = false;
    
    protected class ItemGridAdapter extends ArrayAdapter<Product> {

        private LayoutInflater inflater;

        public ItemGridAdapter(Context context, int textViewResourceId, ArrayList<Product> objects, LayoutInflater inflater) {
            super(context, textViewResourceId, objects);
            this.inflater = inflater;
        }
        
        @Override
        public int getCount() {
            // Rounds up to whole rows: 7 products in 2 columns give (7 + 1) / 2 = 4 rows, the last
            // holding one cell.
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
                    View itemView = inflater.inflate(R.layout.imagegriditemlistactivity_list_item, linearLayout, false);
                    
                    itemView.setOnClickListener(ImageGridItemListActivity.this);
                    
                    linearLayout.addView(itemView);
                }
                
                firstTime = true;
            }
            
            // always update background color
            view.setBackgroundDrawable(position % 2 == 0 ? getModuleData().getDrawable("RowBackground1", 0xfff0f0f0) : getModuleData().getDrawable("RowBackground2", 0xffe5e5e5));
            
            for (int i = 0; i < columns; i++) {
                View itemView = ((ViewGroup)view).getChildAt(i);
                
                TextView textViewTitle = (TextView)itemView.findViewById(R.id.textviewTitle);
                TextView textViewPrice = (TextView)itemView.findViewById(R.id.textviewPrice);
                TextView textViewReferencePrice = (TextView)itemView.findViewById(R.id.textviewReferencePrice);
                ImageView imageView = (ImageView)itemView.findViewById(R.id.imageviewThumbnail);
                
                // Colours, font size, hidden fields and the aspect ratio are applied only when a
                // row is built, since the show flags do not change after setUp.
                if (firstTime) {
                    if (showTitle) {
                        textViewTitle.setTextColor(getModuleData().getColor2("Title", 0xff000000));
                    
                        Number fontSize = ValueParser.toNumber(getModuleData().data.get("TitleFontSize"));
                        // "TitleFontSize" is applied in scaled pixels; without it the layout's
                        // size stays.
                        if (fontSize != null) textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.floatValue());
                    }
                    else {
                        textViewTitle.setVisibility(View.GONE);
                    }
                    
                    if (showReferencePrice) {
                        textViewReferencePrice.setTextColor(getModuleData().getColor2("ReferencePrice", 0xff666666));
                        // OR-ing the flag adds the strike-through and keeps the other paint flags.
                        textViewReferencePrice.setPaintFlags(textViewReferencePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    else {
                        textViewReferencePrice.setVisibility(View.GONE);
                    }
                    
                    if (showPrice) {
                        textViewPrice.setTextColor(getModuleData().getColor2("Price", 0xff666666));
                    }
                    else {
                        textViewPrice.setVisibility(View.GONE);
                    }
                    
                    FixedRatioImageView c = (FixedRatioImageView)imageView;
                    c.aspectRatio = widthHeightRatio;
                }
                
                // With 3 columns, row 2 column 1 is product 7. Cells past the end of the list are
                // hidden in a last row that is not full.
                int index = columns * position + i;
                if (index >= super.getCount()) {
                    itemView.setVisibility(View.GONE);
                    continue;
                }
                
                itemView.setVisibility(View.VISIBLE);
                
                // Despite the name, this is the Product at this cell's index.
                Product category = getItem(index);
                // The id encodes the index that onClick reads back by subtracting idOffset.
                itemView.setId(idOffset + index);
                
                // define title
                textViewTitle.setText((String)category.values.get("Title"));
                
                // define reference price
                String referencePriceS = (String)category.values.get("ReferencePrice");
                // The reference price is shown only when enabled and present. Text that does not
                // parse is shown as a formatted 0.
                if (referencePriceS != null && showReferencePrice) {
                    textViewReferencePrice.setVisibility(View.VISIBLE);
                    float refPrice = ValueParser.parseFloatOr(referencePriceS, 0.0f);
                    
                    textViewReferencePrice.setText(CartManager.getInstance().formatPrice(refPrice));
                }
                else {
                    textViewReferencePrice.setVisibility(View.GONE);
                }
                
                // define price
                Object priceObj = category.values.get("Price");
                if (priceObj != null) {
                    // A price that does not parse falls back to 0 before formatting.
                    float price = ValueParser.parseFloatOr((String)priceObj, 0.0f);
                    textViewPrice.setText(CartManager.getInstance().formatPrice(price));
                }
                else {
                    // Clearing the text stops a reused cell from showing the previous product's
                    // price.
                    textViewPrice.setText(null);
                }
                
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
                        // product do not request it again.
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
        adapter = new ItemGridAdapter(context, 0, items, inflater);
        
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
        
        Boolean titleB = ValueParser.toBoolean(getModuleData().data.get("ShowItemTitle"));
        if (titleB != null && titleB == true) showTitle = true;
        
        Boolean referencePriceB = ValueParser.toBoolean(getModuleData().data.get("ShowItemReferencePrice"));
        if (referencePriceB != null && referencePriceB == true) showReferencePrice = true;
        
        Boolean priceB = ValueParser.toBoolean(getModuleData().data.get("ShowItemPrice"));
        if (priceB != null && priceB == true) showPrice = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // disabled in favour of onClick
    }

    @Override
    public void onClick(View view) {
        // Turns the id back into the product index: index 5 with 2 columns scrolls to row 2 and
        // opens product 5.
        int data = view.getId() - idOffset;
        listView.setSelection(columns > 1 ? data / columns : data);
        
        openItem(data);
    }
}
