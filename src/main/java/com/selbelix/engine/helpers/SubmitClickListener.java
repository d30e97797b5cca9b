/*
 * Redeem button handler installed in onShow; it calls onSubmitClicked instead of letting the
 * dialog close.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
	
	final RedeemCouponDialog owner;
	
	SubmitClickListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.onSubmitClicked();
	}
}
