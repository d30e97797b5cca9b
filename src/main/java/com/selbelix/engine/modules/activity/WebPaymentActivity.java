/*
 * Payment checkout step: reads PaymentMethod from orders and sends updates under PaymentDetails.
 */
package com.selbelix.engine.modules.activity;

public class WebPaymentActivity extends WebCheckoutActivity
{
	@Override
	protected String getDetailsKey()
	{
		return "PaymentDetails";
	}

	@Override
	protected String getMethodKey()
	{
		return "PaymentMethod";
	}

}
