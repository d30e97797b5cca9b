/*
 * Module that lists a product's features as "Name: Value" lines under an optional heading. setUp
 * inflates and styles the layout and leaves the view hidden. Each "Item" message rebuilds the text
 * from the product's Feature list. The view is shown only when that list has entries.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BasicItemFeaturesView extends LinearViewModule {
    public BasicItemFeaturesView(Context context) {
        super(context);
    }

    public BasicItemFeaturesView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public BasicItemFeaturesView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    void showFeatures(Product product) {
        // A null result is treated like an empty list: the whole view is hidden.
        final ArrayList<Object> aFeatures = CollectionUtils.getOrCreateList(product.values, "Feature", false);
        if(aFeatures==null || aFeatures.size()==0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            final StringBuilder sbFeaturesText = new StringBuilder();
            // Entries that are not maps, or that lack a Name or a Value, are skipped. If every
            // entry is skipped, the view still shows with empty content.
            for(Object objFeature : aFeatures) {
                HashMap<String, Object> mFeature = ValueParser.toMap(objFeature);
                if(mFeature!=null) {
                    String strName = (String)mFeature.get("Name");
                    String strValue = (String)mFeature.get("Value");
                    if(strName!=null && strValue!=null)
                        sbFeaturesText.append(String.format(Locale.US,"%s: %s\n",strName,strValue));
                }
            }
            // Drops the trailing newline from the last line. For example, "Color: Red\nSize: M\n"
            // becomes "Color: Red\nSize: M". The length check avoids deleteCharAt(-1) on an empty
            // builder.
            if(sbFeaturesText.length()>0)
                sbFeaturesText.deleteCharAt(sbFeaturesText.length() - 1);
            // The content view comes from the layout inflated in setUp, so setUp must run first.
            final TextView textviewContent = (TextView)findViewById(R.id.textviewContent);
            textviewContent.setText(sbFeaturesText.toString());
        }
    }

    @Override
    public void sendMessage(String tag, final Object data, Module sender) {
        // Only "Item" is acted on, and its data must be a Product.
        if(tag.equals("Item")) {
            final Product product = (Product)data;
            showFeatures(product);
        }
    }

    @Override
    public void setUp() {
        getModuleData().loaded = true;

        setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.basicitemfeaturesview, this);
        TextView textviewTitle = (TextView)findViewById(R.id.textviewTitle);
        // The module data name becomes the heading. A null or empty name hides the heading view.
        if(getModuleData().name!=null && !getModuleData().name.equals("")) {
            textviewTitle.setText(getModuleData().name);
            textviewTitle.setTextColor(getModuleData().getColor2("Title", Color.BLACK));
        } else {
            textviewTitle.setVisibility(GONE);
        }

        TextView contentView = (TextView)findViewById(R.id.textviewContent);
        // Feature text defaults to 0xFF999999 when module data sets no "Text" color.
        contentView.setTextColor(getModuleData().getColor2("Text", 0xFF999999));
        // The view starts hidden, and only showFeatures can make it visible. A view that never
        // gets an Item message stays gone.
        setVisibility(GONE);
    }
}
