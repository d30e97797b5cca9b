/*
 * Sends dialog cancellation to RedeemCouponDialog.onCancelRequested, so cancelling behaves like
 * the Cancel button.
 */
package com.selbelix.engine.helpers;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	
	final RedeemCouponDialog owner;
	
	CancelListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.onCancelRequested();		
	}
}
