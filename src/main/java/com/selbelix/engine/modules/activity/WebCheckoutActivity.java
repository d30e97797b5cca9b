/*
 * Hosts a web-based checkout step inside the vertical container and turns what its embedded pages
 * report into order updates. An Order message supplies the trigger masks and start URL under the
 * subclass's method key; handleOrder builds triggerMatcher and redirectTargets from them and
 * broadcasts the URL to the children. URLs the children report back are matched against the
 * triggers to cancel, complete or redirect. Completion and the Done button both end in
 * sendFormUpdate, which wraps form data under the subclass's details key in an OrderUpdate for the
 * owning module. Used directly, the base class shows an error from either key method.
 */
package com.selbelix.engine.modules.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selbelix.engine.cart.model.OrderItems;
import com.selbelix.engine.cart.model.OrderUpdate;
import com.selbelix.engine.config2.AnalyticsDispatcher;
import com.selbelix.engine.controllers.NavigationController;
import com.selbelix.engine.general.AppDelegate;
import com.selbelix.engine.helpers.AppDialogs;
import com.selbelix.engine.helpers.MaskTriggers;
import com.selbelix.engine.helpers.QueryStringUtils;
import com.selbelix.engine.helpers.ValueHolder;
import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;
import com.wix.touch.standalone.app.R;

import java.util.HashMap;
import java.util.Locale;

public class WebCheckoutActivity extends VerticalContainerActivity
{
	/**
	 * Built in handleOrder; while it is null, handleUrl ignores every URL.
	 */
	protected MaskTriggers triggerMatcher;
	/**
	 * Maps each redirect trigger mask to its target URL; handleRedirect looks up the matched
	 * trigger string here.
	 */
	protected HashMap<String, String> redirectTargets;

	/**
	 * Navigation item adding a Done menu entry. Tapping it sends a form update with
	 * CompletionTrigger set to UserClickedDone, and returning false leaves the click unconsumed.
	 */
	class DoneButtonHandler extends NavigationController.NavigationItem implements MenuItem.OnMenuItemClickListener
	{
		public DoneButtonHandler()
		{
			super(AppDelegate.getInstance().getResources().getString(R.string.done));
		}

		@Override
		public void setupMenu(Menu menu)
		{
			super.setupMenu(menu);

			MenuItem item = menu.add(0, 0, 0, AppDelegate.getInstance().getResources().getString(R.string.done));
			item.setShowAsAction(6);

			item.setOnMenuItemClickListener(this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			HashMap<String, Object> updateDict = new HashMap<String, Object>();

			updateDict.put("CompletionTrigger", "UserClickedDone");

			sendFormUpdate(updateDict);
			
			return false;

		}		

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Installed after the base has built the bands.
		DoneButtonHandler nav = new DoneButtonHandler();
		navigationCallback.setNavigationItem(nav);
	}
	
	/**
	 * Reads the method entry (e.g. PaymentMethod) from the order values and then its
	 * ModuleParameters map; an order without the method entry does nothing. When ModuleParameters
	 * is missing, a warning is shown and earlier triggers are kept. Otherwise triggers are rebuilt
	 * from scratch, so an order without CancelTrigger drops an earlier one.
	 */
	void handleOrder(OrderItems aItem)
	{
		HashMap<String, Object> methodDict = ValueParser.toMap(aItem.values.get(this.getMethodKey()));

		if (methodDict != null)
		{
			HashMap<String, Object> moduleDict = ValueParser.toMap(methodDict.get("ModuleParameters"));

			if ((moduleDict == null) || !(moduleDict instanceof HashMap))
			{
				AppDialogs.showMessageIfEnabled("ModuleParameters received from server are empty, check your server configuration.", "Warning");
			}
			else
			{
				this.triggerMatcher = new MaskTriggers();
				this.redirectTargets = new HashMap<String, String>();


				String item = (String)moduleDict.get("CancelTrigger");

				if (item != null)
				{
					this.triggerMatcher.addTrigger(item, "Cancel");
				}

				item = (String)moduleDict.get("CompleteTrigger");

				if (item != null)
				{
					this.triggerMatcher.addTrigger(item, "Complete");
				}

				HashMap<String, Object> redirTrigger = ValueParser.toMap(moduleDict.get("RedirectTrigger"));
				
				if (redirTrigger != null)
				{
					String trigger = ValueParser.toStr(redirTrigger.get("Trigger"));
					String redirect = ValueParser.toStr(redirTrigger.get("Redirect"));

					// A redirect is registered only when both Trigger and Redirect are present.
					if (trigger != null && redirect != null) 
					{
						this.triggerMatcher.addTrigger(trigger, "Redirect");
						this.redirectTargets.put(trigger, redirect);
					}
				}

				// The start URL goes to every child, but only when Url is present.
				item = ValueParser.toStr(moduleDict.get("Url"));
				if (item != null)
				{
					broadcastToModules("Url", item);
				}

				AnalyticsDispatcher.getInstance().trackRefund(ValueParser.toStr(aItem.values.get("Id")), 
                                    ValueParser.toStr(aItem.values.get("Status")), 
                                    ValueParser.toStr(aItem.values.get("TotalPrice")), 
                                    this.name);
			}
		}
	}


