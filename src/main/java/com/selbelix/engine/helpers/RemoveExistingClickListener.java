/*
 * Positive button of the remove-existing prompt: it closes the redeem dialog, then asks the
 * listener to remove the current coupon.
 */
package com.selbelix.engine.helpers;

import android.content.DialogInterface;

class RemoveExistingClickListener implements DialogInterface.OnClickListener {
	final RedeemCouponDialog owner;
	
	RemoveExistingClickListener(RedeemCouponDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissal runs first, so the listener gets onDismissed before onRemoveRequested.
		owner.dismissDialog();		
		if (owner.listener != null) 		
		{
			owner.listener.onRemoveRequested(owner);			
		}		
	}
}
