/*
 * Gathers registration fields from "FormUpdate" messages into a CartSnapshot and submits them
 * through the "BuyerRegister" fetcher. A reply holding exactly one result with a "SessionId" logs
 * the user in. An update from one of this module's own children either goes on to a configured
 * "NextStepRegisterModule" or triggers submission, while updates from other modules are only
 * merged.
 */
package com.selbelix.engine.modules.activity;

import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.CartSnapshot;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BasicRegisterActivity extends VerticalContainerActivity implements CartFetcherListener {
	
	/**
	 * Created in setUp() and built up across messages by mergeMap(), so fields from earlier steps
	 * are kept.
	 */
	protected CartSnapshot formData;
	/**
	 * Null when no fetcher exists or it is not an AdjustmentCallback. Then submitForm() sends
	 * nothing but still tracks the event.
	 */
	protected CartFetchCallbacks.AdjustmentCallback registerCart;

	@Override
	public void setUp() {
		super.setUp();
		formData = new CartSnapshot();
		CartFetcher cartFetcher = CartManager.getInstance().createFetcher("BuyerRegister");
		if (cartFetcher != null)
			cartFetcher.listener = this;
		if (cartFetcher instanceof CartFetchCallbacks.AdjustmentCallback)
			this.registerCart = (CartFetchCallbacks.AdjustmentCallback)cartFetcher;
	}

	@Override
	public void sendMessage(String key, Object value, Module originator) {
		super.sendMessage(key, value, originator);
		
		if (key.equals("FormUpdate")) {
			OrderUpdate orderUpdate = (OrderUpdate)value;
			if (originator.getModuleData().owner!=null && originator.getModuleData().owner.get()==this) {
				// received from one of our child modules. open the "Next step" module if specified
				Integer nextModuleId = ValueParser.toInteger(getModuleData().data.get("NextStepRegisterModule"));
				if (nextModuleId!=null) {
					// A fresh next-step module is created and opened each time, then receives the
					// same update. This module's formData is not merged in this branch.
					Module nextStep = ModuleManager.getInstance().createModule(nextModuleId, this);
					ModuleManager.getInstance().openModule(nextStep, this, true, null);
					// deliver the event to the next step module
					ModuleManager.getInstance().notifyListener("FormUpdate", value, this, nextStep);
				} else {
					// no next step: merge the changes and submit the form
					formData.mergeMap(ValueParser.toMap(orderUpdate.values.get("Value")), false, false);
					submitForm();
				}
			} else {
				// event from another module: only merge the changes
				formData.mergeMap(ValueParser.toMap(orderUpdate.values.get("Value")), false, false);
			}
		}
	}
	
	@Override
	public void onError(CartFetcher fetcher, Throwable error) {
		handleError(error);
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
		// Only a reply of exactly one item is read. Any other count, or a result without
		// "SessionId", leaves the login state unchanged.
		if (items!=null && items.size()==1) {
			HashMap<String, Object> result = ValueParser.toMap(items.get(0));
			if (result!=null) {
				String sessionId = ValueParser.toStr(result.get("SessionId"));
				if (sessionId!=null) {
					// mark the user as logged in
					CartManager.getInstance().login(sessionId);
				}
			}
		}
	}

	@Override
	public void onLoadFinished(CartFetcher fetcher, boolean hasMore) {
	}
	
	void submitForm() {
		if (registerCart!=null) {
			// Cancelling, or resetting when cancel fails, before applying the data lets a repeated
			// submit start a new request.
			if (!registerCart.cancel())
				registerCart.reset();
			registerCart.onAdjustment(formData);
			registerCart.start();
		}
		
		AnalyticsDispatcher.getInstance().trackAdClick(ValueParser.toStr(formData.values.get("Username")));
	}
	
	void handleError(Throwable error) {
		AppDialogs.showError(error, null);
	}

}
