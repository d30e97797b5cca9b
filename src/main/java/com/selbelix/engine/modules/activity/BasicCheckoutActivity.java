/*
 * Drives one step of a checkout flow. When an order arrives through sendMessage, it keeps its own
 * OrderItems, restarts the shipping, payment and order-update fetchers created in setUp, and
 * rebroadcasts the order to child modules. Fetcher results come back through the
 * CartFetcherListener callbacks and are routed by which fetcher sent them. Shipping and payment
 * lists get per-Id overrides from module data before they are broadcast. Completing sets
 * pendingComplete and pushes the order to the order-update fetcher. When that fetch finishes,
 * goToNextStep opens the configured next module or tells the owner that checkout is complete.
 */
package com.selbelix.engine.modules.activity;

import android.util.Log;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.cart.model.Record;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.OverlayActivityIndicator;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BasicCheckoutActivity extends VerticalContainerActivity implements CartFetcherListener {
	/**
	 * Set by completeCheckout and cleared by goToNextStep or by a new Order message;
	 * onLoadFinished advances only while this is true.
	 */
	protected boolean pendingComplete;

	// cart fetchers
    protected OrderItems order;
    /**
     * Each fetcher field stays null when the factory returns nothing or a fetcher of another type,
     * and every use checks for null.
     */
    protected CartFetchCallbacks.GoodsUpdateCallback orderUpdateRequest;
    /**
     * Created only when the FetchShippingMethods module flag is true; FetchPaymentMethods gates
     * the payment fetcher the same way.
     */
    protected CartFetchCallbacks.GoodsChangeCallback shippingMethodsRequest;
    protected CartFetchCallbacks.GoodsCallback paymentMethodsRequest;

    /**
     * Merges only updates whose Type is "Update", taking the Value map into the held order, then
     * rebroadcasts it; notifyOverSession true also restarts the order-update fetcher with the
     * merged order. Relies on an Order message having set this.order first.
     */
    void applyOrderUpdate(OrderUpdate orderUpdate, boolean notifyOverSession) {
		String updateType = (String)orderUpdate.values.get("Type");
		OrderItems orderItems = new OrderItems(ValueParser.toMap(orderUpdate.values.get("Value")));
		if (updateType != null && updateType.equals("Update") && orderItems != null) {
			Record.mergeRecordInto(this.order.values, orderItems, false, false); //merge order record
			publishOrder(notifyOverSession);
		}
	}

    //CartFetcher Listener
    @Override
	public void onError(CartFetcher fetcher, Throwable error) {
		// Removes the overlay that completeCheckout may have shown before reporting the error.
		OverlayActivityIndicator.dismissForModule(this);
		handleError(error);
	}
    @Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
    	// Fetchers are matched by identity against the callbacks created in setUp(), so each
    	// result is routed by which request produced it.
    	if (fetcher == orderUpdateRequest) {
        	// Each update is applied with notify false, so results from the order-update fetcher
        	// do not restart that same fetcher.
        	if (items.size() != 0) {
        		for (OrderUpdate orderUpdate : (ArrayList<OrderUpdate>)(ArrayList)items) {
        			applyOrderUpdate(orderUpdate, false);
        		}
	        }
    	}
    	else if (fetcher == shippingMethodsRequest) {
    		// ShippingMethodsOverride maps an item Id to values to merge, e.g. {"std": {"Name":
    		// "Standard"}} updates only the item whose Id is "std".
    		HashMap<String, Object> objMap = ValueParser.toMap(getModuleData().data.get("ShippingMethodsOverride"));
    		if (objMap != null) {
    			applyItemOverrides(items, objMap);
    		}
    		// The fetcher's cart is sent under "Locale" before the method array is broadcast.
    		if (shippingMethodsRequest.getCart() != null) {
    			broadcastToModules("Locale", shippingMethodsRequest.getCart());	
    		}
    		broadcastToModules("ShippingMethodArray", items);
    	}
    	else if (fetcher == paymentMethodsRequest) {
    		HashMap<String, Object> objMap = ValueParser.toMap(getModuleData().data.get("PaymentMethodsOverride"));
    		if (objMap != null) {
    			applyItemOverrides(items, objMap);
    		}
    		broadcastToModules("PaymentMethodArray", items);
    	}
    }
    @Override
	public void onLoadFinished(CartFetcher fetcher, boolean cancelled) {
    	// The cancelled flag is not consulted, so a cancelled order-update load also advances
    	// while pendingComplete is set.
    	if (fetcher == orderUpdateRequest && pendingComplete) {
    		OverlayActivityIndicator.dismissForModule(this);
			goToNextStep();
		}
	}

    @Override
	public void sendMessage(String objectKey, Object object, final Module source) {
		// The superclass sees every key first, and the keys below are handled in addition to that.
		super.sendMessage(objectKey, object, source);

		if (objectKey.equals("Order")) {
			OrderItems orderItems = (OrderItems)object;
			Log.v("selbelix", String.format(Locale.US, "BasicCheckoutViewController received order: %s", orderItems.values.toString()));
			// Clears pendingComplete so that a late order-update finish for the previous order
			// does not advance the step.
			this.order = new OrderItems(orderItems.values, true);
			this.pendingComplete = false;

	      	//update order status
	      	String orderStatus = (String)getModuleData().data.get("OrderStatus");
	      	// The OrderStatus module setting overrides the order's Status.
	      	if (orderStatus != null) {
	      		this.order.values.put("Status", (Object)orderStatus);
	      	}
	      	
	      	// Each fetcher is cancelled, or reset when cancel returns false, then given the
	      	// received order and restarted, replacing any fetch still running for an earlier
	      	// order.
	      	if (this.shippingMethodsRequest != null) {
		    	if (!this.shippingMethodsRequest.cancel()) this.shippingMethodsRequest.reset();
		    	this.shippingMethodsRequest.onGoodsChanged(orderItems);
		    	this.shippingMethodsRequest.start();
	      	}

	      	if (this.paymentMethodsRequest != null) {
		    	if (!this.paymentMethodsRequest.cancel()) this.paymentMethodsRequest.reset();
		    	this.paymentMethodsRequest.onGoods(orderItems);
		    	this.paymentMethodsRequest.start();
	      	}
	      	
    	 	// A missing or unparsable FetchOrderUpdate flag counts as false.
    	 	Boolean fetchOrderUpdate = ValueParser.toBoolean(getModuleData().data.get("FetchOrderUpdate"));
	      	if (this.orderUpdateRequest != null && fetchOrderUpdate != null && fetchOrderUpdate) {
		    	if (!this.orderUpdateRequest.cancel()) this.orderUpdateRequest.reset();
		    	this.orderUpdateRequest.onGoodsUpdated(orderItems);
		    	this.orderUpdateRequest.start();
	      	}
	      		      	
	      	if (this.order != null) {
		    	// publishOrder(false) only broadcasts the order; the server update was started
		    	// above when enabled.
		    	publishOrder(false);
	      	}
	      	
	      	// Reports the order's Id, Status and TotalPrice together with the module name to the
	      	// analytics dispatcher.
	      	AnalyticsDispatcher.getInstance().trackError((String)this.order.values.get("Id"),
	      			(String)this.order.values.get("Status"),
	      			(String)this.order.values.get("TotalPrice"), name);
		}
		else if (objectKey.equals("FormUpdate")) {
    		OrderUpdate orderUpdate = (OrderUpdate)object;
    		// Form updates are accepted only from modules owned by this activity, and only after
    		// an order has arrived.
    		if (source != null && source.getModuleData().owner != null && source.getModuleData().owner.get() == this && this.order != null) {
    			this.order.applyUpdate(orderUpdate, false);
    			
		      	// go to next step if complete received
		      	String updateType = ValueParser.toStr(orderUpdate.values.get("Cause"));
		      	// A missing Cause counts as a submit. "Change" rebroadcasts the order and notifies
		      	// the server. Any other cause keeps the applied update but broadcasts nothing.
		      	if (updateType == null || updateType.equals("Submit")) {
		      		completeCheckout();
		      	}
		      	else if (updateType.equals("Change")) {
		      		publishOrder(true);
		      	}
    		}
  	  	}
		else if (objectKey.equals("Action")) {
			String param = (String)object;
			if (param != null) {
				// Only the "Complete" action is acted on; other action strings are ignored.
				if (param.equals("Complete")) {
					completeCheckout();
				}
			}
	    }
    	else if (objectKey.equals("OrderUpdate")) {
    		applyOrderUpdate((OrderUpdate)object, false);
	  	}
    	else if (objectKey.equals("OrderUpdateNotify")) {
    		applyOrderUpdate((OrderUpdate)object, true);
	  	}
    	else if (objectKey.equals("CheckoutCompleteEvent")) {
    		// Forwards the event to the owner unless the owner itself sent it, which keeps the
    		// event from bouncing back. An owner whose get() returns non-null is required.
    		if ((source == null || getModuleData().owner == null || source != getModuleData().owner.get()) && 
    				(getModuleData().owner != null && getModuleData().owner.get() != null)) {
    			ModuleManager.getInstance().notifyListener("CheckoutCompleteEvent", object, this, getModuleData().owner.get());
    		}
    	}
    }

	void handleError(Throwable error) {
		AppDialogs.showError(error, null);
	}
    
	/**
	 * For each item whose Id has an entry in objMap, that entry's map is merged into the item's
	 * values; items without an Id or an entry are left unchanged. Items must be Records and
	 * entries must be maps.
	 */
	void applyItemOverrides(ArrayList<?> items, HashMap<String, Object> objMap) {
		for (Record item : (ArrayList<Record>)(ArrayList)items) {
			String itemId = (String)item.values.get("Id");
			if (itemId != null) {
				HashMap<String, Object> itemValues = (HashMap<String, Object>)objMap.get(itemId);
				if (itemValues != null) {
					Record.mergeMapInto(item.values, itemValues, false, false);
				}
			}
		}
	}

	/**
	 * Always broadcasts the order. With notifyOrderUpdate set, it also restarts the order-update
	 * fetcher, whose onLoadFinished may then advance the step.
	 */
	void publishOrder(boolean notifyOrderUpdate) {
		broadcastToModules("Order", this.order);
	  
		if (notifyOrderUpdate && this.orderUpdateRequest != null) {
			if (!this.orderUpdateRequest.cancel()) this.orderUpdateRequest.reset();
	    	this.orderUpdateRequest.onGoodsUpdated(this.order); //notify server about order change
	    	this.orderUpdateRequest.start();
		}
	}

	@Override
	public void setUp() {
    	super.setUp();
    	
    	// Initialize notifier
    	CartFetcher createdFetcher = CartManager.getInstance().createFetcher("OrderUpdate");;
		// The listener is set before the type check, so a fetcher of an unexpected type still
		// reports errors here, but its items match no branch.
		if (createdFetcher != null) createdFetcher.listener = this; //set listener
		if (createdFetcher instanceof CartFetchCallbacks.GoodsUpdateCallback) {
	    	this.orderUpdateRequest = (CartFetchCallbacks.GoodsUpdateCallback)createdFetcher;
    	}
    	
	  	// initialize shipping methods fetcher
    	Boolean fetchShippingMethods = ValueParser.toBoolean(getModuleData().data.get("FetchShippingMethods"));
		// A missing flag counts as false and leaves shippingMethodsRequest null.
		if (fetchShippingMethods != null && fetchShippingMethods) {
			createdFetcher = CartManager.getInstance().createFetcher("ShippingMethods");;
	  		if (createdFetcher != null) createdFetcher.listener = this; //set listener
		  	if (createdFetcher instanceof CartFetchCallbacks.GoodsChangeCallback) {
		  		this.shippingMethodsRequest = (CartFetchCallbacks.GoodsChangeCallback)createdFetcher;
	    	}
	  	}
		
	  	// initialize payment methods fetcher
    	Boolean fetchPaymentMethods = ValueParser.toBoolean(getModuleData().data.get("FetchPaymentMethods"));
	  	if (fetchPaymentMethods != null && fetchPaymentMethods) {
    		createdFetcher = CartManager.getInstance().createFetcher("PaymentMethods");;
    		if (createdFetcher != null) createdFetcher.listener = this; //set listener
    		if (createdFetcher instanceof CartFetchCallbacks.GoodsCallback) {
    			this.paymentMethodsRequest = (CartFetchCallbacks.GoodsCallback)createdFetcher;
    		}
	  	}

	    //send analytics event
	    AnalyticsDispatcher.getInstance().trackWishlist(String.valueOf(getModuleData().moduleId));
	}

	/**
	 * Passes the current order to the owner under CheckoutCompleteEvent; without a live owner
	 * nothing is sent.
	 */
	void notifyCheckoutComplete() {
		if (getModuleData().owner != null && getModuleData().owner.get() != null) {
			ModuleManager.getInstance().notifyListener("CheckoutCompleteEvent", this.order, this, getModuleData().owner.get());
		}
	}
	
	/**
	 * pendingComplete is set before publishing so that the order-update fetcher's finish triggers
	 * goToNextStep.
	 */
	void completeCheckout()
	{
		// Move to the next step once the order update finishes
		pendingComplete = true;

		// Update order status
		String orderstatus = (String)getModuleData().data.get("OrderStatusOnComplete");
		// OrderStatusOnComplete is written into the order before it is sent to the server.
		if (orderstatus != null) this.order.values.put("Status", (Object)orderstatus);

		// Reload order and set loading indicator
		OverlayActivityIndicator.showForModule(this, OverlayActivityIndicator.IndicatorStyle.BlackOverlay, null);
		publishOrder(true);
	}
	
	void goToNextStep()
	{
		// finish this step no matter what was the value
		pendingComplete = false;

		// check if there's another step
		Integer nextStepCheckout = ValueParser.toInteger(getModuleData().data.get("NextStepCheckoutModule"));
		// NextStepCheckoutModule holds the id of the next module. When it is present, that module
		// is resolved, opened and handed the order; otherwise this is the last step.
		if (nextStepCheckout != null) {
			// open next step in the checkout process
			Module moduleData = ModuleManager.getInstance().resolveModule(nextStepCheckout, this);
			ModuleManager.getInstance().openModule(moduleData, this, true, null);
			// The next module receives the order under the "Order" key, the same key this class's
			// sendMessage consumes.
			ModuleManager.getInstance().notifyListener("Order", this.order, this, moduleData);

			// get mandatory data for Analytics Event
			String country = null, state = null, methodid = null;
			// TotalPrice, ShippingPrice and TotalQuantity are parsed with no fallback, so they
			// must be numeric strings. TaxPrice and DiscountPrice default to 0 when absent, and
			// country, state and method Id are null when their map is missing.
			HashMap<String, Object> temp;
			temp = (HashMap<String, Object>)this.order.values.get("ShippingAddress");
				country = temp!=null?(String)temp.get("Country"):null;
				state = temp!=null?(String)temp.get("State"):null;
			temp = (HashMap<String, Object>)this.order.values.get("PaymentMethod");
				methodid = temp!=null?(String)temp.get("Id"):null;

			//send analytics event
			AnalyticsDispatcher.getInstance().trackTransaction(
					(String)this.order.values.get("Id"),
					methodid,
					CartManager.getInstance().getRequestedCurrency(),
					Float.parseFloat((String)this.order.values.get("TotalPrice")),
					this.order.values.get("TaxPrice") != null ? Float.parseFloat((String)this.order.values.get("TaxPrice")) : 0f,
					Float.parseFloat((String)this.order.values.get("ShippingPrice")),
					this.order.values.get("DiscountPrice") != null ? Float.parseFloat((String)this.order.values.get("DiscountPrice")) : 0f,
					Integer.parseInt((String)this.order.values.get("TotalQuantity")),
					country,
					state);
		}
		else {
			// no next step configured, complete the checkout module
			Log.v("selbelix", "final checkout step");
			// Reaching this branch means no next step is configured, so the owner is told that
			// checkout is complete.
			notifyCheckoutComplete();
		}
	}
}