	/**
	 * Url and UrlEvent are handled only here and never reach the base container. Every other
	 * action first goes through the base (Close handling and broadcast to children) and is then
	 * examined here.
	 */
	@Override
	public void sendMessage(String aAction, Object aContent, Module aSender)
	{
		if (aAction.equals("Url") || (aAction.equals("UrlEvent")))
		{
			String url = (String)aContent;
			Log.v("storefront", String.format(Locale.US, "Received URL with content: %s", url));
			handleUrl(url);
		}
		else
		{
			super.sendMessage(aAction, aContent, aSender);

			if (aAction.equals("Order"))
			{
				handleOrder((OrderItems)aContent);
			}
			else if (aAction.equals("Dictionary"))
			{
				HashMap<String, Object> dict = ValueParser.toMap(aContent);

				// Dictionary content from anyone but the owner becomes a form update; with no
				// owner set, it is still built, but sendFormUpdate then delivers nothing.
				if ((aSender == null) || (this.getModuleData().owner == null) || (aSender != this.getModuleData().owner.get()))
				{
					sendFormUpdate(dict);
				}
			}
			else if (aAction.equals("FormUpdate"))
			{
				// Forwarded up only when the owner reference yields a module that was not the
				// sender, so a message is not sent straight back to where it came from.
				if (this.getModuleData().owner != null && this.getModuleData().owner.get() != null && this.getModuleData().owner.get() != aSender)
				{
					ModuleManager.getInstance().notifyListener(aAction, aContent, this, this.getModuleData().owner.get());
				}
			}
			else if (aAction.equals("OrderUpdate"))
			{
				if (this.getModuleData().owner != null && this.getModuleData().owner.get() != null && this.getModuleData().owner.get() != aSender)
				{
					ModuleManager.getInstance().notifyListener(aAction, aContent, this, this.getModuleData().owner.get());
				}
			}
		}
	}

	/**
	 * Complete triggers end here: the reported URL's query, parsed by parseUrlQuery into a map,
	 * becomes the form data.
	 */
	void openUrl(String url, String trigger)
	{
		HashMap<String, Object> dict = QueryStringUtils.parseUrlQuery(url);

		sendFormUpdate(dict);
	}

	/**
	 * Builds {Type: Update, Value: {detailsKey: dict}}; for payment that is {Value:
	 * {PaymentDetails: dict}}. It is sent to the owner as OrderUpdate. Without an owner module the
	 * update is built and dropped.
	 */
	void sendFormUpdate(HashMap<String, Object> dict)
	{
		OrderUpdate update = new OrderUpdate();

		update.values.put("Type", "Update");

		HashMap<String, Object> detailsDict = new HashMap<String, Object>();
		detailsDict.put(this.getDetailsKey(), dict);

		update.values.put("Value", detailsDict);

		if (this.getModuleData().owner != null && this.getModuleData().owner.get() != null)
		{
			ModuleManager.getInstance().notifyListener("OrderUpdate", update, this, this.getModuleData().owner.get());
		}
	}

	void handleUrl(String url)
	{
		if (this.triggerMatcher != null && url != null)
		{
			ValueHolder rangeHolder = new ValueHolder<>(null);
			// Whatever getBestMatch stores in rangeHolder is passed on as the trigger string. For
			// Redirect, it must equal a key of redirectTargets for anything to happen.
			String action = this.triggerMatcher.getBestMatch(url, rangeHolder);

			if (action != null)
			{
				if (action.equals("Cancel"))
				{
					handleCancel(url, (String)rangeHolder.value);
				}
				else if (action.equals("Complete"))
				{
					openUrl(url, (String)rangeHolder.value);
				}
				else if (action.equals("Redirect"))
				{
					handleRedirect(url, (String)rangeHolder.value);
				}
			}
		}
	}

	/**
	 * Leaves the screen via goBack without looking at the URL.
	 */
	void handleCancel(String url, String triggerString)
	{
		this.goBack(true);
	}

	/**
	 * The target is combined with the reported URL by mergeQueryParams and broadcast to the
	 * children as a new Url; an unknown trigger does nothing.
	 */
	void handleRedirect(String url, String triggerString)
	{
		if (this.redirectTargets != null && triggerString != null)
		{
			String redirectUrl = this.redirectTargets.get(triggerString);

			if (redirectUrl != null)
			{
				broadcastToModules("Url", QueryStringUtils.mergeQueryParams(url, redirectUrl, false));
			}
		}
	}

	/**
	 * The base version warns only when this exact class is used, putting the module name in place
	 * of the %@ placeholder, and returns an empty key; subclasses return their own key.
	 */
	protected String getDetailsKey()
	{
		if ( getClass().equals( WebCheckoutActivity.class ) )
		{
			String msg = view.getResources().getString(R.string.web_checkout_activity_modules_should_not_be_used_directly);
			AppDialogs.showMessageIfEnabled(msg.replace("%@", this.getModuleData().name.toString()),
					view.getResources().getString(R.string.error));
		}
		
		return "";
	}

	/**
	 * Same warning as getDetailsKey; subclasses return the order entry name that handleOrder
	 * reads.
	 */
	protected String getMethodKey()
	{
		if ( getClass().equals( WebCheckoutActivity.class ) )
		{
			String msg = view.getResources().getString(R.string.web_checkout_activity_modules_should_not_be_used_directly);
			AppDialogs.showMessageIfEnabled(msg.replace("%@", this.getModuleData().name.toString()),
					view.getResources().getString(R.string.error));
		}
		
		return "";
	}
}
