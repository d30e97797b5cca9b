package com.selbelix.engine.modules.activity;

import com.selbelix.engine.BaseViewController;
import com.selbelix.engine.cart.CartFetchCallbacks;
import com.selbelix.engine.cart.CartFetcher;
import com.selbelix.engine.cart.CartFetcherListener;
import com.selbelix.engine.cart.CartManager;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleEntry;
import com.selbelix.engine.modules.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login form container. A "FormUpdate" sends the credentials to the "BuyerLogin" fetcher, and a
 * returned SessionId logs the user in. Events for the post-login module are held until it opens.
 */
public class BasicLoginActivity extends VerticalContainerActivity implements CartFetcherListener {
	
	protected HashMap<String, Object> formData;
	protected CartFetchCallbacks.SummaryCallback authCart;
	protected ArrayList<ModuleEntry> pendingEvents;
	protected Module afterLoginModule;
	protected boolean loggingIn;
	
	@Override
	public void setUp() {
		super.setUp();
		
		loggingIn = false;
		pendingEvents = new ArrayList<ModuleEntry>();
		afterLoginModule = null;
		ModuleManager.getInstance().addListener("LoginEvent", this);
		ModuleManager.getInstance().addListener("LogoutEvent", this);
		
		CartFetcher cartFetcher = CartManager.getInstance().createFetcher("BuyerLogin");
		if (cartFetcher != null) {
			cartFetcher.listener = this;
		}
		if (cartFetcher instanceof CartFetchCallbacks.SummaryCallback) {
			this.authCart = (CartFetchCallbacks.SummaryCallback)cartFetcher;
		}
	}

	@Override
	public void logAppearance() {
		super.logAppearance();
		// Already logged in: pop this view if it is on top but not the root. loggingIn skips this
		// while this class is itself switching views after a login.
		if (!loggingIn && CartManager.getInstance().isLoggedIn())
			if (navigationController.getRootViewController() != this) {
				if (navigationController.getTopViewController() == this) { // if the current top view is the login view and user logged in, pop the login view
					// pop the view controller in which the login view is contained
					navigationController.pop(true);
				}
			}
	}
	
	@Override
	protected void finalize() throws Throwable {
        // The listeners added in setUp() are removed only when this object is finalized.
        ModuleManager.getInstance().removeListener("LoginEvent", this);
        ModuleManager.getInstance().removeListener("LogoutEvent", this);
		super.finalize();
	}
	@Override
	public void sendMessage(String key, Object value, Module originator) {
		super.sendMessage(key, value, originator);
		
		if (key.equals("FormUpdate")) {
			OrderUpdate orderUpdate = (OrderUpdate)value;
			formData = ValueParser.toMap(orderUpdate.values.get("Value"));
			submitForm();
		} else if (key.equals("LoginEvent")) {
			// a login page taken off its page stack stays a listener: it has no view to hand over
			if (navigationController == null) return;
			// loggingIn is held during the replacement so logAppearance does not pop the view
			// meanwhile.
			loggingIn = true;
			navigationController.replaceView(this, false);
			loggingIn = false;
			proceedAfterLogin(true);
		} else if (key.equals("LogoutEvent")) {
			if (navigationController == null) return;
			navigationController.replaceView(this, true);
			afterLoginModule = null;
		} else if (originator!=null && originator.getModuleData().owner!=null && originator.getModuleData().owner.get()==this) {
			// sent by one of our child modules
			if (getModuleData().owner!=null && getModuleData().owner.get()!=null) {
				// forward the event to our parent module
				ModuleManager.getInstance().notifyListener(key, value, this, getModuleData().owner.get());
			}
		} else {
			// Events not from our children wait for the post-login module.
			deferEvent(key, value, originator);
		}
	}
	
	void handleError(Throwable error) {
		AppDialogs.showError(error, null);
	}
	
	@Override
	public boolean handleEvent(boolean action, String moduleType, Module originator) {
		// Already logged in: opens the requested module directly and returns false; otherwise
		// returns true.
		if (CartManager.getInstance().isLoggedIn()) {
			loggingIn = true;
			ModuleManager.getInstance().openModule(this, originator, false, moduleType, false);
			loggingIn = false;
			proceedAfterLogin(action);
			return false;
		}
		return true;
	}
	
	@Override
	public void onError(CartFetcher fetcher, Throwable error) {
		handleError(error);
	}

	@Override
	public void onItemsLoaded(CartFetcher fetcher, ArrayList<?> items) {
		// Only a single result carrying a SessionId logs the user in; anything else is ignored.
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
	
	void deferEvent(String key, Object value, Module originator) {
		// Without an "AfterLoginModule" setting, the event is dropped.
		if (getModuleData().data.containsKey("AfterLoginModule")) {
			if (afterLoginModule != null)
				ModuleManager.getInstance().notifyListener(key, value, originator, afterLoginModule);
			else {
				// keep the event until the post-login module is opened
				ModuleEntry entry = new ModuleEntry(key, value, originator);
				pendingEvents.add(entry);
			}
		}
	}
	
	void submitForm() {
		if (authCart!=null) {
			if (!authCart.cancel())
				authCart.reset();
			authCart.onSummary(formData);
			authCart.start();
		}
		
		// formData comes from the last "FormUpdate" and is tracked even when no fetcher is
		// available.
		AnalyticsDispatcher.getInstance().trackAdImpression((String)formData.get("Username"));
	}
	
	void proceedAfterLogin(boolean action) {
		// the login activity has finished an action and logged in the user, proceed with its normal flow
		Integer afterLoginModuleId = ValueParser.toInteger(getModuleData().data.get("AfterLoginModule")); 
		// No post-login module: swap this view out and return to the previous one.
		if (afterLoginModuleId == null) {
			navigationController.replaceView(this, false);
			navigationController.pop(action);
		} else {
			Module afterLoginModule = ModuleManager.getInstance().resolveModule(afterLoginModuleId, this);
			this.afterLoginModule = afterLoginModule;
			
			// enable navigation callback for the post-login module
			if (navigationController.getRootViewController()==this && afterLoginModule instanceof BaseViewController)
				((BaseViewController)afterLoginModule).navigationCallback.setActive(true);
			ModuleManager.getInstance().openModule(afterLoginModule, this, action, null);
			
			// Deferred events are replayed in arrival order after the module opens, then cleared
			// so none is delivered twice.
			if (pendingEvents.size() > 0) {
				for (ModuleEntry entry : pendingEvents)
					ModuleManager.getInstance().notifyListener(entry.key, entry.value, entry.module, afterLoginModule);
				pendingEvents.clear();
			}
		}
	}

}
