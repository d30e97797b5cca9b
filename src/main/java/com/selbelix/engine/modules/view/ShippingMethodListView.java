/*
 * Shows shipping methods as a vertical stack of child rows produced by an ArrayAdapter, with a
 * header and an empty-state footer. A "ShippingMethodArray" message replaces the list and selects
 * the first method, or shows the footer when the list is empty. Selecting a method stores its
 * index, sends an OrderUpdate to the owner module and rebinds every row. A tap is turned back into
 * a row index through the view id, which is set to 10000 plus the position. setUp must run before
 * the list arrives, because the adapter uses the inflater it creates.
 */
package com.selbelix.engine.modules.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Shipping;
import com.selbelix.engine.helpers.DensityUtils;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.i618cf214730f445e94261e6dd5feae62.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This module shows a list of shipping methods.<br>
 * Selecting a shipping method sends an order update to the next module
 *
 */
public class ShippingMethodListView extends LinearViewModule implements View.OnClickListener
{
	protected LayoutInflater inflater;

	/**
	 * setUp sets this to -1, meaning no row is selected. The adapter checks each row's radio
	 * button against it.
	 */
	protected int selectedIndex;
	protected Checkout locale;
	protected View headerView, footerView;
	protected ArrayAdapter<Shipping> adapter;
	protected ArrayList<Shipping> shippingMethods;

    public ShippingMethodListView(Context context) 
    {
        super(context);
    }
                
    public ShippingMethodListView(Context context, AttributeSet attributeSet) 
	{
        super(context, attributeSet);
    }
            
    public ShippingMethodListView(Context context, AttributeSet attributeSet, int inDefaultStyle) 
    {
        super(context, attributeSet, inDefaultStyle);
    }
	
    /**
     * Returns null when module data has no "Label", so refreshRows then adds no header. The text
     * color defaults to 0xff333333 and the divider color to 0xffd0d0d0.
     */
    View createHeaderView(Context context, LayoutInflater inflater)
    {
    	View view = null;
		String label = (String)getModuleData().data.get("Label");
		
		if (label != null)
		{
			view = inflater.inflate(R.layout.list_header, null);
			
			TextView textViewLabel = (TextView)view.findViewById(R.id.textviewLabel);
			textViewLabel.setTextColor(getModuleData().getColor2("Label", 0xff333333));
			textViewLabel.setText(label);
				
			View lineDivider = (View)view.findViewById(R.id.divider);
			lineDivider.setBackgroundColor(getModuleData().getColor2("Border", 0xffd0d0d0));
		}
    	
		return view;
    }
	
    /**
     * The index must be within shippingMethods, or get throws. The update goes out before the
     * rebind, and the rebind reads selectedIndex to check the right radio button.
     */
    void selectMethod(int index)
	{
		selectedIndex = index;
		
		sendShippingUpdate(shippingMethods.get(index));
		refreshRows();
	}

	/**
	 * Same message shape as a checkout update: {Type: "Update", Value: {"ShippingMethod":
	 * values}}. It returns without sending when the owner or the method is missing.
	 */
	void sendShippingUpdate(Shipping method)
	{
		if(getModuleData().owner == null || getModuleData().owner.get() == null||method==null)
		{
			return;
		}

		Map<String, Object> value = new HashMap<String, Object>();
		value.put("ShippingMethod", method.values);
   		
		OrderUpdate orderUpdate = new OrderUpdate();
		orderUpdate.values.put("Type", "Update");
		orderUpdate.values.put("Value", value);
		
		ModuleManager.getInstance().notifyListener("OrderUpdate", orderUpdate, this, getModuleData().owner.get());
	}

