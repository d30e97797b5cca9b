/*
 * Shipping checkout step: reads ShippingMethod from orders and sends updates under
 * ShippingDetails.
 */
package com.selbelix.engine.modules.activity;

public class WebShippingActivity extends WebCheckoutActivity
{
	@Override
	protected String getDetailsKey()
	{
		return "ShippingDetails";
	}

	@Override
	protected String getMethodKey()
	{
		return "ShippingMethod";
	}

}
