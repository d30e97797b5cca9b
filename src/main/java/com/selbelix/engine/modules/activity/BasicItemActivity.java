/*
 * Shows a single product and builds the line item to add to the cart. An Item message starts a new
 * LineItem with quantity 1, broadcasts it and fetches product details once through the Item
 * fetcher; the reply is merged into the held product. OrderItemUpdate messages merge into the line
 * item, and sendItemUpdate then broadcasts a diff, using previousValues to restore default values
 * for fields whose overrides were removed. AddToCart broadcasts a Validate action and, unless a
 * failure arrives during that broadcast, runs a CartLoader, either after the root controller's
 * add-to-cart animation or directly.
 */
package com.selbelix.engine.modules.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.LineItem;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Product;
import com.selbelix.engine.config2.VacationModeManager;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.selbelix.engine.modules.root.SideMenuTabBarController;
import com.selbelix.engine.modules.view.ItemImageGalleryView;
import com.wix.touch.standalone.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BasicItemActivity extends VerticalContainerActivity implements CartFetcherListener {
    /**
     * Line item for the current product; replaced whenever a different Product instance arrives.
     */
    protected LineItem orderItem;
    /**
     * Override map from the previous sendItemUpdate; null for a new item, so the first update
     * produces no removed-field entries.
     */
    protected HashMap<String, Object> previousValues;
    protected Product item;
    /**
     * First ItemImageGalleryView child, found in onViewCreated; when it stays null, addToCart
     * skips the animation.
     */
    protected View productImage;
    
    /**
     * Set true by addToCart just before Validate is broadcast, and cleared by a Failed
     * ValidationResult.
     */
    protected boolean validating;
    
    // cart fetchers
    protected CartFetchCallbacks.MessageCallback itemRequest;
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
    	super.onViewCreated(v, savedInstanceState);
    	// Receive the image view
    	
    	int i;
    	for (i = 0; i < middleLayout.getChildCount(); i++) {
	    	if ((middleLayout.getChildAt(i)) instanceof ItemImageGalleryView) {
	    		productImage = middleLayout.getChildAt(i);
	    		break;
	    	}
    	}
    	
    	if (productImage == null) {
    		Log.e("BasicItemActivity", "Couldn't find product image view");
    	}
    }
 
    @Override
	public void onError(CartFetcher fetcher, Throwable error) {
		OverlayActivityIndicator.dismissForModule(this);
		handleError(error);
	}
    
    @Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
    	// Only the first element is used, and it is merged only when its Id matches the current
    	// item, so a reply for a previously shown product is dropped.
    	if (items.size() != 0) {
    		Product item = (Product)items.get(0);
			if (this.item != null && this.item.values.get("Id").equals(item.values.get("Id"))) {
				this.item.mergeRecord(item, false, false);
				broadcastToModules("Item", this.item);
			}
    	}
    }
    
    @Override
	public void onLoadFinished(CartFetcher fetcher, boolean cancelled) {
		// The overlay is dismissed on every finish, including cancelled loads.
		OverlayActivityIndicator.dismissForModule(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void sendMessage(String objectKey, Object object, final Module source) {
		if (objectKey.equals("Item")) {
			Product item = (Product)object;
			// Products are compared by reference, so a new instance with the same Id still starts
			// a fresh line item.
			if (this.item != item) {
				this.item = item;
				this.previousValues = null;
				
				// Start a new item
				this.orderItem = new LineItem();
				this.orderItem.product = this.item;
				this.orderItem.values.put("ItemId", this.item.values.get("Id"));
				this.orderItem.values.put("Quantity", 1); //default quantity
				broadcastToModules("OrderItem", this.orderItem);
				
				if (!item.hidden) {
					// Fetch details
					OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
					// hidden is set before the fetch so that the same product arriving again is
					// broadcast directly instead of being fetched twice.
					item.hidden = true; //mark as resolved
					if (this.itemRequest != null) {
						if (!this.itemRequest.cancel()) this.itemRequest.reset();
						this.itemRequest.onMessage((String)item.values.get("Id"));
						this.itemRequest.start();
					}
				}
				else {
					//notify children view
					broadcastToModules("Item", this.item);
				}
			}
		}
		else if (objectKey.equals("OrderItemUpdate")) {
			OrderUpdate orderUpdate = (OrderUpdate)object;
			String updateType = (String)orderUpdate.values.get("Type");
			LineItem item = new LineItem(ValueParser.toMap(orderUpdate.values.get("Value")));
			// Only "Update" updates are merged; the merged line item is rebroadcast before the
			// diff is computed.
			if (updateType != null && updateType.equals("Update") && item != null && this.orderItem != null) {
				this.orderItem.mergeRecord(item, false, true); //merge item record
				broadcastToModules("OrderItem", this.orderItem);
				sendItemUpdate();
			}
		}
		else if (objectKey.equals("Action")) {
			String param = (String)object;
			if (param != null) {
				if (param.equals("AddToCart")) {
					addToCart();
				}
			}
	    }
		else if (objectKey.equals("ValidationResult")) {
			// Only a "Failed" code that comes with a message clears validating and shows the
			// error; any other result is ignored.
			HashMap<String, Object> result = ValueParser.toMap(object);
			String code = (String)result.get("Code");
			String message = (String)result.get("Message");
			if (code != null && message != null)
			{
				if (code.equals("Failed")) {
					validating = false;
					AppDialogs.showErrorMessage(message, "Error");
				}
			}
		}
		else {
			// Keys handled above are not forwarded to the superclass.
			super.sendMessage(objectKey, object, source);
		}
    }

	void handleError(Throwable error) {
		AppDialogs.showError(error, null);
	}
	
    @Override
	public void setUp() {
    	super.setUp();
    	// Clearing item makes the first Item message after setUp always start a fresh line item.
    	this.item = null;
    	this.orderItem = null;
    	
    	CartFetcher createdFetcher = CartManager.getInstance().createFetcher("Item");
    	if (createdFetcher != null) createdFetcher.listener = this;
    	if (createdFetcher instanceof CartFetchCallbacks.MessageCallback) {
    		this.itemRequest = (CartFetchCallbacks.MessageCallback)createdFetcher;
    	}
    }
    
    void addToCart() {
    	if (orderItem != null) {
    		// Validate all data on screen
    		validating = true;
    		// validating is read right after this broadcast, so only a Failed ValidationResult
    		// delivered during the broadcast stops the add.
    		broadcastToModules("Action", "Validate");
    		
    		if (validating) {
				// Display vacation mode "error" if in vaction mode.
    			if (VacationModeManager.getInstance().isVacationMode())
	    		{
	    			String customMessage = VacationModeManager.getInstance().getMessage();
	    			if (customMessage == null)
	    				customMessage = view.getContext().getResources().getString(R.string.vacation_mode_default_text);
	    				
	    			AppDialogs.showMessage(customMessage, view.getContext().getResources().getString(R.string.vacation_mode_title));
	    		}
    			
    			
	            // The root module is cast to SideMenuTabBarController so the loader can run after
	            // the animation that starts from productImage.
	            final Runnable updateRunnable = new CartLoader(this);
	    		
		    	if (productImage != null) {
		            SideMenuTabBarController rootController = (SideMenuTabBarController)ModuleManager.getInstance().getRootModule();
		            rootController.runAddToCart(productImage, updateRunnable);
		    	} else {
		    		updateRunnable.run();
		    	}
    		}
    	}
    }

	/**
	 * Example: previousValues {Color: red, Size: M} and new overrides {Size: L} give the diff
	 * {Size: L, Color: the item's own Color}. If the item has no Color, the map is still created
	 * and broadcast without it.
	 */
	void sendItemUpdate() {
    	HashMap<String, Object> values = this.orderItem.findOverride(this.item);
    	
    	HashMap<String, Object> updiff = null;
		// An empty or null override map leaves updiff null until a removed field is found.
		if (values != null && values.size() > 0)
			updiff = ValueParser.toMap(values.clone());

    	//compare for map changes
    	if (this.previousValues != null) {
    		for (Object fieldNameObj : this.previousValues.keySet()) {
    			String fieldName = (String)fieldNameObj;
    			// Fields that are still overridden are already in the diff, so they are skipped.
    			if (values != null && values.containsKey(fieldName)) continue;
    			
    			//create difference map if necessary (lazy loading)
    			if (updiff == null) updiff = new HashMap<String, Object>();
    			
    			//add the item's default value for the field
    			Object dfValue = this.item.values.get(fieldName);
    			if (dfValue != null) {
    				updiff.put(fieldName, dfValue);
    			}
    		}
    	}
    	
    	//replace after diff
    	this.previousValues = values;
    	
    	//broadcast item update
    	if (updiff != null) {
			// The diff is wrapped as Type "Update" with a Value map, the same shape that
			// OrderItemUpdate handling consumes.
			OrderUpdate orderUpdate = new OrderUpdate();
			orderUpdate.values.put("Type", "Update");
			orderUpdate.values.put("Value", updiff);
			broadcastToModules("ItemUpdate", orderUpdate);
		}
    }
}