	/**
	 * Receives the shipping method list and the locale
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void sendMessage(String action, Object obj, Module sourceModule)
	{
		if(action.equals("ShippingMethodArray"))
		{
			// Shallow copy of the sender's list, and each message replaces the adapter. The
			// adapter takes the inflater created in setUp(), so setUp() must have run first.
			shippingMethods = (ArrayList<Shipping>)((ArrayList<Shipping>)obj).clone();
			adapter = new ShippingMethodAdapter(getContext(), 0, shippingMethods, inflater);
			
			// A non-empty list therefore sends an order update for its first method as soon as it
			// arrives, provided an owner is set.
			if(shippingMethods.size() == 0)
				refreshRows();
			
			else
				selectMethod(0);
		}
		
		else if(action.equals("Locale"))
		{
			locale = (Checkout)obj;
		}
	}

	/**
	 * Reconciles the existing children with the adapter. The header is kept and the footer is
	 * removed. Children beyond the row count are dropped, and the rest are rebound by passing them
	 * to getView as convertView. For example, children [header, r0, r1, r2] with two rows rebind
	 * r0 and r1 and remove r2. Afterwards, rows not yet present are appended.
	 */
	void refreshRows() 
	{
		if(adapter == null)
			return;
		
		// The header is added only into an empty layout, so it always sits at index 0.
		if(getChildCount() == 0 && headerView != null)
			addView(headerView);
		
		int index = 0, rowIndex = 0, numRows = adapter.getCount();

		while(index < getChildCount())
		{
			View childView = getChildAt(index);
			
			if(childView == headerView)
			{
				index++;
				continue;
			}

			else if(childView == footerView)
			{
				// index is not advanced after a removal, because the next child shifts into that
				// slot.
				removeView(childView);
				continue;
			}

			else if(rowIndex >= numRows)
			{
				removeView(childView);
				continue;
			}

			View rowView = adapter.getView(rowIndex, childView, this);
			rowIndex++;

			// When the adapter returns a different view, it replaces the old child at the same
			// position. A null result leaves a gap that the next child fills.
			if(rowView != childView)
			{
				removeView(childView);

				if(rowView == null) 
					continue;

				addView(rowView, index);
			}

			index++;
		}

		while(rowIndex < numRows)
		{
			View rowView = adapter.getView(rowIndex, null, this);

			if(rowView != null)
				addView(rowView);

			rowIndex++;
		}

		// The "no shipping methods" footer appears only when the list is empty.
		if(numRows == 0 && footerView != null)
			addView(footerView);

		// setUp() leaves the list GONE, so it only shows after a refresh.
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Marks the module loaded and builds the footer with its progress bar hidden. A divider tinted
	 * with the "Border" color is shown between children and after the last one. Padding is 16dp on
	 * each side and 5dp at the bottom.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setUp()
	{
		Context context = getContext();
		inflater = LayoutInflater.from(context);
		
		getModuleData().loaded = true;
		
		setOrientation(VERTICAL);
		selectedIndex = -1;
		
		View temporaryFooterView = inflater.inflate(R.layout.list_footer, null);
		
		TextView textView = (TextView) temporaryFooterView.findViewById(R.id.textviewLabel);
		textView.setTextColor(getModuleData().getColor2("Text", 0xff999999));
		textView.setText(R.string.no_shipping_methods_found);
		textView.getLayoutParams().width = LayoutParams.MATCH_PARENT;

		ProgressBar progressBar = (ProgressBar)temporaryFooterView.findViewById(R.id.activityIndicator);
		progressBar.setVisibility(View.GONE);
		
		footerView = temporaryFooterView;
		headerView = createHeaderView(context, inflater);
		
		setBackgroundDrawable(getModuleData().getDrawable("Background", -1));
		GradientDrawable divider = (GradientDrawable) getResources().getDrawable(R.drawable.divider_thin);
		divider.setColor(getModuleData().getColor2("Border", 0xffd0d0d0));
		
		setDividerDrawable(divider);
		setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		
		int horizontal = DensityUtils.dpToPx(16);
		setPadding(horizontal, 0, horizontal, DensityUtils.dpToPx(5));
		
		setVisibility(View.GONE);
	}

	/**
	 * Decodes the row position from the view id. For example, id 10002 gives 2, which is selected
	 * only if the adapter has at least three rows. Any other id is ignored.
	 */
	@Override
	public void onClick(View view) 
	{
		int index = view.getId() - 10000;

		if(index >= 0 && index < adapter.getCount())
			selectMethod(index);
	}
	
	/**
	 * The resource id passed to the superclass is 0. That works because getView is overridden and
	 * never uses it.
	 */
	protected class ShippingMethodAdapter extends ArrayAdapter<Shipping>
	{
	    private LayoutInflater inflater;
	    
	    public ShippingMethodAdapter(Context context, int textViewResourceId, ArrayList<Shipping> objects,LayoutInflater inflater) 
	    {
	    	super(context, textViewResourceId, objects);
	        this.inflater = inflater;
	    }
	 
	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	View view = convertView;
	    	boolean isNewView = false;

	        // the view was not created before
	        if(view == null)
	        {
	            view = this.inflater.inflate(R.layout.shippingmethodlistview_list_item, parent, false);
	            isNewView = true;
	        }

	        TextView titleView = (TextView) view.findViewById(R.id.textviewTitle);
	        TextView priceView = (TextView) view.findViewById(R.id.textviewPrice);
	        TextView subTitleView = (TextView) view.findViewById(R.id.textviewSubtitle);
	        RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);

	        Drawable background;

	        // Even positions use "RowBackground1" and odd positions use "RowBackground2". The
	        // background is reapplied on every bind, because a reused view can change parity.
	        if(position % 2 == 0)
	        	background = getModuleData().getDrawable("RowBackground1", 0xfff0f0f0);
	        else
	        	background = getModuleData().getDrawable("RowBackground2", 0xffe5e5e5);

	        // Text colors, the non-clickable radio button and the row click listener are set only
	        // on fresh inflates, since reused rows already carry them. Taps land on the row, not
	        // the radio button.
	        if(isNewView)
	        {
	            titleView.setTextColor(getModuleData().getColor2("Title", 0xff000000));
				subTitleView.setTextColor(getModuleData().getColor2("Text", 0xff999999));
				priceView.setTextColor(getModuleData().getColor2("Price", 0xff666666));
				
				radioButton.setClickable(false);
				radioButton.setOnCheckedChangeListener(null);
				
				view.setOnClickListener(ShippingMethodListView.this);
	        }

	        view.setBackgroundDrawable(background);
	        
	        Shipping method = getItem(position);
	        titleView.setText((String) method.values.get("Title"));
	        
	        String priceString = ((String)method.values.get("Price"));
	        
	        // With no "Price", the price is hidden. A price that fails to parse is shown as a
	        // formatted 0.
	        if(priceString != null)
	        {
	        	float price = ValueParser.parseFloatOr(priceString, 0);
	        	priceView.setText(CartManager.getInstance().formatPrice(price));
	        	priceView.setVisibility(View.VISIBLE);
	        }
	        
	        else
	        {
	        	priceView.setVisibility(View.GONE);
	        }
	        
	        subTitleView.setText((String) method.values.get("Description"));
	     
	        if(position == selectedIndex)
	        	radioButton.setChecked(true);
	        else
	        	radioButton.setChecked(false);
	        
	        // Encodes the position for onClick, so position 3 gets id 10003.
	        view.setId(10000 + position);
	     
	        return view;
	    }
	}
}
