/*
 * Runs as a Runnable that reads the integer CartModule id from the activity's module data and
 * resolves that module. It opens the module only when CartModuleDisplay parses to true, then
 * notifies it with the request's cart (if there is one) and always with the activity's order item.
 * Nothing happens when CartModule is missing or does not parse as an integer.
 */
package com.selbelix.engine.modules.activity;

import com.selbelix.engine.helpers.ValueParser;
import com.selbelix.engine.modules.Module;
import com.selbelix.engine.modules.ModuleManager;

class CartLoader implements Runnable
{
	final BasicItemActivity activity;

	CartLoader(BasicItemActivity _act)
	{
		activity = _act;
	}

	@Override
	public void run()
	{
		final Integer cartModule = ValueParser.toInteger(activity.getModuleData().data.get("CartModule"));
		if (cartModule != null)
		{
			final Module cartModuleInstance = ModuleManager.getInstance().resolveModule(cartModule, activity);

			final Boolean cartModuleDisplay = ValueParser.toBoolean(activity.getModuleData().data.get("CartModuleDisplay"));
			if (cartModuleDisplay != null && cartModuleDisplay.booleanValue())
			{
				ModuleManager.getInstance().openModule(cartModuleInstance, activity, true, null);
			}

			if (activity.itemRequest.getCart() != null)
			{
				ModuleManager.getInstance().notifyListener("Locale", activity.itemRequest.getCart(), activity, cartModuleInstance);
			}

			ModuleManager.getInstance().notifyListener("OrderItem", activity.orderItem, activity, cartModuleInstance);
		}
	}
}
