/*
 * Negative button of the remove-existing-coupon prompt: it only dismisses the redeem dialog,
 * without asking the listener to remove anything.
 */
package com.selbelix.engine.helpers;

import android.content.DialogInterface;

class KeepExistingClickListener implements DialogInterface.OnClickListener {
	final RedeemCouponDialog owner;
	
	KeepExistingClickListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dismissDialog();		
	}
}
