/*
 * Builds one label and one tappable text field for each customization of a product, and checks the
 * required ones on request. An "Item" message rebuilds the fields through bindCustomizations,
 * which first removes the previous views through clearViews. An "Action" message runs the check
 * when its value is "Validate" and always answers the sender with "ValidationResult". Three maps
 * keyed by customization Id hold the labels, the inputs and the required subset of inputs, and all
 * three are refilled and cleared together. sendUpdate sends the current line item's values to the
 * owner as an "OrderItemUpdate".
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.CollectionUtils;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ItemCustomizationsView extends LinearViewModule {

	public ItemCustomizationsView(Context context) {
		super(context);
	}

	public ItemCustomizationsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemCustomizationsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The spacing fields hold pixel values that setUp derives from dp, so they are zero until
	 * setUp runs.
	 */
	protected int verticalPadding;
	protected int horizontalPadding;
	protected int labelSpacing;
	protected int fieldPadding;
	
	protected Product selectedItem;
	protected LineItem orderItem;
	/**
	 * True only when the last product had a "Customization" list; a product without one is rebound
	 * whenever it is sent again.
	 */
	protected boolean itemLoaded;
	protected HashMap<String, TextView> inputViews, labelViews;
        /**
         * Subset of inputViews whose customization is marked required; only these are checked on
         * "Validate".
         */
        protected HashMap<String, TextView> requiredViews;
        /**
         * A minimum of 1 means a required field only has to be non-empty.
         */
        protected int minChars = 1;
        private int counter = 0;

	@Override
	public void sendMessage(String signal, Object value, Module sender) {
		if (signal.equals("Item")) {
			Product product = (Product)value;
			// The same product that already loaded its customizations is not rebuilt, so text
			// typed into its fields survives a resend.
			if (product != selectedItem || !itemLoaded) {
				selectedItem = product;
				ArrayList<Object> customizations = CollectionUtils.getOrCreateList(product.values, "Customization", false);
				// A product without a customization list hides the control through
				// bindCustomizations(null).
				if (customizations == null) {
					bindCustomizations((ArrayList<Object>)null);
					itemLoaded = false;
				} else {
					// A new LineItem is made for each product that has customizations; sendUpdate
					// sends its values.
					orderItem = new LineItem();
					bindCustomizations(customizations);
					itemLoaded = true;
				}
			}
		} else if (signal.equals("Action")) { // validate action
                        // The reply starts as Success and is overwritten only when a required
                        // field is too short.
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("Code", "Success");
                        result.put("Message", getContext().getString(R.string.field_validation_all_valid));

                        String action = (String)value;
                        // Any action other than "Validate" still gets the Success reply.
                        if (action.equals("Validate")) {
                                Iterator<String> it = requiredViews.keySet().iterator();
                                while (it.hasNext()) {
                                        String id = it.next();
                                        TextView requiredView = requiredViews.get(id);
                                        int length = requiredView.getText().length();
                                        // With minChars 1, an empty required field fails with its
                                        // label and the required-field message; with minChars 3, a
                                        // field holding "ab" (length 2) fails with the
                                        // minimum-length message formatted with 3.
                                        if (length < minChars) {
                                                result.put("Code", "Failed");
                                                TextView labelView = labelViews.get(id);
                                                String name = labelView.getText().toString();
                                                // Locale.US keeps the digits of the formatted
                                                // minimum in ASCII whatever the device locale.
                                                if (minChars > 1) result.put("Message", name + " " + String.format(Locale.US, getContext().getString(R.string.field_validation_requires_min_chars), minChars));
                                                else result.put("Message", name + " " + getContext().getString(R.string.field_validation_required_field));
                                                // Only the first failing field is reported; HashMap
                                                // iteration order decides which one, not the
                                                // on-screen order.
                                                break;
                                        }
                                }
                        }

                        ModuleManager.getInstance().notifyListener("ValidationResult", result, this, sender);
                }
	}

	void bindCustomizations(ArrayList<Object> customizations) {
		// clear views
		clearViews();
		
		// Null or empty input hides the control with INVISIBLE, which keeps its layout space.
		if (customizations != null && customizations.size() != 0) {
			// show control
			setVisibility(View.VISIBLE);
			
			// bind views
			Iterator<Object> it = customizations.iterator();
			while (it.hasNext()) {
				Object value = it.next();
				HashMap<String, Object> customization = ValueParser.toMap(value);
				// Entries that are not maps, or that lack an "Id", are skipped and add no views.
				if (customization != null) {
                                        // get id
                                        String customizationId = (String)customization.get("Id");
                                        if (customizationId != null) {

                                                // get name
                                                String name = (String)customization.get("Name");
                                                if (name == null) name = customizationId;
                                                
                                                // get required
                                                String requiredString = (String) customization.get("Required");
                                                // Required is read as a string; "true" in any letter
                                                // case makes the field required, and anything else
                                                // or a missing value does not.
                                                boolean required = requiredString != null ? Boolean.parseBoolean(requiredString) : false;
                                                
                                                // create label view
                                                TextView labelView = new TextView(getContext());
                                                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                                labelView.setTextColor(getModuleData().getColor2("Title", 0xFF000000));
                                                labelView.setText(name);
                                                // Every label but the first gets top padding, which
                                                // separates it from the field above.
                                                if (labelViews.size() > 0) labelView.setPadding(0, labelSpacing, 0, 0);
                                                addView(labelView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                                                labelViews.put(customizationId, labelView);

                                                // create input view
                                                TextView textView = new CustomizationTextView(this, getContext());
                                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                                textView.setTextColor(getModuleData().getColor2("Title", 0xFF000000));
                                                // Each field is fixed at two lines and scrolls
                                                // vertically when its text is longer.
                                                textView.setLines(2);
                                                textView.setMaxLines(2);
                                                textView.setVerticalScrollBarEnabled(true);
                                                textView.setMovementMethod(new ScrollingMovementMethod());
                                                textView.setPadding(fieldPadding, fieldPadding, fieldPadding, fieldPadding);
                                                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_border));
                                                // The click listener gets the label text and Id of
                                                // its own field.
                                                textView.setOnClickListener(new TextEditClickListener(this, textView, name, customizationId));
                                                addView(textView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                                                inputViews.put(customizationId, textView);
                                                
                                                // add to required
                                                if (required)
                                                        requiredViews.put(customizationId, textView);
                                                
                                        }
				}
			}
		} else {
			// hide control
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sends nothing when the owner is gone or no line item exists yet, which is the case before a
	 * product with customizations arrives.
	 */
	void sendUpdate() {
		if (getModuleData().owner != null && getModuleData().owner.get() != null && orderItem != null) {
			
			// create update
			OrderUpdate update = new OrderUpdate();
			update.values.put("Type", "Update");
			update.values.put("Value", orderItem.values);
			
			// send update
			ModuleManager.getInstance().notifyListener("OrderItemUpdate", update, this, getModuleData().owner.get());
		}
	}

	@Override
	public void setUp() {
		// initialize globals
		verticalPadding = DensityUtils.dpToPx(10);
		horizontalPadding = DensityUtils.dpToPx(10);
		labelSpacing = DensityUtils.dpToPx(20);
		fieldPadding = DensityUtils.dpToPx(4);
		
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0xFFFFFFFF));
		
		// The view maps are created here. sendMessage and clearViews dereference them, so setUp
		// must run first.
		itemLoaded = false;
		inputViews = new HashMap<String, TextView>();
		labelViews = new HashMap<String, TextView>();
                requiredViews = new HashMap<String, TextView>();
		setOrientation(LinearLayout.VERTICAL);
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		
		// initialize visibility
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Removes the label and input views from the layout and empties all three maps, leaving the
	 * view ready for a new set.
	 */
	protected void clearViews() {
		Iterator<TextView> it = labelViews.values().iterator();
		while (it.hasNext()) removeView(it.next());
		labelViews.clear();
		
		it = inputViews.values().iterator();
		while (it.hasNext()) removeView(it.next());
		inputViews.clear();
		
		// removed inputs must not be validated anymore
		requiredViews.clear();
	}

}
