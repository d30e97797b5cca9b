/*
 * Click handler for the dialog's Cancel button; it defers to onCancelRequested, which may ask
 * before dismissing.
 */
package com.selbelix.engine.helpers;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {
	
	final RedeemCouponDialog owner;
	
	ConfirmCancelClickListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.onCancelRequested();		
	}

}
