/*
 * TextView module that shows one text value taken from messages. "Item" and "Category" messages
 * read a record through either a ResourceId content lookup or a Field key. An "ItemUpdate" of type
 * "Update" reads the same Field from its Value map. setTextOrHide decides visibility. setUp
 * applies padding, font, alignment and color from module data and starts the view hidden.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.ContentLookup;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleData;

import java.util.ArrayList;
import java.util.HashMap;

public class BasicTextView extends TextView implements Module {
    /**
     * Set through setModuleData. Both setUp and sendMessage dereference it, so it must be set
     * before either runs.
     */
    private ModuleData moduleData;
    public BasicTextView(Context context) {
        super(context);
    }

    public BasicTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public BasicTextView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    @Override
    public void sendMessage(String tag, final Object data, Module sender) {
        // ResourceId and Field are read from module data on every message.
        String resourceId = (String)getModuleData().data.get("ResourceId");
        String field = (String)getModuleData().data.get("Field");
        if (tag.equals("Item") || tag.equals("Category")) {
            final Record record = (Record) data;
            // ResourceId takes precedence over Field. With neither set, record messages change
            // nothing.
            if (resourceId!=null) {
                // check content first
                ArrayList<Object> aResources = CollectionUtils.getOrCreateList(record.values, "Resource", false);
                // Whatever findContent returns is shown as text. Hide-if-null is false, so a null
                // result hides the view.
                String id = ContentLookup.findContent(aResources, resourceId);
                setTextOrHide(id, false);
            } else if(field!=null) {
                // A record without this field gives null, and the view is hidden.
                String value = (String)record.values.get(field);
                setTextOrHide(value, false);
            }
        } else if (tag.equals("ItemUpdate")) {
            final OrderUpdate update = (OrderUpdate) data;
            String updateType = (String)update.values.get("Type");
            HashMap<String, Object> mValue = ValueParser.toMap(update.values.get("Value"));
            // Update types other than "Update", or a missing Value map, are ignored.
            if(updateType!=null && mValue!=null && updateType.equals("Update")) {
                if(field!=null) {
                    String strValue = (String)mValue.get(field);
                    // Hide-if-null is true here. An update missing the field leaves the current
                    // text and visibility alone, while an empty string still hides the view.
                    setTextOrHide(strValue, true);
                }
            }
        }
    }

    /**
     * Outcomes by input: (null, false) hides the view; (null, true) changes nothing; "" with
     * either flag hides the view; "abc" sets the text and shows the view.
     */
    void setTextOrHide(String strText, boolean bHideIfNull) {
        if(strText!=null || !bHideIfNull) {
            if(strText==null || strText.length()==0) {
                setVisibility(View.GONE);
            } else {
                setText(strText);
                setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean handleEvent(boolean bBubbleDown, String type, Module sender) {
        // Returns true for every event.
        return true;
    }

    @Override
    public void setUp() {
        getModuleData().loaded = true;

        setBackgroundDrawable(getModuleData().getDrawable("Background", Color.WHITE));

        // 10 dp is converted to pixels and used as padding on all four sides.
        final int gap = DensityUtils.dpToPx(10.0f);
        setPadding(gap, gap, gap, gap);

        // font size
        float curFontSize = 14.f;
        // FontSize is taken in sp. When toNumber yields null, the 14 sp default stays.
        Number numFontSize = ValueParser.toNumber(getModuleData().data.get("FontSize"));
        if(numFontSize!=null) {
            curFontSize = numFontSize.floatValue();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, curFontSize);

        // bold
        boolean isBold = false;
        Boolean boolBold = ValueParser.toBoolean(getModuleData().data.get("FontBold"));
        // Only an explicit true makes the text bold; null or false keeps it regular.
        if(boolBold!=null && boolBold) {
            isBold = true;
        }
        String systemTypeface = isBold ? "SystemBold" : "System";
        // The chosen system name is the fallback passed to getTypeface for the "Text" key.
        setTypeface(getModuleData().getTypeface("Text", systemTypeface));

        // Left alignment is the default. Only exact, case-sensitive "Left", "Right" or "Center"
        // change it, so "center" stays left.
        setGravity(Gravity.LEFT);
        String strTextAlign = (String)getModuleData().data.get("TextAlign");
        if(strTextAlign!=null && strTextAlign.equals("Left")) {
            setGravity(Gravity.LEFT);
        }
        if(strTextAlign!=null && strTextAlign.equals("Right")) {
            setGravity(Gravity.RIGHT);
        }
        if(strTextAlign!=null && strTextAlign.equals("Center")) {
            setGravity(Gravity.CENTER);
        }

        setTextColor(getModuleData().getColor2("Text", 0xFF999999));

        // Multi-line text is allowed, so long values wrap.
        setSingleLine(false);

        // The view starts hidden until a message supplies non-empty text.
        setVisibility(View.GONE);
    }

    @Override
    public ModuleData getModuleData() {
        return moduleData;
    }

    @Override
    public void setModuleData(ModuleData moduleData) {
        this.moduleData = moduleData;
    }
}
