/*
 * Horizontal bar showing an order's total price next to a checkout button. setUp() creates the
 * collections, inflates the layout and styles the price text and the button from module data; it
 * must run before any message arrives. An "Order" message stores the order and shows its stored
 * total, falling back to a total over products gathered from "OrderItem" messages. checkout()
 * sends the stored order to the configured checkout module and opens it. "CheckoutCompleteEvent"
 * is passed on to the owner module.
 */
package com.selbelix.engine.modules.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.Checkout;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.LinearViewModule;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.widget.CrystalButton;
import com.wix.touch.standalone.app.R;

import java.util.HashMap;

public class OrderTotalView extends LinearViewModule {

	protected HashMap<String, Product> items;
	protected OrderItems order;
	protected Checkout locale;

	public OrderTotalView(Context context) {
		super(context);
	}

	public OrderTotalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderTotalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Does nothing when no CheckoutModule is configured.
	 */
	void checkout(View view) {		
		Log.v("selbelix", "Checkout button pressed");
		
		Integer midKey = ValueParser.toInteger(getModuleData().data.get("CheckoutModule"));
		
		if(midKey != null) {
			Module module = ModuleManager.getInstance().resolveModule(midKey, this);
			// The order is delivered before the module opens, so the checkout screen starts with
			// it.
			ModuleManager.getInstance().notifyListener("Order", order, this, module);
			ModuleManager.getInstance().openModule(module, this, true, null);
		}
	}
	
	@Override
	public void sendMessage(String msg, Object data, Module origin) {
		if (msg.equals("Order")) {
			OrderItems order = (OrderItems)data;
			this.order = order;
			
			// Module data may name another order field for the total; when it doesn't, TotalPrice
			// is read.
			String key = (String)getModuleData().data.get("OrderTotalPriceFieldOverride");
			if(key == null)
				key = "TotalPrice";
			
			TextView textPrice = (TextView)findViewById(R.id.textviewPrice);
			String totalPrice = (String)order.values.get(key);
			// A stored value such as "9.99" is shown as formatPrice(9.99f); a non-numeric string
			// shows a formatted 0.
			if (totalPrice != null) {
				float price = ValueParser.parseFloatOr(totalPrice, 0.0f);
				textPrice.setText(CartManager.getInstance().formatPrice(price));
			} else {
				// Without a stored value, the total is computed from the collected products; null
				// leaves the text empty.
				Number price = order.totalPrice(items);
				if (price != null) {
					textPrice.setText(CartManager.getInstance().formatPrice(price.floatValue()));
				} else {
					textPrice.setText("");
				}
			}
		} else if(msg.equals("OrderItem")) {
			
			LineItem lineItem = (LineItem)data;
			
			if(lineItem.product != null) {
				String k = (String)lineItem.product.values.get("Id");
				// Keeps the first product seen for each Id, so a later copy never replaces it.
				if(k != null && !items.containsKey(k)) {
					items.put(k, lineItem.product);
				}
			}
		} else if (msg.equals("CheckoutCompleteEvent")) {
			// forward Checkout Complete Event to the owner module
			if(origin == null || getModuleData().owner == null || origin != getModuleData().owner.get()) {
				// Forwards only to a live owner, and not back when the owner sent it.
				if(getModuleData().owner != null && getModuleData().owner.get() != null) {
					ModuleManager.getInstance().notifyListener(msg, data, this, getModuleData().owner.get());
				}				
			}
		} else if (msg.equals("Locale")) {
			locale = (Checkout)data;
		}
	}
	
	@Override
	public void setUp() {		
		// Both collections exist before any message can use them; an "OrderItem" message before
		// setUp would fail on items.
		items = new HashMap<String, Product>();
		order = new OrderItems();
		
		setBackgroundDrawable(getModuleData().getDrawable("Background", 0xfff0f0f0));
		
		setOrientation(HORIZONTAL);
		inflate(getContext(), R.layout.ordertotalview, this);
		
		TextView textPrice = (TextView)findViewById(R.id.textviewPrice);
		textPrice.setTextColor(getModuleData().getColor2("Price", 0xff666666));

		CrystalButton buttonCheckout = (CrystalButton)findViewById(R.id.buttonCheckout);
		// A configured CheckoutLabel replaces the default checkout string.
		String checkoutLabel = (String)getModuleData().data.get("CheckoutLabel");
		if(checkoutLabel != null)
			buttonCheckout.setText(checkoutLabel);
		else
			buttonCheckout.setText(R.string.checkout);
		buttonCheckout.setTextColor(getModuleData().getColor2("ButtonTitle", 0xffffffff));
		buttonCheckout.setTintColor(getModuleData().getColor2("ButtonBackground", 0xff666666));
		buttonCheckout.setOnClickListener(new OrderTotalClickListener(this));
	}
}
