/*
 * Extends the static-blocks view so it tracks an order delivered by messages. An "Order" message
 * stores the order and reapplies its values to the blocks. "OrderItem" messages record products by
 * Id and show a small spinner. Update, updated and error messages toggle that spinner, and once
 * any block carries a CheckoutModule key they also dim and disable the view. OrderTotalPrice
 * blocks show the order's TotalPrice, or a total computed over the recorded products. setUp() must
 * run before any message arrives, because it creates items and order.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.HashMap;

public class OrderStaticBlocksView extends StaticBlocksView {
	
	protected OrderItems order;
	protected Checkout locale;
	protected HashMap<String, Product> items;
	protected ProgressBar progressBar;
	/**
	 * Remembers the wanted spinner state, so a spinner created later in onMeasure starts visible
	 * or hidden as the messages so far require.
	 */
	private int progressVisibility = View.GONE;
	/**
	 * Set once any created block carries CheckoutModule and never reset; only then do busy states
	 * dim the view and block taps.
	 */
	private boolean hasCheckout = false;
	/**
	 * Gates handleAction; it changes only through setEnabledState, which is called only when
	 * hasCheckout is true.
	 */
	private boolean enabled = true;
	
	private void setEnabledState(boolean enabled) {
		this.enabled = enabled;
		if(hasCheckout) {
			// Half opacity marks the view as busy while an item update is pending.
			setAlpha(enabled ? 1.0f : 0.5f);
		}
	}
	
	public OrderStaticBlocksView(Context context) {
		super(context);
	}
	
	public OrderStaticBlocksView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OrderStaticBlocksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	View createView(HashMap<String, Object> item, int color) {
	
		// A block with a CheckoutModule key switches on the dim-and-disable behaviour for the
		// whole view.
		if(item != null && item.containsKey("CheckoutModule")) {
			hasCheckout = true;
		}
		
		View view;
	
		String type = (String)item.get("Type");
		
		if(type == null)
			view = null;
		else if (type.equals("OrderTotalPrice")) {
			// An OrderTotalPrice block produces no view when there is no order.
			if(order == null) {
				view = null;
			} else {
				String totalPrice = (String)order.values.get("TotalPrice");
	
				String title;
				if (totalPrice != null) {
					// The stored value wins: "12.5" gives formatPrice(12.5f), while an unparsable
					// string is shown as a formatted 0.
					float price = ValueParser.parseFloatOr(totalPrice, 0.0f);
					title = CartManager.getInstance().formatPrice(price);
				} else {
					// Without a stored total, the order computes one over the products collected
					// from OrderItem messages; a null result leaves the title empty.
					Number price = order.totalPrice(items);
					if (price != null) {
						title = CartManager.getInstance().formatPrice(price.floatValue());
					} else {
						title = "";
					}
				}
	
				// The title is written into the caller's block map so the shared text-view builder
				// renders it like any other title.
				item.put("Title", title);
				view = createTextView(item, color);
			}

		} else {
			view = super.createView(item, color);
		}
	
		return view;
	}
	
	@Override
	public void sendMessage(String msg, Object data, Module origin) {
		if(msg.equals("Order")) {
			order = (OrderItems)data;
			
			// Removing and re-adding the spinner moves it to the end of the child list, so it is
			// drawn above the other children.
			if(progressBar != null) {
				removeView(progressBar);
				addView(progressBar);
			}
			
			updateBlocks(order.values, false);
			
		} else if(msg.equals("OrderItem")) {
			
			LineItem lineItem = (LineItem)data;
			
			if(lineItem.product != null) {
				String key = (String)lineItem.product.values.get("Id");
				// Keeps the first product seen for each Id; later ones are ignored. Relies on
				// setUp() having created items.
				if(key != null && !items.containsKey(key)) {
					items.put(key, lineItem.product);
				}
			}
			
			// An incoming item means work is pending, so the spinner shows and, with checkout,
			// taps are blocked until "OrderItemUpdated" or "OrderItemError".
			progressVisibility = View.VISIBLE;
			if(progressBar != null && progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
			if(hasCheckout)
				setEnabledState(false);
			
		} else if (msg.equals("CheckoutCompleteEvent")) {
			// forward Checkout Complete Event to the owner module
			if(origin == null || getModuleData().owner == null || origin != getModuleData().owner.get()) {
				// The event is forwarded only to a live owner, and never back to the owner it came
				// from.
				if(getModuleData().owner != null && getModuleData().owner.get() != null) {
					ModuleManager.getInstance().notifyListener(msg, data, this, getModuleData().owner.get());
				}
			}
		} else if (msg.equals("Locale")) {
			locale = (Checkout)data;
		} else {
			
			// update the progress indicator
			if(msg.equals("OrderItemUpdate")) {
				progressVisibility = View.VISIBLE;
				if(progressBar != null && progressBar.getVisibility() != View.VISIBLE)
					progressBar.setVisibility(View.VISIBLE);
				if(hasCheckout)
					setEnabledState(false);			
			}
			
			// Either outcome ends the busy state: the spinner hides and the view is re-enabled.
			if(msg.equals("OrderItemUpdated") || msg.equals("OrderItemError")) {
				progressVisibility = View.GONE;
				if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);
				if(hasCheckout)
					setEnabledState(true);				
			}
		}
	}
	
	@Override
	void handleAction(HashMap<String, Object> item, int tag) {
		// While disabled, every tap is dropped, including those on non-checkout blocks.
		if(enabled) {
			Integer midKey = ValueParser.toInteger(item.get("CheckoutModule"));
			
			if(midKey !=null) {
				Log.v("selbelix", "Checkout button pressed");
				Module module = ModuleManager.getInstance().resolveModule(midKey, this);
				// The checkout module receives the current order before it is opened, so it has
				// the order on open.
				ModuleManager.getInstance().notifyListener("Order", order, this, module);
				ModuleManager.getInstance().openModule(module, this, true, null);	
			} else {
				super.handleAction(item, tag);
			}		
		}
	}

	@Override
	void addBlocks() {
		// Blocks are built at the first measure, often after the order arrived, so its values are
		// applied again.
		super.addBlocks();
		updateBlocks(order.values, false);
	}

	@Override
	public void setUp() {
		super.setUp();
		items = new HashMap<String, Product>();
		order = new OrderItems();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    if(progressBar == null) {

			// The spinner is created once, at the first measure, because its size comes from the
			// measured height.
			progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			progressBar.setIndeterminate(true);
	
			int size = (int)(getMeasuredHeight() * 0.75f);
			int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			
			progressBar.setVisibility(progressVisibility);
			// With a measured height of 40 px, the size is 30 and the top is 20 - 15 = 5; x is the
			// display width minus 30 minus 5 dp, so it sits at the screen's right edge.
			addView(progressBar, new AbsoluteLayout.LayoutParams(size, size, (getResources().getDisplayMetrics().widthPixels - size - padding), (getMeasuredHeight() / 2) - (size / 2)));
	    }
	}
}
